// Stand-in for the TikTok business SDK: only its init callback is used.
package com.tiktok;

public class TikTokBusinessSdk {
    public interface TTInitCallback {
        void success();

        void fail(String message);
    }
}
