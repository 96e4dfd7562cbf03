package org.garvivo.android.flowerykisswallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.EffectSounds;
import org.garvivo.android.flowerykisswallpaper.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperInfoActivityTest {

    @Test
    public void settingsAreStoredAndTapsFollowThem() {
        AppPreferences prefs = AppPreferences.getInstance();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        WallpaperInfoActivity info = Robolectric.setupActivity(WallpaperInfoActivity.class);

        info.findViewById(R.id.LayoutReview).performClick();
        assertTrue(EffectSounds.played(R.raw.se_click));
        assertFalse(shadowOf(vibrator).isVibrating());

        info.findViewById(R.id.ToggleSound).performClick();
        info.findViewById(R.id.ToggleVibration).performClick();
        info.findViewById(R.id.ToggleDoubleTap).performClick();
        assertFalse(prefs.isSoundEnabled());
        assertTrue(prefs.isVibrationEnabled());
        assertFalse(prefs.isDoubleTapEnabled());

        info.findViewById(R.id.LayoutReview).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
