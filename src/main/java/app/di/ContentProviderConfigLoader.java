/*
 * Reads a key/value table from a content provider, logs error events and forwards a location
 * task's outcome. Each method casts the single source object to a different type, so which role
 * works depends on what was passed in, and the other methods fail with ClassCastException.
 * loadConfig turns each cursor row into a map entry and returns an empty map whenever the client,
 * query or read fails.
 */
package app.di;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import android.util.ArrayMap;

import com.google.android.gms.internal.measurement.x2_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.location.LocationApiHolder;

import app.measurement.AnalyticsEventListener;
import app.measurement.EventLogger;

public final class ContentProviderConfigLoader implements ScopedProvider, Continuation, AnalyticsEventListener {
    public Object source;

    public Object loadConfig() {
        Map map;
        // The finally block below releases the client on every path, including the early returns.
        ContentProviderClient client = ((x2_2) this.source).a.acquireUnstableContentProviderClient(((x2_2) this.source).b);
        if (client == null) {
            Log.w("ConfigurationContentLdr", "Unable to acquire ContentProviderClient, using default values");
            return Collections.emptyMap();
        }
        try {
            Cursor cursor = client.query(((x2_2) this.source).b, x2_2.i, null, null, null);
            if (cursor == null) {
                Log.w("ConfigurationContentLdr", "ContentProvider query returned null cursor, using default values");
                return Collections.emptyMap();
            }
            try {
                int count = cursor.getCount();
                if (count == 0) {
                    map = Collections.emptyMap();
                } else {
                    // Up to 256 rows go in a compact ArrayMap. Larger results use a HashMap with
                    // load factor 1.0, sized to count so it never rehashes while filling: 300 rows
                    // get 512 buckets and a resize threshold of 512.
                    if (count <= 256) {
                        map = new ArrayMap(count);
                    } else {
                        map = new HashMap(count, 1.0f);
                    }
                    while (cursor.moveToNext()) {
                        // Column 0 is the key and column 1 the value; when a key repeats, the
                        // later row's value wins.
                        map.put(cursor.getString(0), cursor.getString(1));
                    }
                    // If moveToNext returns false before the cursor is past its last row, the read
                    // stopped early, so the partial map is dropped for the empty one.
                    if (!cursor.isAfterLast()) {
                        Log.w("ConfigurationContentLdr", "Cursor read incomplete (ContentProvider dead?), using default values");
                        map = Collections.emptyMap();
                    }
                }
                cursor.close();
                return map;
            } catch (Throwable e) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }
                throw e;
            }
        } catch (RemoteException e) {
            Log.w("ConfigurationContentLdr", "ContentProvider query failed, using default values", e);
            return Collections.emptyMap();
        } finally {
            client.release();
        }
    }

    @Override
    public Object get() {
        return this.source;
    }

    public ContentProviderConfigLoader() {
    }

    public ContentProviderConfigLoader(Object source) {
        this.source = source;
    }

    @Override
    public void onEvent(String origin, String name, Bundle bundle) {
        // A non-empty origin is rejected. Otherwise the bundle is logged as an "_err" event with
        // origin "auto" at the current wall-clock time, whatever name was passed.
        if (!TextUtils.isEmpty(origin)) {
            Objects.requireNonNull(((EventLogger) this.source).service);
            throw new IllegalStateException("Unexpected call on client side");
        }
        EventLogger logger = (EventLogger) this.source;
        Objects.requireNonNull(logger.service.clock);
        logger.logEvent("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }

    @Override
    public Object then(Task task) {
        // Reading the field makes sure its class is initialized.
        com.google.android.gms.common.api.Api api = LocationApiHolder.API;
        boolean isSuccessful = task.isSuccessful();
        Object completion = this.source;
        // The trySet calls leave an already completed source untouched, so a late or repeated
        // callback does not throw.
        if (isSuccessful) {
            ((TaskCompletionSource) completion).trySetResult((Location) task.getResult());
        } else {
            Exception exception = task.getException();
            Objects.requireNonNull(exception);
            ((TaskCompletionSource) completion).trySetException(exception);
        }
        return null;
    }
}
