// Stand-in for an AppsFlyer SDK internal: a periodic tick counter.
package com.appsflyer.internal;

public class AFj1mSDK {
    public int ticks;

    public static void c(AFj1mSDK sdk) {
        sdk.ticks++;
    }
}
