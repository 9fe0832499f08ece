/*
 * Robolectric tests of the engine's Java side through MainActivity: touches and keys, pause and
 * resume, the tick interval, message boxes, links and downloads, device info, notifications, sound
 * and the accelerometer. Each test drives OGLActivity's static entry points or the view and
 * controller, then checks native calls with Engine.calls or checks the Android shadows. startGame
 * builds a fresh activity for every test.
 */
package com.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import belnelor.AOS5.MainActivity;
import belnelor.AOS5.R;

@RunWith(RobolectricTestRunner.class)
public class OGLActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity game;
    private OGLView view;

    @Before
    public void startGame() {
        Application app = RuntimeEnvironment.getApplication();
        // Must come before setup, because Cocos2dxAccelerometer looks up the default accelerometer
        // in its constructor and would otherwise find none.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        view = game.findViewById(R.id.main_view);
    }

    /**
     * Builds one pointer per id, with pointer i at 10*(i+1), 20*(i+1): the first id sits at 10,20
     * and the second at 20,40.
     */
    private static MotionEvent touch(int action, int... ids) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 * (i + 1);
            coords[i].y = 20 * (i + 1);
        }
        return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Runs posted main-thread work first, so anything it hands to the GL thread is queued before
     * Engine.calls waits.
     */
    private List<String> engineAfterIdle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        return Engine.calls(view);
    }

    @Test
    public void touchesAndBackKeyReachEngine() throws Exception {
        ShadowLog.clear();
        // Laying out at 200 by 100 sets the renderer's size, and the direct onSurfaceCreated call
        // then reports it as nativeInit 200 100.
        view.layout(0, 0, 200, 100);
        ((OGLRenderer) ReflectionHelpers.getField(view, "renderer")).onSurfaceCreated(null, null);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 3));
        // A pointer-down at index 1 adds id 7, reported alone as a begin with count 2.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 7));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 7));
        // The pointer-up at index 1 ends only id 7, still with count 2, the count before it
        // leaves.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 7));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 3));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 3, 7));
        // The back key reaches the engine as key code 4, while the A key sends nothing.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Each touch entry reads id:x,y, followed by the pointer count.
        assertEquals(Arrays.asList(
                "nativeInit 200 100",
                "nativeTouchesBegin 3:10,20 1",
                "nativeTouchesBegin 7:20,40 2",
                "nativeTouchesMove 3:10,20 7:20,40 2",
                "nativeTouchesEnd 7:20,40 2",
                "nativeTouchesEnd 3:10,20 1",
                "nativeTouchesCancel 3:10,20 7:20,40 2",
                "nativeKeyDown 4"), Engine.calls(view));
    }

    @Test
    public void pauseAndResumeWaitForUnlock() throws Exception {
        // pause sends nativeOnPause at once.
        controller.pause();
        assertEquals("nativeOnPause", last(Engine.calls(view)));
        // With the keyguard in restricted input mode, resume holds back nativeOnResume.
        shadowOf((KeyguardManager) game.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        controller.resume();
        assertEquals("nativeOnPause", last(Engine.calls(view)));

        // The user-present broadcast releases the held resume, and the receiver is then
        // unregistered, leaving none registered.
        game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals("nativeOnResume", last(engineAfterIdle()));
        assertTrue(shadowOf(game.getApplication()).getRegisteredReceivers().isEmpty());

        // recreate must end the old view's tick thread within 5 seconds and give the new view a
        // running one.
        OGLView.OGLThread ticks = view.thread;
        controller.recreate();
        ticks.join(5000);
        assertFalse(ticks.isAlive());
        assertTrue(((OGLView) controller.get().findViewById(R.id.main_view)).thread.isAlive());
    }

    private static String last(List<String> calls) {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void intervalSetsTickDelay() {
        // 0.05 seconds is expected to give a tick delay of 45.
        OGLView.setInterval(0.05);
        assertEquals(45, OGLView.delay);
    }

    // Each button of the message-box types with the result it sends; type 4 ends the process, so it is left out.
    @Test
    public void messageBoxButtonsAnswerEngine() throws Exception {
        // Each row is the message type, the button clicked and the nativeMsg value that click
        // sends; type 5, for example, answers 100 for positive and 101 for negative.
        int[][] cases = {
                {0, AlertDialog.BUTTON_POSITIVE, 1}, {1, AlertDialog.BUTTON_NEGATIVE, 2},
                {3, AlertDialog.BUTTON_POSITIVE, 3},
                {5, AlertDialog.BUTTON_POSITIVE, 100}, {5, AlertDialog.BUTTON_NEGATIVE, 101}};
        for (int[] c : cases) {
            ShadowLog.clear();
            OGLActivity.handleMsg("title", "message", c[0]);
            shadowOf(Looper.getMainLooper()).idle();
            // Takes the latest dialog shown, so each case must show a fresh one.
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("title", shadowOf(dialog).getTitle().toString());
            dialog.getButton(c[1]).performClick();
            // Exactly one native call is expected per click, since the log is cleared for each
            // case.
            assertEquals(Arrays.asList("nativeMsg " + c[2]), engineAfterIdle());
        }
    }

    @Test
    public void urlsOpenAndDownload() throws Exception {
        // Type 6 opens the text as a link through an ACTION_VIEW intent.
        OGLActivity.handleMsg("", "https://example.com/news", 6);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());

        byte[] body = Files.readAllBytes(Paths.get("src/test/assets/beep.wav"));
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Type 7 downloads the text's URL into the files directory under the title's name.
            OGLActivity.handleMsg("pic.dat", "http://127.0.0.1:" + server.getAddress().getPort() + "/pic", 7);
            shadowOf(Looper.getMainLooper()).idle();
            File file = new File(game.getFilesDir(), "pic.dat");
            // The download finishes off the main thread, so this polls up to 100 times 50 ms,
            // about 5 seconds, until the file reaches full size.
            for (int i = 0; i < 100 && file.length() < body.length; i++) {
                Thread.sleep(50);
            }
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop(0);
        }
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void deviceInfoNetworkAndAssets() throws Exception {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // The ko-rKR qualifier gives country KR for code 0 and language ko for code 1, and code 2
        // returns the ANDROID_ID set above.
        assertEquals("KR", OGLActivity.getDvInfo(0));
        assertEquals("ko", OGLActivity.getDvInfo(1));
        assertEquals("a1b2", OGLActivity.getDvInfo(2));
        assertEquals(Build.MODEL, OGLActivity.getDvInfo(4));
        assertEquals(Build.VERSION.RELEASE, OGLActivity.getDvInfo(5));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks and no active one the status is 0; wifi alone gives 2, and once mobile
        // is added the result is 1.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, OGLActivity.getNetworkStatus());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI));
        assertEquals(2, OGLActivity.getNetworkStatus());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE));
        assertEquals(1, OGLActivity.getNetworkStatus());

        // getResFile returns an asset's whole bytes, or null when the asset is missing.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/beep.wav")), OGLActivity.getResFile("beep.wav"));
        assertNull(OGLActivity.getResFile("missing.wav"));
    }

    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void notificationsAreScheduledPostedAndCleared() throws Exception {
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        // Scheduling kind 3 leaves one alarm, whose operation starts Notice.
        OGLActivity.SetNotification(0, 3, 60, 0);
        PendingIntent pi = shadowOf(alarms).peekNextScheduledAlarm().operation;
        Intent started = shadowOf(pi).getSavedIntent();
        assertEquals(Notice.class.getName(), started.getComponent().getClassName());

        // Starting the service with the alarm's intent does what the alarm would do when it fires.
        Notice notice = Robolectric.buildService(Notice.class, started).create().startCommand(0, 1).get();
        // The notice is posted under id 3, the kind, and its tap opens SplashAdActivity.
        Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        assertEquals(game.getString(R.string.notice_text), shadowOf(posted).getContentText());
        assertEquals("com.ads.ad.SplashAdActivity",
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(notice).isStoppedBySelf());

        // Clearing by the alarm's request code removes that alarm.
        OGLActivity.ClearNotification(0, shadowOf(pi).getRequestCode());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        OGLActivity.SetNotification(0, 1, 60, 0);
        OGLActivity.SetNotification(0, 2, 120, 0);
        // the process restarts before one more is scheduled
        ReflectionHelpers.setStaticField(OGLActivity.class, "alarmCnt", 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        OGLActivity.SetNotification(0, 3, 180, 0);
        // After the restart, ClearNotificationAll must still cancel all three alarms, including
        // the two set before alarmCnt went back to 0.
        OGLActivity.ClearNotificationAll();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void soundVibratesPlaysEffectsAndMusic() throws Exception {
        OGLActivity.startVib(100);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // startVib passes the milliseconds on to the vibrator unchanged.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // Reaches the static Sound's pool through reflection to read the shadow's list of plays.
        Object pool = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(OGLActivity.class, "sound"), "pool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf((SoundPool) pool), "playedSounds");
        // missing.wav fails to load and is logged under the Sound tag, so playing it later does
        // nothing.
        OGLActivity.loadSnd("beep.wav");
        OGLActivity.loadSnd("missing.wav");
        OGLActivity.playSnd("beep.wav", 2);
        OGLActivity.playSnd("missing.wav", 0);
        assertEquals(1, played.size());
        // The repeat argument reaches the pool as the loop count.
        assertEquals(2, played.get(0).loop);
        OGLActivity.stopSnd("beep.wav");
        // After clearSnd the name is unknown, so the next play adds nothing.
        OGLActivity.clearSnd("beep.wav");
        OGLActivity.playSnd("beep.wav", 0);
        assertEquals(1, played.size());
        assertTrue(ShadowLog.getLogsForTag("Sound").get(0).msg.contains("missing.wav"));

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives every source a 1000 ms duration so the shadow players can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        OGLActivity.loadBgm("beep.wav");
        OGLActivity.loadBgm("music.wav");
        OGLActivity.playBgm("beep.wav", true, false);
        // Passing single stops beep.wav, which was playing, before music.wav starts.
        OGLActivity.playBgm("music.wav", false, true);
        assertFalse(players.get(0).isPlaying());
        assertTrue(players.get(1).isPlaying());
        // Paused and rewound, the player no longer reports playing.
        OGLActivity.stopBgm("music.wav");
        assertFalse(players.get(1).isPlaying());
        OGLActivity.clearBgm("music.wav");
        // clearBgm releases the player, which leaves it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void accelerometerReachesEngine() throws Exception {
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        Cocos2dxAccelerometer accel = ReflectionHelpers.getStaticField(OGLActivity.class, "accel");
        // Enabling registers the accelerometer object with the sensor service.
        OGLActivity.setAccel(true);
        assertTrue(shadowOf(sensors).hasListener(accel));
        OGLActivity.setAccelInterval(0.05);
        // 0.05 seconds becomes 50000 microseconds, and the listener is registered again at the new
        // rate.
        assertEquals(50000, (int) ReflectionHelpers.getField(accel, "delayUs"));
        assertTrue(shadowOf(sensors).hasListener(accel));

        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {1, 2, 3}).setTimestamp(99).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        // The values and timestamp reach the engine unchanged.
        assertTrue(Engine.calls(view).contains("onSensorChanged 1 2 3 99"));
        OGLActivity.setAccel(false);
        // Disabling unregisters the listener.
        assertFalse(shadowOf(sensors).hasListener(accel));
    }
}
