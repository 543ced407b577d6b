// Stand-in for Firebase's common registrar: reads a library version from the context.
package com.google.firebase;

import android.content.Context;

public class FirebaseCommonRegistrar {
    /** The app's target SDK version. */
    public static String a(Context context) {
        return String.valueOf(context.getApplicationInfo().targetSdkVersion);
    }
}
