// Stand-in for remote config's ConfigUpdate: the keys that changed.
package com.google.firebase.remoteconfig;

import java.util.Set;

public class ConfigUpdate {
    public final Set<String> updatedKeys;

    public ConfigUpdate(Set<String> updatedKeys) {
        this.updatedKeys = updatedKeys;
    }
}
