// Stand-in for a measurement flag supplier: holds the current I5.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class J5 {
    public static final AtomicReference<I5> b = new AtomicReference<>(new I5());
}
