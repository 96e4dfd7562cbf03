/*
 * Drives the wallpaper engine with synthetic touch events and checks the activity starts
 * Robolectric records, first with double tap on by default and then after turning it off.
 */
package org.garvivo.android.flowerykisswallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.garvivo.android.flowerykisswallpaper.activity.WallpaperMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {

    private static void tap(WallpaperService.Engine engine) {
        // The UP is sent to match a real tap; the engine ignores it, and only the DOWN counts.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void doubleTapOnTheHomeScreenOpensMainOnlyWhenEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        WallpaperService.Engine engine = Robolectric.buildService(LiveWallpaperService.class).create().get()
                .onCreateEngine();
        // The engine reads System.currentTimeMillis, not the event times, and two taps back to
        // back run well within 200 ms of real time.
        tap(engine);
        tap(engine);
        // getNextStartedActivity also removes the intent, so the later assertNull sees only starts
        // made after this point.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("action_double_tap", opened.getAction());
        assertEquals(WallpaperMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // With the setting off, onTouchEvent returns before reading the clock, so neither tap is
        // recorded and nothing starts.
        AppPreferences.getInstance().setDoubleTapEnabled(false);
        tap(engine);
        tap(engine);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
