package app.storage;

import app.coroutines.ContinuationImpl;
import app.io.ByteChannel;
import app.io.FileLocation;

/** Writes a value to the scratch file of a write scope. */
public final class WriteScope<T> extends ReadScope<T> {
    WriteScope(FileLocation file, StorageConnection.Serializer<T> serializer) {
        super(file, serializer);
    }

    @SuppressWarnings("unchecked")
    public Object writeData(T value, ContinuationImpl completion) {
        WriteDataContinuation f = completion instanceof WriteDataContinuation c && (c.label & Integer.MIN_VALUE) != 0
                ? c : new WriteDataContinuation((WriteScope<Object>) (WriteScope<?>) this, completion);
        if (f == completion) f.label -= Integer.MIN_VALUE;
        if (f.label == 0) {
            checkOpen();
            f.input = f.output = new ByteChannel(file);
            f.file = f.output.sink();
        }
        boolean done = true;
        try {
            if (f.label == 0) {
                f.label = 1;
                if (serializer.writeTo(value, f.file, f) == ContinuationImpl.SUSPENDED) {
                    done = false;
                    return ContinuationImpl.SUSPENDED;
                }
            }
            f.file.close();
            f.output.flush();
            return null;
        } finally {
            if (done) f.input.close();
        }
    }
}
