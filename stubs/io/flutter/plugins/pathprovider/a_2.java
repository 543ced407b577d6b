// Stand-in for the path_provider plugin's message dispatch: hands each message to the api.
package io.flutter.plugins.pathprovider;

import io.flutter.plugin.common.BasicMessageChannel;

public final class a_2 {
    public static void b(Messages.PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
        BasicMessageChannel.answer(reply, () -> api.tempPath());
    }

    public static void f(Messages.PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
        BasicMessageChannel.answer(reply, () -> api.documentsPath());
    }

    public static void g(Messages.PathProviderApi api, Object message, BasicMessageChannel.Reply reply) {
        BasicMessageChannel.answer(reply, () -> api.supportPath());
    }
}
