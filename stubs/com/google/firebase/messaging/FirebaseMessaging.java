// Stand-in for FirebaseMessaging: keeps the registration token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseMessaging {
    public String token;

    /** Deletes the token. */
    public static void f(FirebaseMessaging messaging, TaskCompletionSource<Void> source) {
        messaging.token = null;
        source.setResult(null);
    }
}
