/*
 * Checks the unlock draw of WallpaperPool against the miss counter stored in AppPreferences, and
 * which state load reads back.
 */
package org.garvivo.android.flowerykisswallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPoolTest {
    private final WallpaperPool pool = WallpaperPool.getInstance();
    private final AppPreferences prefs = AppPreferences.getInstance();

    @Test
    public void theDrawNeverGivesTheFirstThreeSoTheEleventhMissUnlocksOne() {
        // With 3 to 47 unlocked and 1 locked, only the first three can still be locked, and the
        // draw never gives those.
        pool.setWallpaperEnabled(1, false);
        for (int i = 3; i < 48; i++) {
            pool.setWallpaperEnabled(i, true);
        }
        // Each of the first ten draws misses and raises the counter by one, from 1 through 10.
        for (int miss = 1; miss <= 10; miss++) {
            assertFalse(pool.unlockNext().unlocked);
            assertEquals(miss, prefs.getContinuouslyLose());
        }
        // The eleventh draw unlocks index 1 and resets the counter to 0.
        WallpaperPool.UnlockResult result = pool.unlockNext();
        assertTrue(result.unlocked);
        assertEquals(1, result.wallpaperIndex);
        assertTrue(pool.isWallpaperEnabled(1) && pool.isWallpaperNew(1));
        assertEquals(0, prefs.getContinuouslyLose());

        // Unlocks are stored; the "new" marks are not.
        pool.load();
        assertTrue(pool.isWallpaperEnabled(1));
        assertFalse(pool.isWallpaperNew(1));
    }

    @Test
    public void withEverythingUnlockedTheMissCounterStopsAtTen() {
        // All 48 wallpapers unlocked, so no draw can succeed.
        for (int i = 0; i < 48; i++) {
            pool.setWallpaperEnabled(i, true);
        }
        for (int draw = 0; draw < 12; draw++) {
            assertFalse(pool.unlockNext().unlocked);
        }
        // Twelve misses, but the counter stays at its cap of 10.
        assertEquals(10, prefs.getContinuouslyLose());
        assertTrue(pool.areAllEnabled());
    }
}
