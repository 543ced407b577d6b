// Stand-in for Play services' TaskApiCall and its builder.
package com.google.android.gms.common.api.internal;

public class p_2<A, R> {
    /** The remote call to run. */
    public final a0_2 call;
    /** Whether the call may be retried automatically. */
    public final boolean autoResolve;
    /** The method key. */
    public final int methodKey;

    p_2(a0_2 call, boolean autoResolve, int methodKey) {
        this.call = call;
        this.autoResolve = autoResolve;
        this.methodKey = methodKey;
    }

    public static final class a_2<A, R> {
        public a0_2 a;
        public boolean b;
        public int d;

        public p_2<A, R> a() {
            return new p_2<>(a, b, d);
        }
    }
}
