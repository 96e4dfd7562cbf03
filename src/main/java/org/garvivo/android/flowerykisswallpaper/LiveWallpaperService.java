/*
 * Draws the live wallpaper each time it becomes visible or its surface changes size: it reads the
 * chosen picture index from AppPreferences, decodes that drawable from
 * WallpaperPool.wallpaperResources, and stretches it over the canvas through the colour filter
 * built by WallpaperMainActivity. The engine also watches touches. When double tap is on, two
 * ACTION_DOWN events close together start the main screen with the action "action_double_tap".
 */
package org.garvivo.android.flowerykisswallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.garvivo.android.flowerykisswallpaper.activity.WallpaperMainActivity;

/**
 * The live wallpaper: the chosen picture stretched over the screen under the filter chosen on the
 * main screen. With double tap enabled, two taps under 200 ms open the main screen.
 */
public class LiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    private class WallpaperEngine extends Engine {
        /**
         * Time of the last ACTION_DOWN that did not complete a double tap. It is reset to 0 after
         * a double tap, so a third quick tap starts a new pair instead of opening the screen
         * again.
         */
        private long lastTapTime = 0L;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this the engine gets no onTouchEvent calls, so double tap could never fire.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The picture or filter may have changed while the home screen was hidden.
            if (visible) {
                draw();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Redraws at the new size, because the bitmap is stretched to the canvas bounds.
            draw();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only ACTION_DOWN counts, so the UP and move events of a tap are never taken as a
            // second tap.
            if (event.getAction() != MotionEvent.ACTION_DOWN
                    || !AppPreferences.getInstance().isDoubleTapEnabled()) {
                return;
            }
            long now = System.currentTimeMillis();
            // Example: taps at 1000 and 1150 ms differ by 150, which is under 200, so the screen
            // opens. Taps at 1000 and 1250 differ by 250, so 1250 becomes the new first tap.
            if (Math.abs(now - lastTapTime) < 200L) {
                lastTapTime = 0L;
                Intent intent = new Intent(LiveWallpaperService.this, WallpaperMainActivity.class);
                intent.setAction("action_double_tap");
                // Needed because the activity is started from a service, which has no task of its
                // own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                lastTapTime = now;
            }
        }

        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            // lockCanvas gives null when the surface is not ready, and then there is nothing to
            // unlock.
            if (canvas == null) {
                return;
            }
            try {
                // Index into WallpaperPool.wallpaperResources; column 0 of that row is the
                // drawable decoded here.
                int wallpaper = AppPreferences.getInstance().getWallpaper();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        WallpaperPool.wallpaperResources[wallpaper][0]);
                Paint paint = new Paint();
                paint.setColorFilter(WallpaperMainActivity.createColorFilter());
                // Clears the previous frame, so transparent parts of the picture show black.
                canvas.drawColor(Color.BLACK);
                canvas.drawBitmap(bitmap, null,
                        new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            } finally {
                // Posting in finally hands the canvas back even when decoding throws, so the
                // surface is not left locked.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
