// Stand-in for the AppsFlyer logger: keeps the log listeners registered with it.
package com.appsflyer;

import com.appsflyer.internal.AFh1uSDK;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AFLogger {
    public static final List<AFh1uSDK> listeners = new CopyOnWriteArrayList<>();

    public static void c(AFh1uSDK[] added) {
        listeners.addAll(Arrays.asList(added));
    }
}
