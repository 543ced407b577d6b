/*
 * Collects writes in memory and copies them to the channel's stream on close, then resets, so a
 * second close adds nothing. A failed copy throws before reset, which leaves the bytes buffered.
 */
package app.io;

import java.io.ByteArrayOutputStream;

/** Buffers written bytes; closing hands them to its channel, which stays open. */
public final class DataSink implements AutoCloseable {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final ByteChannel channel;

    DataSink(ByteChannel channel) {
        this.channel = channel;
    }

    public void write(byte[] bytes) {
        buffer.writeBytes(bytes);
    }

    @Override
    public void close() {
        FileLocation.io(() -> {
            buffer.writeTo(channel.out);
            return null;
        });
        buffer.reset();
    }
}
