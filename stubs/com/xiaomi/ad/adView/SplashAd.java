/*
 * Fills the container with the default image, reports it presented, then reports dismissal three
 * seconds later unless a tap cancels that and reports a click.
 */
package com.xiaomi.ad.adView;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.ad.SplashAdListener;

/**
 * Stand-in for the Xiaomi ad SDK's splash ad (the ad service is not rebuilt here): it shows the
 * default image for 3 seconds, then dismisses it, unless the image is tapped first.
 */
public class SplashAd {
    private static final long SHOW_MILLIS = 3000;
    private final Activity activity;
    private final ViewGroup container;
    private final int defaultImageRes;
    private final SplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            listener.onAdDismissed();
        }
    };

    public SplashAd(Activity activity, ViewGroup container, int defaultImageRes, SplashAdListener listener) {
        this.activity = activity;
        this.container = container;
        this.defaultImageRes = defaultImageRes;
        this.listener = listener;
    }

    public void requestAd(String positionId) {
        if (positionId == null || positionId.isEmpty()) {
            listener.onAdFailed("no position id");
            return;
        }
        ImageView image = new ImageView(activity);
        image.setImageResource(defaultImageRes);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(dismiss);
                listener.onAdClick();
            }
        });
        container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdPresent();
        handler.postDelayed(dismiss, SHOW_MILLIS);
    }
}
