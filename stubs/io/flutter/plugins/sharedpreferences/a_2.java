// Stand-in for the shared_preferences plugin's message dispatch: hands each message to the api.
package io.flutter.plugins.sharedpreferences;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.List;

public final class a_2 {
    public static void d(Messages.SharedPreferencesApi api, Object message, BasicMessageChannel.Reply reply) {
        BasicMessageChannel.answer(reply, () -> api.remove((String) ((List<?>) message).get(0)));
    }

    public static void h(Messages.SharedPreferencesApi api, Object message, BasicMessageChannel.Reply reply) {
        List<?> args = (List<?>) message;
        BasicMessageChannel.answer(reply, () -> api.setString((String) args.get(0), (String) args.get(1)));
    }

    public static void i(Messages.SharedPreferencesApi api, Object message, BasicMessageChannel.Reply reply) {
        BasicMessageChannel.answer(reply, () -> api.getAll((String) ((List<?>) message).get(0)));
    }
}
