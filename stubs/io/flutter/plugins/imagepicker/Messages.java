// Stand-in for the image_picker plugin's generated host API.
package io.flutter.plugins.imagepicker;

import io.flutter.plugin.common.BasicMessageChannel;

public final class Messages {
    public interface ImagePickerApi {
        Object lostResults();

        static void b(ImagePickerApi api, Object message, BasicMessageChannel.Reply reply) {
            BasicMessageChannel.answer(reply, () -> api.lostResults());
        }
    }
}
