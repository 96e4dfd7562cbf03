/*
 * Checks the wallpaper picker's tap flow in one Robolectric test. It seeds the shared
 * WallpaperPool before building the activity, then taps a locked item, an unlocked new item and
 * the back control in that order. After each tap it reads the stored choice back from
 * AppPreferences.
 */
package org.garvivo.android.flowerykisswallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.R;
import org.garvivo.android.flowerykisswallpaper.WallpaperPool;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperKisekaeActivityTest {

    /**
     * Compares pictures by the resource id that Robolectric's drawable shadow recorded when the
     * drawable was loaded.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Selection shows as the colour of the item's parent frame: red for the chosen item,
     * transparent for the others.
     */
    private static int frameColor(ImageView item) {
        return ((ColorDrawable) ((View) item.getParent()).getBackground()).getColor();
    }

    @Test
    public void tappingAnUnlockedItemSelectsItAndDropsItsNewBadge() {
        WallpaperPool pool = WallpaperPool.getInstance();
        // Slot index 5 is the sixth item, ImageItem006. These calls must come before
        // setupActivity, or the screen would not draw the slot as unlocked with its badge.
        pool.setWallpaperEnabled(5, true);
        pool.setWallpaperNew(5, true);
        WallpaperKisekaeActivity kisekae = Robolectric.setupActivity(WallpaperKisekaeActivity.class);
        ImageView first = kisekae.findViewById(R.id.ImageItem001);
        ImageView locked = kisekae.findViewById(R.id.ImageItem004);
        ImageView fresh = kisekae.findViewById(R.id.ImageItem006);
        assertEquals(R.drawable.img_wall_thumb_001, resourceOf(first));
        // Item 4 was never enabled here, so the test expects the key image instead of its
        // thumbnail.
        assertEquals(R.drawable.img_clock_key, resourceOf(locked));
        assertEquals(Color.RED, frameColor(first));
        View badge = ((FrameLayout) fresh.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());

        locked.performClick();
        assertEquals(0, AppPreferences.getInstance().getWallpaper());

        fresh.performClick();
        assertEquals(5, AppPreferences.getInstance().getWallpaper());
        assertEquals(R.drawable.livewall_006, resourceOf((ImageView) kisekae.findViewById(R.id.ImageMain)));
        assertEquals(Color.RED, frameColor(fresh));
        assertEquals(Color.TRANSPARENT, frameColor(first));
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(pool.isWallpaperNew(5));

        kisekae.findViewById(R.id.LayoutBack).performClick();
        assertTrue(kisekae.isFinishing());
    }
}
