/*
 * Shows a full-screen splash ad in a bare FrameLayout, then opens the next activity and finishes
 * itself. onCreate builds the container and hands it, with a listener, to SplashAd. It then
 * requests an ad for the placement ID read from the "SplashID" metadata entry. A failed, dismissed
 * or clicked ad all lead into gotoNextActivity, and the back key is swallowed in the meantime.
 */
package com.ads.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.xiaomi.ad.SplashAdListener;
import com.xiaomi.ad.adView.SplashAd;

import belnelor.AOS5.MainActivity;

public class SplashAdActivity extends Activity {

    //开屏广告结束后跳转的Activity
    private static Class clazz = MainActivity.class;

    //开屏广告位ID
    private static final String POSITION_ID = APP.getMetaDataValue("SplashID");

    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("tag", POSITION_ID);

        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        //实例化开屏广告类
        SplashAd splashAd = new SplashAd(this, frameLayout, android.R.drawable.ic_lock_lock, new SplashAdListener() {

            @Override
            public void onAdPresent() {
                // 开屏广告展示回调
                Log.d("tag", "onAdPresent");
            }

            @Override
            public void onAdFailed(String reason) {
                Log.d("tag", "开屏onAdFailed" + reason);
                // Moving on when the ad fails keeps the app from staying on an empty splash
                // screen.
                gotoNextActivity();
            }

            @Override
            public void onAdDismissed() {
                // 开屏广告结束回调
                gotoNextActivity();
            }

            @Override
            public void onAdClick() {
                // 开屏广告点击回调
                gotoNextActivity();
            }
        });

        //加载广告
        splashAd.requestAd(POSITION_ID);
    }

    /**
     * Starts clazz with ACTION_VIEW, then finishes this activity so that back navigation never
     * returns to the splash.
     */
    private void gotoNextActivity() {
        Intent intent = new Intent(this, clazz);
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes back, so the splash can only be left through one of the ad
        // callbacks.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
