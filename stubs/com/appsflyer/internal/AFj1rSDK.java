// Stand-in for an AppsFlyer SDK internal: a component bound to a context.
package com.appsflyer.internal;

import android.content.Context;

public class AFj1rSDK {
    public Context context;

    public static void a(AFj1rSDK sdk, Context context) {
        sdk.context = context;
    }
}
