// Stand-in for the shrunk CallbackToFutureAdapter; its completer wraps the real one.
package androidx.concurrent.futures;

public final class b_2 {
    public static final class a_2 {
        public final CallbackToFutureAdapter.Completer<Object> completer;

        public a_2(CallbackToFutureAdapter.Completer<Object> completer) {
            this.completer = completer;
        }

        /** Fails the future. */
        public boolean d(Throwable t) {
            return completer.setException(t);
        }
    }
}
