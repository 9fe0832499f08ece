/*
 * Keeps three maps keyed by name: snds holds SoundPool sample ids from loadSnd, streams the stream
 * id from the latest playSnd, and bgms one prepared MediaPlayer per music name. Play, stop and
 * clear do nothing for unknown names, so a failed load leaves only a log entry. The clear methods
 * stop first, then unload the sample or release the player.
 */
package com.framework;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays the engine's effects through a SoundPool and its music through one MediaPlayer a name.
 * With asset set, a name is a path in the app's assets, otherwise a file path.
 */
public class Sound {
    private static final String TAG = "Sound";
    private final Context context;
    /**
     * At most 8 effects sound at once, on the music stream.
     */
    private final SoundPool pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    private final HashMap<String, Integer> snds = new HashMap<String, Integer>();
    private final HashMap<String, Integer> streams = new HashMap<String, Integer>();
    private final HashMap<String, MediaPlayer> bgms = new HashMap<String, MediaPlayer>();

    public Sound(Context context) {
        this.context = context;
    }

    public void startVib(int millis) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(millis);
    }

    public void loadSnd(String name, boolean asset) {
        try {
            // On failure the name stays unmapped, so later plays of it are ignored.
            snds.put(name, asset ? pool.load(context.getAssets().openFd(name), 1) : pool.load(name, 1));
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + name);
        }
    }

    public void playSnd(String name, int repeat) {
        Integer id = snds.get(name);
        if (id != null) {
            // Only the newest stream per name is kept, so after two plays of one name stopSnd
            // stops just the second.
            streams.put(name, pool.play(id, 1f, 1f, 1, repeat, 1f));
        }
    }

    public void stopSnd(String name) {
        Integer stream = streams.remove(name);
        if (stream != null) {
            pool.stop(stream);
        }
    }

    public void stopSndAll() {
        // Keys are copied because stopSnd removes from streams during the loop.
        for (String name : new ArrayList<String>(streams.keySet())) {
            stopSnd(name);
        }
    }

    public void clearSnd(String name) {
        stopSnd(name);
        Integer id = snds.remove(name);
        if (id != null) {
            pool.unload(id);
        }
    }

    public void clearSndAll() {
        // Copied for the same reason, as clearSnd removes from snds.
        for (String name : new ArrayList<String>(snds.keySet())) {
            clearSnd(name);
        }
    }

    public void loadBgm(String name, boolean asset, boolean loop) {
        MediaPlayer player = new MediaPlayer();
        try {
            if (asset) {
                AssetFileDescriptor fd = context.getAssets().openFd(name);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else {
                player.setDataSource(name);
            }
            player.setLooping(loop);
            // prepare runs synchronously, so loadBgm blocks until the source is ready.
            player.prepare();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + name, e);
            player.release();
            return;
        }
        // The old player of this name is released only after the new one is prepared, so a failed
        // reload keeps the old track.
        clearBgm(name);
        bgms.put(name, player);
    }

    public void playBgm(String name, boolean loop, boolean single) {
        MediaPlayer player = bgms.get(name);
        if (player == null) {
            return;
        }
        // stopBgm leaves the map unchanged, so this loop over keySet needs no copy.
        if (single) {
            for (String other : bgms.keySet()) {
                if (!other.equals(name)) {
                    stopBgm(other);
                }
            }
        }
        // Looping is set again on each play, overriding the flag given to loadBgm.
        player.setLooping(loop);
        player.start();
    }

    public void stopBgm(String name) {
        MediaPlayer player = bgms.get(name);
        if (player != null && player.isPlaying()) {
            // Paused and rewound rather than stopped, so the player stays prepared for the next play.
            player.pause();
            player.seekTo(0);
        }
    }

    public void stopBgmAll() {
        for (String name : bgms.keySet()) {
            stopBgm(name);
        }
    }

    public void clearBgm(String name) {
        MediaPlayer player = bgms.remove(name);
        if (player != null) {
            player.release();
        }
    }

    public void clearBgmAll() {
        // Copied because clearBgm removes entries.
        for (String name : new ArrayList<String>(bgms.keySet())) {
            clearBgm(name);
        }
    }
}
