// Stand-in for a measurement flag set: the values callers and tests set.
package com.google.android.gms.internal.measurement;

public class N5 {
    public boolean d;

    public boolean zzd() {
        return d;
    }
}
