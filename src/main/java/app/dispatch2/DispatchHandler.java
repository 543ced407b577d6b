/*
 * Routes several unrelated callback interfaces through one object whose target and kind fields
 * pick the work. The work covers camera image buffering, completer wiring for capture, recording
 * and session release, Flutter plugin messages, task completion replies and a remote-config
 * continuation. Each call casts target to the type that the interface or kind expects, so a
 * handler built with a mismatched pair fails with ClassCastException when invoked. The two final
 * fields are the only state.
 */
package app.dispatch2;

import app.bridge.Logger;
import app.bridge.ResultTaskRunnable;

import app.encoder.Recorder;

import app.camera.CaptureRequestSource;
import shared.ImageReaderProxy;

import androidx.camera.core.ImageProxy;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.googlesignin.Messages;
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import app.util.Preconditions;

import app.capture.CapturePipeline;
import app.capture.CaptureSession;
import app.capture.StillCaptureCallback;
import app.capture.ZslControlImpl;

// Implements BasicMessageChannel.MessageHandler, OnCompleteListener, CallbackToFutureAdapter.Resolver, ImageReaderProxy.OnImageAvailableListener, SuccessContinuation.
// Each callback delegates to the target field; kind picks the behaviour where a callback has several.
public final class DispatchHandler implements BasicMessageChannel.MessageHandler,
        OnCompleteListener, CallbackToFutureAdapter.Resolver, ImageReaderProxy.OnImageAvailableListener,
        SuccessContinuation {

    /**
     * attachCompleter reads 0, 3, 4 and 12 and sends any other value to the session-release
     * branch; onMessage reads 5 to 9 and sends any other value to the URL launcher handler.
     */
    public final int kind;
    public final Object target;

    public DispatchHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // ImageReaderProxy.OnImageAvailableListener
    @Override
    public void onImageAvailable(ImageReaderProxy imageReaderProxy) {
        ZslControlImpl zslControl = (ZslControlImpl) target;
        Objects.requireNonNull(zslControl);
        // acquireLatestImage may return null when no frame is waiting. An IllegalStateException
        // from it is only logged, so the listener stays usable for later frames.
        try {
            ImageProxy image = imageReaderProxy.acquireLatestImage();
            if (image != null) {
                zslControl.mBuffer.push(image);
            }
        } catch (IllegalStateException e) {
            Logger.error("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.getMessage());
        }
    }

    // CallbackToFutureAdapter.Resolver
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        // The returned string only labels the future for debugging; the caller gets the result
        // through the completer.
        switch (kind) {
            case 0:
                ((CaptureCompleteHolder) target).mCompleter = completer;
                return "CaptureCompleteFuture";
            case 4:
                ((AtomicReference) target).set(completer);
                return "Terminate InputBuffer";
            case 3: {
                Recorder.BufferAcquirer acquirer = (Recorder.BufferAcquirer) target;
                Recorder recorder = acquirer.mRecorder;
                // The completer is not completed here; it is handed, with the acquirer, to a task
                // queued on the recorder's executor.
                recorder.mExecutor.execute(new ResultTaskRunnable(10, acquirer, completer));
                return "acquireBuffer";
            }
            case 12: {
                CaptureRequestSource.StillCaptureListener stillListener =
                        (CaptureRequestSource.StillCaptureListener) target;
                // The completer is wrapped in a StillCaptureCallback and installed on the listener
                // instead of being completed here.
                StillCaptureCallback stillCallback = new StillCaptureCallback(completer);
                stillListener.setCallback(stillCallback);
                return "submitStillCapture";
            }
            default:
                CaptureSession session = (CaptureSession) target;
                // Under the session lock, a second release while a completer is still stored fails
                // the check instead of overwriting it.
                synchronized (session.mLock) {
                    Preconditions.checkState(session.mReleaseCompleter == null, "Release completer expected to be null");
                    session.mReleaseCompleter = completer;
                    return "Release[session=" + session + "]";
                }
        }
    }

    // OnCompleteListener
    @Override
    public void onComplete(Task task) {
        ((MethodChannel.Result) target).success(null);
    }

    // SuccessContinuation
    @Override
    public Task then(Object result) {
        // result is cast to Void, so the previous task's result must be null or a Void.
        return FirebaseRemoteConfig.h((FirebaseRemoteConfig) target, (Void) result);
    }

    // BasicMessageChannel.MessageHandler
    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // Kind 5 goes to Google Sign-In, 6 to the image picker, 7 to the path provider, 8 to
        // shared preferences, 9 to the async shared-preferences API and anything else to the URL
        // launcher. The message and reply are passed through unchanged.
        switch (kind) {
            case 5:
                Messages.GoogleSignInApi.c((Messages.GoogleSignInApi) target, message, reply);
                break;
            case 6:
                io.flutter.plugins.imagepicker.Messages.ImagePickerApi.b((io.flutter.plugins.imagepicker.Messages.ImagePickerApi) target, message, reply);
                break;
            case 7:
                io.flutter.plugins.pathprovider.a_2.g((io.flutter.plugins.pathprovider.Messages.PathProviderApi) target, message, reply);
                break;
            case 8:
                io.flutter.plugins.sharedpreferences.a_2.i((io.flutter.plugins.sharedpreferences.Messages.SharedPreferencesApi) target, message, reply);
                break;
            case 9:
                SharedPreferencesAsyncApi.Companion.j((SharedPreferencesAsyncApi) target, message, reply);
                break;
            default:
                io.flutter.plugins.urllauncher.a_2.c((io.flutter.plugins.urllauncher.Messages.UrlLauncherApi) target, message, reply);
                break;
        }
    }

    /**
     * The pipeline argument is not stored; this handler always gets kind 12, so attachCompleter
     * takes the still-capture branch.
     */
    public DispatchHandler(CapturePipeline.Pipeline pipeline, CaptureRequestSource.StillCaptureListener stillListener) {
        this.kind = 12;
        this.target = stillListener;
    }
}
