// Stand-in for an AppsFlyer SDK internal: a log listener.
package com.appsflyer.internal;

public class AFh1uSDK {
}
