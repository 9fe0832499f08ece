/*
 * Ties MainActivity's interstitial to the lifecycle: onPause marks the background, and onResume
 * shows it only after showResumeInterstitial, with an activity set and a pause before.
 */
package com.ads.ad;

import android.app.Activity;

import belnelor.AOS5.MainActivity;

/**
 * Shows MainActivity's interstitial each time the game's activity comes back from the background,
 * never at its first start.
 */
public class ADCode {
    private static Activity activity;
    private static boolean resumeInterstitial = false;
    private static boolean inBackground = false;

    public static void initView(Activity activity) {
        ADCode.activity = activity;
        // Cleared here so a new activity's first resume shows nothing.
        inBackground = false;
    }

    public static void showResumeInterstitial() {
        resumeInterstitial = true;
    }

    public static void onPause() {
        inBackground = true;
    }

    public static void onResume() {
        if (resumeInterstitial && inBackground && activity != null) {
            MainActivity.OnInterstitial(0);
        }
        // Cleared on every resume, so start then resume shows nothing, while pause then resume
        // shows one.
        inBackground = false;
    }
}
