/*
 * Lets the user pick one of 48 wallpapers from a grid of thumbnails and previews the chosen one in
 * a large image. Position i means the same wallpaper in the grid, in WallpaperPool and in the
 * stored wallpaper preference. Column 1 of WallpaperPool.wallpaperResources supplies the thumbnail
 * and column 0 the preview. Locked entries show a key image and ignore taps, new entries get a
 * badge that is hidden on first selection, and the selected item's frame is painted red. The
 * screen finishes itself whenever it is paused.
 */
package org.garvivo.android.flowerykisswallpaper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.R;
import org.garvivo.android.flowerykisswallpaper.WallpaperPool;
import org.garvivo.android.flowerykisswallpaper.helpers.AppUtils;

public class WallpaperKisekaeActivity extends BaseActivity {
    /**
     * The order fixes the position each view stands for, so it must match the rows of
     * WallpaperPool.wallpaperResources; itemImages is sized from this array.
     */
    private static final int[] itemIds = {
        R.id.ImageItem001, R.id.ImageItem002, R.id.ImageItem003, R.id.ImageItem004,
        R.id.ImageItem005, R.id.ImageItem006, R.id.ImageItem007, R.id.ImageItem008,
        R.id.ImageItem009, R.id.ImageItem010, R.id.ImageItem011, R.id.ImageItem012,
        R.id.ImageItem013, R.id.ImageItem014, R.id.ImageItem015, R.id.ImageItem016,
        R.id.ImageItem017, R.id.ImageItem018, R.id.ImageItem019, R.id.ImageItem020,
        R.id.ImageItem021, R.id.ImageItem022, R.id.ImageItem023, R.id.ImageItem024,
        R.id.ImageItem025, R.id.ImageItem026, R.id.ImageItem027, R.id.ImageItem028,
        R.id.ImageItem029, R.id.ImageItem030, R.id.ImageItem031, R.id.ImageItem032,
        R.id.ImageItem033, R.id.ImageItem034, R.id.ImageItem035, R.id.ImageItem036,
        R.id.ImageItem037, R.id.ImageItem038, R.id.ImageItem039, R.id.ImageItem040,
        R.id.ImageItem041, R.id.ImageItem042, R.id.ImageItem043, R.id.ImageItem044,
        R.id.ImageItem045, R.id.ImageItem046, R.id.ImageItem047, R.id.ImageItem048
    };

    private ImageView mainImage = null;

    private ImageView[] itemImages = new ImageView[itemIds.length];

    /**
     * The badge is added as a further child of the item's FrameLayout, anchored at the bottom
     * right. hideBadge expects it to be the second child, after the item image.
     */
    private void addNewBadge(FrameLayout parent){
        ImageView badge = new ImageView(this);
        badge.setImageResource(R.drawable.img_item_new);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
        badge.setLayoutParams(params);
        parent.addView(badge);
    }

    private void hideBadge(FrameLayout parent){
        // Index 1 is the badge added by addNewBadge. A frame that never got one returns null here,
        // and nothing changes.
        View badge = parent.getChildAt(1);
        if(badge!=null){
            badge.setVisibility(View.GONE);
        }
    }

    private void clearImages(){
        mainImage.setImageDrawable(null);

        for(int i = 0; i < itemImages.length; i++){
            itemImages[i].setImageDrawable(null);
        }
    }

    private void setupView(){
        setContentView(R.layout.activity_wallpaper_kisekae);
        findMainImage();
        setupItems();
        bindButtons();
    }

    private void bindButtons(){
        findViewById(R.id.ImageSetWallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickEffect();
                applyWallpaper();
            }
        });
        findViewById(R.id.LayoutBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickEffect();
                finish();
            }
        });
    }

    private void findMainImage(){
        mainImage=(ImageView)findViewById(R.id.ImageMain);
    }

    private void setupItems(){
        int screenWidth = AppUtils.getScreenWidth(this);
        // Each thumbnail is a square one sixth of the screen width, for example 180 by 180 px on a
        // 1080 px wide screen. One LayoutParams object is shared by all 48 items.
        int width = screenWidth / 6;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,width);
        int padding = AppUtils.dpToPx(getApplicationContext(),2);
        final WallpaperPool pool = WallpaperPool.getInstance();

        for(int i = 0; i < itemIds.length; i++){
            itemImages[i] = (ImageView)findViewById(itemIds[i]);
            itemImages[i].setPadding(padding, padding, padding, padding);
            itemImages[i].setLayoutParams(params);
            if(pool.isWallpaperEnabled(i)){
                itemImages[i].setImageResource(WallpaperPool.wallpaperResources[i][1]);
            } else {
                itemImages[i].setImageResource(R.drawable.img_clock_key);
            }
            // The position is stored as the tag, so the listener reads which item was tapped from
            // the view itself rather than from the loop variable.
            itemImages[i].setTag(i);
            itemImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickEffect();
                    int pos = (Integer) v.getTag();
                    // Enablement is read again at tap time rather than inferred from the image
                    // shown; a locked item ignores the tap apart from the click effect.
                    if (pool.isWallpaperEnabled(pos)) {
                        // clearSelection must run before the new position is stored, because it
                        // finds the old item by reading the stored preference. showMainImage and
                        // highlightSelection then read the new position.
                        clearSelection();
                        AppPreferences.getInstance().setWallpaper(pos);
                        showMainImage();
                        highlightSelection();

                        // The new flag is cleared only when that item is actually selected, and
                        // the badge is hidden rather than removed from its frame.
                        if(pool.isWallpaperNew(pos)){
                            pool.setWallpaperNew(pos, false);
                            hideBadge((FrameLayout) itemImages[pos].getParent());
                        }
                    }

                }
            });

            // Badges are added in the same pass, after each item's image and listener are set.
            if(pool.isWallpaperNew(i)){
                addNewBadge((FrameLayout) itemImages[i].getParent());
            }
        }
    }

    private void refreshSelection(){
        showMainImage();
        highlightSelection();
    }

    private void showMainImage(){
        // The stored preference must be an index from 0 to 47, since it indexes wallpaperResources
        // here and itemImages in the selection methods.
        int pos = AppPreferences.getInstance().getWallpaper();
        mainImage.setImageResource(WallpaperPool.wallpaperResources[pos][0]);
    }

    private void clearSelection(){
        int pos = AppPreferences.getInstance().getWallpaper();
        ((FrameLayout)itemImages[pos].getParent()).setBackgroundColor(Color.TRANSPARENT);
    }

    private void highlightSelection(){
        int pos = AppPreferences.getInstance().getWallpaper();
        ((FrameLayout)itemImages[pos].getParent()).setBackgroundColor(Color.RED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupView();
    }

    @Override
    protected void onDestroy() {
        // Item and preview drawables are released before the base class is destroyed.
        clearImages();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving this screen always ends it. Returning later recreates
        // the grid and re-reads the lock and new state.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored selection, so the preview and the red frame match the preference
        // when the screen appears.
        refreshSelection();
    }
}
