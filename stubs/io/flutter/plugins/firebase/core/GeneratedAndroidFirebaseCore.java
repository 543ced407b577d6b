// Stand-in for the firebase_core plugin's generated host API.
package io.flutter.plugins.firebase.core;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.List;

public final class GeneratedAndroidFirebaseCore {
    public interface Result<T> {
        void success(T result);

        void error(Throwable error);
    }

    public interface FirebaseAppHostApi {
        /**
         * The plugin's generated delete also takes a Result and replies once that completes; this
         * one replies on return.
         */
        void delete(String appName);

        static void d(FirebaseAppHostApi api, Object message, BasicMessageChannel.Reply reply) {
            BasicMessageChannel.answer(reply, () -> {
                api.delete((String) ((List<?>) message).get(0));
                return null;
            });
        }
    }
}
