/*
 * Process-wide singleton. load must run once with a context before any play or BGM call, since it
 * creates the SoundPool, keeps the context and records the sample id returned for each effect. The
 * play methods look up those ids. startBgm and stopBgm manage a single MediaPlayer, so at most one
 * BGM plays at a time.
 */
package org.garvivo.android.flowerykisswallpaper.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import org.garvivo.android.flowerykisswallpaper.R;

/**
 * Sound effects through a SoundPool loaded once by the application, and the gacha BGM through a
 * MediaPlayer. Callers check the sound setting themselves.
 */
public class EffectPlayer {
    private static EffectPlayer instance = new EffectPlayer();

    public static synchronized EffectPlayer getInstance() {
        return instance;
    }

    private Context context;
    private SoundPool soundPool;
    private int clickSound;
    private int duplicateSound;
    private int unlockSound;
    private int taskKillSound;
    private MediaPlayer bgm = null;

    public void load(Context context) {
        this.context = context;
        // Up to four effects overlap; they go to the music stream, so the media volume controls
        // them.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // load returns sample ids, not resource ids. Loading is asynchronous, so a play right
        // after load may be silent.
        clickSound = soundPool.load(context, R.raw.se_click, 1);
        duplicateSound = soundPool.load(context, R.raw.se_duplicate, 1);
        unlockSound = soundPool.load(context, R.raw.se_unlock, 1);
        taskKillSound = soundPool.load(context, R.raw.se_taskkill, 1);
    }

    private void play(int soundId) {
        // Full volume on both sides, priority 1, no loop, normal rate.
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void playClickSound() {
        play(clickSound);
    }

    public void playDuplicateSound(Context context) {
        play(duplicateSound);
    }

    public void playUnlockSound(Context context) {
        play(unlockSound);
    }

    public void playTaskKillSound() {
        play(taskKillSound);
    }

    /**
     * Loops the BGM until stopBgm. MediaPlayer.create gives null when the file cannot be played,
     * and then there is no BGM.
     */
    public void startBgm() {
        // Stopping first means a second startBgm replaces the player instead of leaving two loops
        // running.
        stopBgm(context);
        bgm = MediaPlayer.create(context, R.raw.bgm_gacha);
        if (bgm != null) {
            bgm.setLooping(true);
            bgm.start();
        }
    }

    public void stopBgm(Context context) {
        if (bgm != null) {
            bgm.stop();
            // release frees the native player; setting bgm to null makes a second stopBgm do
            // nothing.
            bgm.release();
            bgm = null;
        }
    }
}
