package app.storage;

import app.coroutines.ContinuationImpl;
import app.io.DataSource;
import app.io.FileLocation;

/** Reads the value stored in a file; usable only until its scope ends. */
public class ReadScope<T> implements AutoCloseable {
    final FileLocation file;
    final StorageConnection.Serializer<T> serializer;
    private final StateHolder state = new StateHolder();

    ReadScope(FileLocation file, StorageConnection.Serializer<T> serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    final void checkOpen() {
        if (state.closed.get()) throw new IllegalStateException("This scope has already been closed.");
    }

    @Override
    public void close() {
        state.closed.set(true);
    }

    public Object readData(ContinuationImpl completion) {
        return readData$suspendImpl(this, completion);
    }

    /** The decoded file, or the serializer's default value when there is no file yet. */
    @SuppressWarnings("unchecked")
    public static <T> Object readData$suspendImpl(ReadScope<T> owner, ContinuationImpl completion) {
        ReadDataContinuation<T> f = completion instanceof ReadDataContinuation<?> c && (c.label & Integer.MIN_VALUE) != 0
                ? (ReadDataContinuation<T>) c : new ReadDataContinuation<>(owner, completion);
        if (f == completion) f.label -= Integer.MIN_VALUE;
        if (f.label != 0) return f.result;
        owner.checkOpen();
        if (!owner.file.exists()) return owner.serializer.getDefaultValue();
        f.scope = owner;
        f.data = new DataSource(owner.file);
        f.label = 1;
        return owner.serializer.readFrom(f.data, f);
    }
}
