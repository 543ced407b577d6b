// Stand-in for an AppsFlyer SDK internal: tracks configuration changes and starts components.
package com.appsflyer.internal;

public class AFb1rSDK {
    public Boolean configurationChanged;

    public static void a(AFd1kSDK component) {
        component.started = true;
    }

    public static void e(AFb1rSDK sdk, boolean changed) {
        sdk.configurationChanged = changed;
    }
}
