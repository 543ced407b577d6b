// Stand-in for FirebaseMessaging's RemoteMessage; the project only passes it on.
package com.google.firebase.messaging;

public class RemoteMessage {
}
