// Stand-in for firebase_messaging's background service: queues each intent it is handed.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class FlutterFirebaseMessagingBackgroundService {
    public static final List<Intent> queue = new CopyOnWriteArrayList<>();

    /** Queues the intent, then releases whoever waits on the latch. */
    public static void a(Intent intent, CountDownLatch latch) {
        queue.add(intent);
        latch.countDown();
    }
}
