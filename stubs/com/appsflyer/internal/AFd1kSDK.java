// Stand-in for an AppsFlyer SDK internal: a component that can be started.
package com.appsflyer.internal;

public class AFd1kSDK {
    public boolean started;
}
