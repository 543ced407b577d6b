// Stand-in for kotlinx-coroutines' cancellable continuation: resumes its delegate once.
package X4;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class m_2<T> implements Continuation<T> {
    /** Updates state: an H0_2 while waiting, then the result it was resumed with. */
    @SuppressWarnings("rawtypes")
    public static final AtomicReferenceFieldUpdater<m_2, Object> i =
            AtomicReferenceFieldUpdater.newUpdater(m_2.class, Object.class, "state");
    private volatile Object state = new H0_2();
    private final Continuation<T> delegate;

    public m_2(Continuation<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public CoroutineContext getContext() {
        return delegate.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        Object current = state;
        if (!(current instanceof H0_2) || !i.compareAndSet(this, current, result)) {
            throw new IllegalStateException("Already resumed");
        }
        delegate.resumeWith(result);
    }
}
