// Stand-in for FirebaseRemoteConfig: keeps fetched and active configs; its static steps chain
// fetch and activate tasks.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import java.util.Map;

public class FirebaseRemoteConfig {
    public ConfigContainer fetched;
    public ConfigContainer active;

    /** Answers the container's values. */
    public static Task<Map<String, String>> d(ConfigContainer container) {
        return Tasks.forResult(container.values);
    }

    /** Once task has finished, answers target's result, or rethrows task's failure. */
    public static Object e(Task<?> target, Task<?> task) throws Exception {
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        return target.getResult();
    }

    /** Answers the configs a fetch brought. */
    public static Task<ConfigContainer> g(ConfigFetchHandler.FetchResponse response) {
        return Tasks.forResult(response.configs);
    }

    /** Activates the fetched configs; answers whether there were any. */
    public static Task<Boolean> h(FirebaseRemoteConfig config, Void unused) {
        if (config.fetched == null) {
            return Tasks.forResult(false);
        }
        config.active = config.fetched;
        config.fetched = null;
        return Tasks.forResult(true);
    }
}
