// Stand-in for the firebase_messaging Flutter plugin: keeps the token, the initial message,
// subscribed topics and the auto-init switch.
package io.flutter.plugins.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FlutterFirebaseMessagingPlugin {
    public static final Set<Object> topics = new HashSet<>();
    public static boolean autoInit = true;
    public String token;
    public RemoteMessage initialMessage;

    /** Subscribes to arguments["topic"]. */
    public static void a(Map arguments, TaskCompletionSource source) {
        topics.add(arguments.get("topic"));
        source.setResult(null);
    }

    /** Sets auto-init from arguments["enabled"]. */
    public static void b(Map arguments, TaskCompletionSource<Void> source) {
        autoInit = (Boolean) arguments.get("enabled");
        source.setResult(null);
    }

    /** Answers the method call with the task's result, or with its error. */
    public static void e(FlutterFirebaseMessagingPlugin plugin, MethodChannel.Result result, Task task) {
        if (task.isSuccessful()) {
            result.success(task.getResult());
        } else {
            Exception e = task.getException();
            // Details are always null here; the plugin passes a map built from the exception.
            result.error("firebase_messaging", e == null ? null : e.getMessage(), null);
        }
    }

    /** Deletes the token. */
    public static void g(FlutterFirebaseMessagingPlugin plugin, TaskCompletionSource<Void> source) {
        plugin.token = null;
        source.setResult(null);
    }

    /** Drops the initial message. */
    public static void i(FlutterFirebaseMessagingPlugin plugin, TaskCompletionSource<Void> source) {
        plugin.initialMessage = null;
        source.setResult(null);
    }

    /** Answers the constants for an app: its name. */
    public static void j(FirebaseApp app, TaskCompletionSource source) {
        // The plugin answers a map of constants here, such as the auto-init flag for the default
        // app, not the app's name.
        source.setResult(app.getName());
    }

    /** Unsubscribes from arguments["topic"]. */
    public static void l(Map<String, Object> arguments, TaskCompletionSource<Void> source) {
        topics.remove(arguments.get("topic"));
        source.setResult(null);
    }

    /** Answers the initial message, if any. */
    public static void p(FlutterFirebaseMessagingPlugin plugin, TaskCompletionSource<RemoteMessage> source) {
        source.setResult(plugin.initialMessage);
    }
}
