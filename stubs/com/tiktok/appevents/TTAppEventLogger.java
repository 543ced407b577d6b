// Stand-in for TikTok's app event logger: keeps pending events, the last flush reason and
// tracked events.
package com.tiktok.appevents;

import com.tiktok.TikTokBusinessSdk;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

public class TTAppEventLogger {
    public static final List<JSONObject> tracked = new CopyOnWriteArrayList<>();
    public final List<Object> pending = new ArrayList<>();
    public FlushReason lastFlush;

    public enum FlushReason { TIMER, FORCE_FLUSH }

    /** Queues the events. */
    public static void a(TTAppEventLogger logger, List<?> events) {
        logger.pending.addAll(events);
    }

    /** Timer tick: flushes. */
    public static void d(TTAppEventLogger logger) {
        h(logger, FlushReason.TIMER);
    }

    /** Tracks an event with its properties and meta data. */
    public static void g(String event, JSONObject properties, JSONObject meta) throws JSONException {
        tracked.add(new JSONObject().put("event", event).put("properties", properties).put("meta", meta));
    }

    /** Sends (drops) the pending events and notes why. */
    public static void h(TTAppEventLogger logger, FlushReason reason) {
        // Nothing is sent: the pending events are only cleared, while TikTok's logger uploads them
        // on a flush.
        logger.lastFlush = reason;
        logger.pending.clear();
    }

    /** Tells the callback how initialisation went. */
    public static void j(TikTokBusinessSdk.TTInitCallback callback, AtomicBoolean success) {
        if (success.get()) {
            callback.success();
        } else {
            callback.fail("TikTok SDK initialization failed");
        }
    }
}
