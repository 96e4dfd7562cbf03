/*
 * Opens the comic screen and checks its WebView: the page it loads, a user agent ending in the
 * package name in square brackets, and a toast that appears only after a one-second delay.
 */
package org.garvivo.android.flowerykisswallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.garvivo.android.flowerykisswallpaper.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperComicActivityTest {

    @Test
    public void loadsTheComicPageAsThisAppAndAsksToWait() {
        WallpaperComicActivity comic = Robolectric.setupActivity(WallpaperComicActivity.class);
        WebView web = comic.findViewById(R.id.WebComic);
        assertEquals("http://app-host.example/lite/comic/comic.php", shadowOf(web).getLastLoadedUrl());
        // Example: package a.b gives a user agent ending in " [a.b]".
        assertTrue(web.getSettings().getUserAgentString().endsWith(" [" + comic.getPackageName() + "]"));
        // No toast during setup, since it is posted with a delay.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Advancing the main looper's clock by a second runs the delayed posts that are now due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("しばらくお待ちください", ShadowToast.getTextOfLatestToast());
    }
}
