/*
 * Robolectric tests of the launch path and the ads: the splash screen, the hand-over to
 * MainActivity, and when interstitials fire. Time is driven by moving the main looper's clock
 * forward, and ad activity is counted by the log entries under the Ads tag.
 */
package com.ads.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.framework.Engine;
import com.framework.OGLActivity;
import com.framework.OGLView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import belnelor.AOS5.MainActivity;
import belnelor.AOS5.R;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Starts a splash, moves the main looper's clock on by time so timed callbacks run, and
     * returns the first activity the splash started, or null.
     */
    private static Intent splashUntil(Duration time) {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(time);
        return shadowOf(splash).getNextStartedActivity();
    }

    // The launcher shows the splash, then the game screen, which hands the engine its files path.
    @Test
    public void startGoesThroughSplashToGameScreen() throws Exception {
        Intent next = splashUntil(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        OGLView view = game.findViewById(R.id.main_view);
        // The path given to nativeSetPath is the files directory with a trailing separator.
        assertTrue(Engine.calls(view).contains("nativeSetPath " + game.getFilesDir() + File.separator));
    }

    // The ad shows, swallows the back key, and opens the game once, whether dismissed or tapped.
    @Test
    public void splashShowsAdAndOpensGameOnce() {
        SplashAdActivity splash = Robolectric.buildActivity(SplashAdActivity.class).setup().get();
        // The splash's root view is the first child of the content frame, and its first child is
        // the ad image.
        FrameLayout container = (FrameLayout) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof ImageView);
        // True means the back key was consumed, and the splash stays open.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());

        container.getChildAt(0).performClick();
        // Five seconds past the click also lets any timer run out, so a single started activity
        // shows the click and the timeout do not both open the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second start would show up here as a non-null intent.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    // The engine's call shows a ready interstitial, the next is loaded after it closes, and coming
    // back from the background shows one while the first start does not.
    @Test
    public void interstitialsShowOnEngineCallAndOnReturn() {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Setup alone adds no Ads entries, because the first start shows nothing.
        assertEquals(0, ShadowLog.getLogsForTag("Ads").size());

        OGLActivity.OnInterstitial2(0);
        OGLActivity.OnInterstitial2(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Each engine call adds one entry.
        assertEquals(2, ShadowLog.getLogsForTag("Ads").size());

        // Pause then resume is the return from the background and is the only source of the third
        // entry.
        game.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ShadowLog.getLogsForTag("Ads").size());
    }
}
