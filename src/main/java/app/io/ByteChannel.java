/*
 * Opens and truncates the file at construction, rethrowing IOExceptions as UncheckedIOException
 * through FileLocation.io. Sinks write to out only when they close, and flush syncs the descriptor
 * to the device.
 */
package app.io;

import java.io.FileOutputStream;

/** A file opened for writing; flush forces what was written to disk. */
public final class ByteChannel implements AutoCloseable {
    final FileOutputStream out;

    public ByteChannel(FileLocation location) {
        out = FileLocation.io(() -> new FileOutputStream(location.file));
    }

    public DataSink sink() {
        return new DataSink(this);
    }

    public void flush() {
        FileLocation.io(() -> {
            out.getFD().sync();
            return null;
        });
    }

    @Override
    public void close() {
        FileLocation.io(() -> {
            out.close();
            return null;
        });
    }
}
