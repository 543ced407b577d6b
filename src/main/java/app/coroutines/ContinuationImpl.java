/*
 * Chains frames: resume runs this frame's body and, unless the body returns SUSPENDED, resumes the
 * completion frame with the value. This recurses outward until a frame suspends or the outermost
 * frame, whose completion is null, finishes.
 */
package app.coroutines;

/**
 * Frame of a suspended function. A function that suspends returns {@link #SUSPENDED}; whoever
 * holds its frame later calls {@link #resume}, which re-enters the function and hands a finished
 * value on to the caller's frame (completion).
 */
public abstract class ContinuationImpl {
    /**
     * Compared by identity, so no real result can equal it.
     */
    public static final Object SUSPENDED = new Object();

    private final ContinuationImpl completion;

    protected ContinuationImpl(ContinuationImpl completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    public final void resume(Object result) {
        Object value = invokeSuspend(result);
        if (value != SUSPENDED && completion != null) {
            completion.resume(value);
        }
    }
}
