// Stand-in for an AppsFlyer SDK internal: a sensor listener that keeps the last event.
package com.appsflyer.internal;

import android.hardware.SensorEvent;

public class AFj1nSDK {
    public SensorEvent lastEvent;

    public static void a(AFj1nSDK sdk, SensorEvent event) {
        sdk.lastEvent = event;
    }
}
