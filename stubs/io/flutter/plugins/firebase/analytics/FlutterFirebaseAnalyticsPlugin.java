// Stand-in for the firebase_analytics Flutter plugin: keeps default event parameters and the
// collection switch.
package io.flutter.plugins.firebase.analytics;

import android.os.Bundle;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class FlutterFirebaseAnalyticsPlugin {
    public final Map<String, Object> values = new HashMap<>();
    public boolean enabled = true;

    /** Answers the default event parameters as a Bundle of strings. */
    public static void g(FlutterFirebaseAnalyticsPlugin plugin, TaskCompletionSource<Bundle> source) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> e : plugin.values.entrySet()) {
            bundle.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        source.setResult(bundle);
    }

    /** Clears the default event parameters. */
    public static void i(FlutterFirebaseAnalyticsPlugin plugin, TaskCompletionSource<Void> source) {
        plugin.values.clear();
        source.setResult(null);
    }

    /** Answers whether collection is on. */
    public static void j(FlutterFirebaseAnalyticsPlugin plugin, TaskCompletionSource source) {
        source.setResult(plugin.enabled);
    }

    /** Adds the given default event parameters. */
    public static void k(FlutterFirebaseAnalyticsPlugin plugin, Map arguments, TaskCompletionSource source) {
        plugin.values.putAll(arguments);
        source.setResult(null);
    }

    /** Turns collection off. */
    public static void m(FlutterFirebaseAnalyticsPlugin plugin, TaskCompletionSource<Void> source) {
        plugin.enabled = false;
        source.setResult(null);
    }
}
