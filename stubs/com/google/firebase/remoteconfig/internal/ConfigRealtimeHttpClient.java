// Stand-in for remote config's realtime client: keeps the two values it would connect with.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Arrays;
import java.util.List;

public class ConfigRealtimeHttpClient {
    public List<Object> connection;

    /** Once both tasks are done, keeps and answers their results, or fails with the first failure. */
    public static Task<List<Object>> a(ConfigRealtimeHttpClient client, Task<?> first, Task<?> second) {
        for (Task<?> t : Arrays.asList(first, second)) {
            if (!t.isSuccessful()) {
                return Tasks.forException(t.getException());
            }
        }
        client.connection = Arrays.asList(first.getResult(), second.getResult());
        return Tasks.forResult(client.connection);
    }
}
