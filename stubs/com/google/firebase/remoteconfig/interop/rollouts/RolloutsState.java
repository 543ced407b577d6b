// Stand-in for remote config's RolloutsState: the active rollout ids.
package com.google.firebase.remoteconfig.interop.rollouts;

import java.util.Set;

public class RolloutsState {
    public final Set<String> rollouts;

    public RolloutsState(Set<String> rollouts) {
        this.rollouts = rollouts;
    }
}
