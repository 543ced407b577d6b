// Stand-in for a measurement flag set: the values callers and tests set.
package com.google.android.gms.internal.measurement;

public class R4_2 {
    public long s;
    public boolean f;
    public boolean u;
    public long n;
    public boolean b;
    public long j;

    public long S() {
        return s;
    }

    public boolean f() {
        return f;
    }

    public boolean u() {
        return u;
    }

    public long zzn() {
        return n;
    }

    public boolean b() {
        return b;
    }

    public long j() {
        return j;
    }
}
