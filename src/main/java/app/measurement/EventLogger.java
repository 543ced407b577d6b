/*
 * Appends each event, with its caller-given origin, name, parameter copy and timestamp, to an
 * in-memory list in call order. Only logEvent holds the logger's monitor; events is public and is
 * read directly.
 */
package app.measurement;

import android.os.Bundle;

import app.clock.Clock;

import java.util.ArrayList;
import java.util.List;

/** Records analytics events with their origin and time, in the order they are logged. */
public class EventLogger {
    /** Host the logger runs in; supplies its clock. */
    public static final class Service {
        public final Clock clock;

        public Service(Clock clock) {
            this.clock = clock;
        }
    }

    public record Event(String origin, String name, Bundle params, long timestampMillis) {
    }

    public final Service service;
    public final List<Event> events = new ArrayList<>();

    public EventLogger(Service service) {
        this.service = service;
    }

    /** Keeps a copy of params; the two flags are not used here. */
    public synchronized void logEvent(String origin, String name, Bundle params, boolean allowInterceptor, boolean notifyListeners, long timestampMillis) {
        // A null bundle becomes an empty one. A given bundle is shallow-copied, so later puts to
        // the caller's bundle don't change the stored event.
        events.add(new Event(origin, name, params == null ? new Bundle() : new Bundle(params), timestampMillis));
    }
}
