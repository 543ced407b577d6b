/*
 * Bare holder with no locking; owners set and read mCompleter themselves.
 */
package app.dispatch2;

import androidx.concurrent.futures.CallbackToFutureAdapter;

// Holds the completer of a capture-complete future.
public final class CaptureCompleteHolder {
    public CallbackToFutureAdapter.Completer<Void> mCompleter;
}
