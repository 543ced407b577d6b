// Stand-in for a measurement flag set: the values callers and tests set.
package com.google.android.gms.internal.measurement;

public class Q4_2 {
    public boolean b;

    public boolean zzb() {
        return b;
    }
}
