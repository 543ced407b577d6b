// Stand-in for the url_launcher plugin's message dispatch: hands each message to the api.
package io.flutter.plugins.urllauncher;

import io.flutter.plugin.common.BasicMessageChannel;
import java.util.List;

public final class a_2 {
    public static void b(Messages.UrlLauncherApi api, Object message, BasicMessageChannel.Reply reply) {
        BasicMessageChannel.answer(reply, () -> api.canLaunch((String) ((List<?>) message).get(0)));
    }

    public static void c(Messages.UrlLauncherApi api, Object message, BasicMessageChannel.Reply reply) {
        BasicMessageChannel.answer(reply, () -> api.launch((String) ((List<?>) message).get(0)));
    }
}
