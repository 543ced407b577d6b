// Stand-in for FirebaseMessaging's RemoteMessage: a message's data.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    public final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }
}
