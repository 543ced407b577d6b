package app.storage;

import app.coroutines.ContinuationImpl;
import app.io.DataSink;
import app.io.DataSource;
import app.io.FileLocation;

import java.util.concurrent.Semaphore;

/**
 * One value kept in a file. A write scope writes a scratch file that replaces the file when it
 * ends; a writer waits for the lock, a read scope takes it only if free and tells its block.
 */
public final class StorageConnection<T> {
    /** Turns values into bytes and back; readFrom and writeTo may suspend on frame. */
    public interface Serializer<T> {
        T getDefaultValue();
        Object readFrom(DataSource source, ContinuationImpl frame);
        Object writeTo(T value, DataSink sink, ContinuationImpl frame);
    }

    /** Body of a scope; may suspend on frame. */
    public interface Block<S> {
        Object invoke(S scope, boolean locked, ContinuationImpl frame);
    }

    final FileLocation file;
    private final Serializer<T> serializer;
    private final Semaphore transaction = new Semaphore(1);

    public StorageConnection(FileLocation file, Serializer<T> serializer) {
        this.file = file;
        this.serializer = serializer;
    }

    @SuppressWarnings("unchecked")
    public Object readScope(Block<ReadScope<T>> block, ContinuationImpl completion) {
        ReadScopeContinuation<?> f = completion instanceof ReadScopeContinuation<?> c && (c.label & Integer.MIN_VALUE) != 0
                ? c : new ReadScopeContinuation<>((StorageConnection<Object>) (StorageConnection<?>) this, completion);
        if (f == completion) f.label -= Integer.MIN_VALUE;
        if (f.label == 0) {
            f.storage = this;
            f.locked = transaction.tryAcquire();
            f.scope = new ReadScope<>(file, serializer);
        }
        boolean done = true;
        try {
            if (f.label == 0) {
                f.label = 1;
                Object value = block.invoke(f.scope, f.locked, f);
                done = value != ContinuationImpl.SUSPENDED;
                return value;
            }
            return f.result;
        } finally {
            if (done) {
                f.scope.close();
                if (f.locked) f.storage.transaction.release();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Object writeScope(Block<WriteScope<T>> block, ContinuationImpl completion) {
        WriteScopeContinuation f = completion instanceof WriteScopeContinuation c && (c.label & Integer.MIN_VALUE) != 0
                ? c : new WriteScopeContinuation((StorageConnection<Object>) (StorageConnection<?>) this, completion);
        if (f == completion) f.label -= Integer.MIN_VALUE;
        if (f.label == 0) {
            file.file.getAbsoluteFile().getParentFile().mkdirs();
            transaction.acquireUninterruptibly();
            f.storage = this;
            f.file = file.withSuffix(".tmp");
            f.file.delete();
            f.scope = new WriteScope<>(f.file, serializer);
        }
        boolean done = true;
        try {
            if (f.label == 0) {
                f.label = 1;
                if (block.invoke((WriteScope<T>) f.scope, true, f) == ContinuationImpl.SUSPENDED) {
                    done = false;
                    return ContinuationImpl.SUSPENDED;
                }
            }
            if (f.file.exists()) f.file.moveTo(f.storage.file);
            return null;
        } catch (RuntimeException e) {
            // A failed write leaves the stored file as it was.
            f.file.delete();
            throw e;
        } finally {
            if (done) {
                ((WriteScope<?>) f.scope).close();
                f.storage.transaction.release();
            }
        }
    }
}
