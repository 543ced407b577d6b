// Stand-in for a measurement flag supplier: holds the current X4_2.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class Y4_2 {
    public static final AtomicReference<X4_2> b = new AtomicReference<>(new X4_2());
}
