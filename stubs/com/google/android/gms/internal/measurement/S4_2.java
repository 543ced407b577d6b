// Stand-in for a measurement flag supplier: holds the current R4_2.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class S4_2 {
    public static final AtomicReference<R4_2> b = new AtomicReference<>(new R4_2());
}
