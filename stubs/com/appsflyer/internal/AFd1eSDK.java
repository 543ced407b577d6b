// Stand-in for an AppsFlyer SDK internal: a configuration watcher.
package com.appsflyer.internal;

public class AFd1eSDK {
    public interface AFa1vSDK {
        void onConfigurationChanged(boolean changed);
    }
}
