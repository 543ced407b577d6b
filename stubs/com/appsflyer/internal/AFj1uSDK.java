// Stand-in for an AppsFlyer SDK internal: the SDK task runner; each helper runs the task it is handed.
package com.appsflyer.internal;

public class AFj1uSDK {
    public static void c(AFj1uSDK sdk, Runnable task) {
        task.run();
    }

    public static void d(AFj1uSDK sdk, Runnable task) {
        task.run();
    }

    public static void e(AFj1uSDK sdk, AFi1eSDK queued, Runnable task) {
        task.run();
    }

    public static void f(AFj1uSDK sdk, Runnable task) {
        task.run();
    }
}
