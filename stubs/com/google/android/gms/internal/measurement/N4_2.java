// Stand-in for a measurement flag supplier: holds the current Q4_2.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class N4_2 {
    public static final AtomicReference<Q4_2> b = new AtomicReference<>(new Q4_2());
}
