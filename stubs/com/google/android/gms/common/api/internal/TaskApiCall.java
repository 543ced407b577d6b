// Stand-in for Play services' TaskApiCall and its builder.
package com.google.android.gms.common.api.internal;

public class TaskApiCall<A, R> {
    /** The remote call to run. */
    public final a0_2 call;
    /** Whether the call may be retried automatically. */
    public final boolean autoResolve;
    /** The method key. */
    public final int methodKey;

    TaskApiCall(a0_2 call, boolean autoResolve, int methodKey) {
        this.call = call;
        this.autoResolve = autoResolve;
        this.methodKey = methodKey;
    }

    public static final class Builder<A, R> {
        public a0_2 remoteCall;
        public boolean autoResolveMissingFeatures;
        public int methodKey;

        public TaskApiCall<A, R> build() {
            return new TaskApiCall<>(remoteCall, autoResolveMissingFeatures, methodKey);
        }
    }
}
