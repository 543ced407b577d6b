// Stand-in for a measurement flag set: the values callers and tests set.
package com.google.android.gms.internal.measurement;

public class I5 {
    public boolean a;

    public boolean zza() {
        return a;
    }
}
