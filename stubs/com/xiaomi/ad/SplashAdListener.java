package com.xiaomi.ad;

/**
 * Stand-in for the Xiaomi ad SDK's splash listener (the ad service is not rebuilt here).
 */
public interface SplashAdListener {
    void onAdPresent();

    void onAdFailed(String reason);

    void onAdDismissed();

    void onAdClick();
}
