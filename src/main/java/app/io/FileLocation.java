/*
 * Wraps a File for storage with an existence check, delete, a suffixed sibling path and a
 * replacing move. io is the shared helper that turns each checked IOException into
 * UncheckedIOException for this package.
 */
package app.io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Path of a file that a storage reads or writes. */
public final class FileLocation {
    interface IoCall<T> {
        T call() throws IOException;
    }

    static <T> T io(IoCall<T> call) {
        try {
            return call.call();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public final File file;

    public FileLocation(File file) {
        this.file = file;
    }

    public boolean exists() {
        return file.exists();
    }

    public void delete() {
        file.delete();
    }

    /** A sibling path whose name adds suffix, e.g. the scratch file "name.tmp". */
    public FileLocation withSuffix(String suffix) {
        return new FileLocation(new File(file.getPath() + suffix));
    }

    public void moveTo(FileLocation target) {
        // ATOMIC_MOVE swaps the target in one step; a file system that can't do that throws
        // AtomicMoveNotSupportedException, which io wraps.
        io(() -> Files.move(file.toPath(), target.file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING));
    }
}
