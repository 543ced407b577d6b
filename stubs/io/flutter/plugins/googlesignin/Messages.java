// Stand-in for the google_sign_in plugin's generated host API.
package io.flutter.plugins.googlesignin;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.List;

public final class Messages {
    public interface GoogleSignInApi {
        void init(Object params);

        Boolean isSignedIn();

        void signOut();

        static void b(GoogleSignInApi api, Object message, BasicMessageChannel.Reply reply) {
            BasicMessageChannel.answer(reply, () -> {
                api.signOut();
                return null;
            });
        }

        static void c(GoogleSignInApi api, Object message, BasicMessageChannel.Reply reply) {
            BasicMessageChannel.answer(reply, () -> {
                api.init(((List<?>) message).get(0));
                return null;
            });
        }

        static void g(GoogleSignInApi api, Object message, BasicMessageChannel.Reply reply) {
            BasicMessageChannel.answer(reply, () -> api.isSignedIn());
        }
    }
}
