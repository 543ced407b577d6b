// Stand-in for a Play services continuation that passes a task's outcome to a completion source.
package G2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class c_2<T> implements Continuation<T, Void> {
    private final TaskCompletionSource<T> source;

    public c_2(TaskCompletionSource<T> source) {
        this.source = source;
    }

    @Override
    public Void then(Task<T> task) {
        if (task.isSuccessful()) {
            source.trySetResult(task.getResult());
        } else {
            source.trySetException(task.getException());
        }
        return null;
    }
}
