/*
 * Reads the whole file once at construction; readAll returns a fresh clone, so callers can't
 * change the stored bytes.
 */
package app.io;

import java.nio.file.Files;

/** The bytes of a file, read when it is opened. */
public final class DataSource {
    private final byte[] bytes;

    public DataSource(FileLocation location) {
        bytes = FileLocation.io(() -> Files.readAllBytes(location.file.toPath()));
    }

    public byte[] readAll() {
        return bytes.clone();
    }
}
