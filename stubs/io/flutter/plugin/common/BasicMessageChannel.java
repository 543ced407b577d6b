// Stand-in for Flutter's BasicMessageChannel: the reply and handler types the project uses.
package io.flutter.plugin.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

public final class BasicMessageChannel<T> {
    public interface Reply<T> {
        void reply(T reply);
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    /** Replies [answer] when the call succeeds, or [error class, message, null] when it throws. */
    @SuppressWarnings("unchecked")
    public static void answer(Reply reply, Callable<?> call) {
        Object out;
        try {
            out = Collections.singletonList(call.call());
        } catch (Throwable e) {
            out = Arrays.asList(e.getClass().getSimpleName(), e.getMessage(), null);
        }
        reply.reply(out);
    }
}
