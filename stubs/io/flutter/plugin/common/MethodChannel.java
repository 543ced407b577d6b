// Stand-in for Flutter's MethodChannel: only its Result callback is used.
package io.flutter.plugin.common;

public final class MethodChannel {
    /**
     * Lacks notImplemented(), which Flutter's MethodChannel.Result also declares.
     */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }
}
