// Stand-in for an AppsFlyer SDK internal: a queued SDK task.
package com.appsflyer.internal;

public class AFi1eSDK {
}
