// Stand-in for the firebase_core Flutter plugin: keeps whether core is initialized.
package io.flutter.plugins.firebase.core;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FlutterFirebaseCorePlugin {
    public boolean initialized;

    public static void f(FlutterFirebaseCorePlugin plugin, TaskCompletionSource<Void> source) {
        plugin.initialized = true;
        source.setResult(null);
    }

    public static void g(FlutterFirebaseCorePlugin plugin, TaskCompletionSource<Void> source) {
        plugin.initialized = false;
        source.setResult(null);
    }

    /** Passes the finished task's result or exception on to the result. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void h(GeneratedAndroidFirebaseCore.Result result, Task task) {
        if (task.isSuccessful()) {
            result.success(task.getResult());
        } else {
            result.error(task.getException());
        }
    }
}
