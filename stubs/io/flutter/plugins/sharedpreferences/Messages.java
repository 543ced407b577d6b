// Stand-in for the shared_preferences plugin's generated (legacy) host API.
package io.flutter.plugins.sharedpreferences;

import java.util.Map;

public final class Messages {
    public interface SharedPreferencesApi {
        Boolean remove(String key);

        Boolean setString(String key, String value);

        Map<String, Object> getAll(String prefix);
    }
}
