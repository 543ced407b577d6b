// Stand-in for a measurement flag set: the values callers and tests set.
package com.google.android.gms.internal.measurement;

public class v5 {
    public boolean i;
    public boolean f;

    public boolean zzi() {
        return i;
    }

    public boolean zzf() {
        return f;
    }
}
