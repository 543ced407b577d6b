// Stand-in for remote config's fetch handler: serves the configs it holds as the backend's.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Map;

public class ConfigFetchHandler {
    /** What a fetch brings back. */
    public ConfigContainer served;
    /** Custom headers of the last fetch. */
    public Map<?, ?> headers;

    public ConfigFetchHandler(ConfigContainer served) {
        this.served = served;
    }

    /** After task (the step before the fetch) succeeds, fetches with the headers. */
    public static Task<FetchResponse> d(ConfigFetchHandler handler, Map<?, ?> headers, Task<?> task) {
        if (!task.isSuccessful()) {
            return Tasks.forException(task.getException());
        }
        handler.headers = headers;
        return Tasks.forResult(new FetchResponse(handler.served));
    }

    public static class FetchResponse {
        public final ConfigContainer configs;

        public FetchResponse(ConfigContainer configs) {
            this.configs = configs;
        }
    }
}
