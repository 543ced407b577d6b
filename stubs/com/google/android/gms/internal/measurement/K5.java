// Stand-in for a measurement flag supplier: holds the current N5.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class K5 {
    public static final AtomicReference<N5> b = new AtomicReference<>(new N5());
}
