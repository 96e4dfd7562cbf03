/*
 * Exercises the settings-and-links screen. It covers the stored sound, vibration and double-tap
 * toggles and the tap feedback that follows them. It also covers the confirm dialog in front of
 * another app's store page, the screen's own store page, and the comic entry with its badge, which
 * the launching intent turns on.
 */
package org.garvivo.android.flowerykisswallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.EffectSounds;
import org.garvivo.android.flowerykisswallpaper.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperInfoActivityTest {

    @Test
    public void settingsAreStoredAndTapsFollowThem() {
        AppPreferences prefs = AppPreferences.getInstance();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        WallpaperInfoActivity info = Robolectric.setupActivity(WallpaperInfoActivity.class);

        // With the default settings, sound on and vibration off, a tap only plays the click.
        info.findViewById(R.id.LayoutReview).performClick();
        assertTrue(EffectSounds.played(R.raw.se_click));
        assertFalse(shadowOf(vibrator).isVibrating());

        // Each toggle flips its setting once: sound from on to off, vibration from off to on,
        // double tap from on to off.
        info.findViewById(R.id.ToggleSound).performClick();
        info.findViewById(R.id.ToggleVibration).performClick();
        info.findViewById(R.id.ToggleDoubleTap).performClick();
        assertFalse(prefs.isSoundEnabled());
        assertTrue(prefs.isVibrationEnabled());
        assertFalse(prefs.isDoubleTapEnabled());

        // The same tap now vibrates, following the changed setting.
        info.findViewById(R.id.LayoutReview).performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    /**
     * extra_comic_badge decides whether the comic badge starts visible.
     */
    private static WallpaperInfoActivity start(boolean comicBadge) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperInfoActivity.class)
                .putExtra("extra_comic_badge", comicBadge);
        return Robolectric.buildActivity(WallpaperInfoActivity.class, intent).setup().get();
    }

    @Test
    public void appLinkAsksFirstThenOpensStoreOnlyOnYes() {
        WallpaperInfoActivity info = start(false);
        info.findViewById(R.id.LayoutApp01).performClick();
        // The tap only opens a dialog; nothing is started yet.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // No closes the dialog and starts nothing.
        ask.findViewById(R.id.ButtonNo).performClick();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(info).getNextStartedActivity());

        info.findViewById(R.id.LayoutApp01).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Each tap builds a fresh dialog rather than reshowing the closed one.
        assertNotSame(ask, again);
        again.findViewById(R.id.ButtonYes).performClick();
        assertFalse(again.isShowing());
        Intent store = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // No referrer has been stored in this test, so the link carries wallpaper_organic.
        assertEquals("market://details?id=org.example.android.catlinestamp&referrer=wallpaper_organic", store.getDataString());
    }

    @Test
    public void reviewOpensOwnStorePageAndComicOpensComicClearingBadge() {
        WallpaperInfoActivity info = start(true);
        info.findViewById(R.id.LayoutReview).performClick();
        // Review opens this app's own store page, with no referrer parameter.
        assertEquals("market://details?id=org.garvivo.android.flowerykisswallpaper",
                shadowOf(info).getNextStartedActivity().getDataString());

        View badge = info.findViewById(R.id.ImageBadgeComic);
        assertEquals(View.VISIBLE, badge.getVisibility());
        info.findViewById(R.id.LayoutComic).performClick();
        // GONE, not INVISIBLE, so the badge also leaves the layout once the comic is opened.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(WallpaperComicActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
