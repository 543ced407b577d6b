/*
 * Holds state only; callers must take mLock themselves before reading or setting
 * mReleaseCompleter.
 */
package app.capture;

import androidx.concurrent.futures.CallbackToFutureAdapter;

// A capture session; its release future's completer is kept under mLock.
public final class CaptureSession {
    public final Object mLock = new Object();
    public CallbackToFutureAdapter.Completer<Void> mReleaseCompleter;
}
