// Stand-in for remote config's RolloutsState; the project only passes it on.
package com.google.firebase.remoteconfig.interop.rollouts;

public class RolloutsState {
}
