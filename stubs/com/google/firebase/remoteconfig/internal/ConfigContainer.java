// Stand-in for remote config's ConfigContainer: a set of config values.
package com.google.firebase.remoteconfig.internal;

import java.util.Map;

public class ConfigContainer {
    public final Map<String, String> values;

    public ConfigContainer(Map<String, String> values) {
        this.values = values;
    }
}
