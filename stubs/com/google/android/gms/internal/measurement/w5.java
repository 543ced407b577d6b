// Stand-in for a measurement flag supplier: holds the current v5.
package com.google.android.gms.internal.measurement;

import java.util.concurrent.atomic.AtomicReference;

public final class w5 {
    public static final AtomicReference<v5> b = new AtomicReference<>(new v5());
}
