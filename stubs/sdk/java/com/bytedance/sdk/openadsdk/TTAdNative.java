// Stand-in for the ad SDK's loader type (the SDK is not served); the host hands out an implementation.
package com.bytedance.sdk.openadsdk;

public interface TTAdNative {
    void loadSplashAd(AdSlot adSlot, SplashAdListener listener);

    interface SplashAdListener {
        void onSplashAdLoad(TTSplashAd ad);

        void onError(int code, String message);

        void onTimeout();
    }
}
