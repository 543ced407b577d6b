// Stand-in for profileinstaller's initializer: only its handler helper is used.
package androidx.profileinstaller;

import android.os.Handler;
import android.os.Looper;

public class ProfileInstallerInitializer {
    public static class Handler28Impl {
        /** An asynchronous handler on the looper (API 28+). */
        public static Handler createAsync(Looper looper) {
            return Handler.createAsync(looper);
        }
    }
}
