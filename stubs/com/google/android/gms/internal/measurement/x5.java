// Stand-in for a measurement flag supplier: holds the current B5.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class x5 {
    public static final AtomicReference<B5> b = new AtomicReference<>(new B5());
}
