/*
 * Common base for the app's screens, giving them two helpers. One gives tap feedback driven by the
 * sound and vibration settings in AppPreferences. The other jumps to the system preview of
 * LiveWallpaperService so the user can set it as the wallpaper.
 */
package org.garvivo.android.flowerykisswallpaper.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Vibrator;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.LiveWallpaperService;
import org.garvivo.android.flowerykisswallpaper.helpers.EffectPlayer;

public class BaseActivity extends Activity {

    /**
     * Tap feedback as the settings say: the click sound, a short vibration, both or neither.
     */
    protected void playClickEffect() {
        if (AppPreferences.getInstance().isSoundEnabled()) {
            EffectPlayer.getInstance().playClickSound();
        }
        if (AppPreferences.getInstance().isVibrationEnabled()) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 50 ms; this needs the VIBRATE permission in the manifest.
            vibrator.vibrate(50L);
        }
    }

    /**
     * Opens the system's live-wallpaper preview on this app's wallpaper service.
     */
    protected void applyWallpaper() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The extra names this component, so the preview opens straight on this app's wallpaper
        // instead of the general picker.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(this, LiveWallpaperService.class));
        startActivity(intent);
    }
}
