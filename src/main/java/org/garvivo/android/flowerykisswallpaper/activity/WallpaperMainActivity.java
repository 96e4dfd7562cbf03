/*
 * Runs the main wallpaper screen: it shows the selected wallpaper with a colour filter, and it
 * runs a star-based gacha that unlocks wallpapers and a timed task-kill feature. onCreate builds
 * the views and ads. Every onResume reloads the picture and recomputes the stars, and onPause
 * releases the picture. AppPreferences holds all lasting state, including filter type, brightness,
 * star count, recovery time and the timestamps, so each handler reads and writes it directly. The
 * gacha and task-kill flows each play an animation in a non-cancelable dialog, and its end
 * callback reports the result through the RectangleAds instance created in initAds.
 */
package org.garvivo.android.flowerykisswallpaper.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.flowerykisswallpaper.R;
import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.ResultMessages;
import org.garvivo.android.flowerykisswallpaper.UpgradeDialogHelper;
import org.garvivo.android.flowerykisswallpaper.WallpaperPool;
import org.garvivo.android.flowerykisswallpaper.LocalPushNotifier;
import org.garvivo.android.flowerykisswallpaper.ads.BannerAds;
import org.garvivo.android.flowerykisswallpaper.ads.InterstitialAd;
import org.garvivo.android.flowerykisswallpaper.ads.PromoNotifier;
import org.garvivo.android.flowerykisswallpaper.ads.RectangleAds;
import org.garvivo.android.flowerykisswallpaper.helpers.Analytics;
import org.garvivo.android.flowerykisswallpaper.helpers.AppInitializer;
import org.garvivo.android.flowerykisswallpaper.helpers.AppUtils;
import org.garvivo.android.flowerykisswallpaper.helpers.AsyncLoader;
import org.garvivo.android.flowerykisswallpaper.helpers.CustomDialog;
import org.garvivo.android.flowerykisswallpaper.helpers.EffectPlayer;
import org.garvivo.android.flowerykisswallpaper.helpers.ProcessKiller;
import org.garvivo.android.flowerykisswallpaper.view.GachaAnimImageView;

public class WallpaperMainActivity extends BaseActivity {

    /**
     * The main screen picture; it is assigned in initViews and is used by every filter and refresh
     * method, so those must not run before initViews.
     */
    private ImageView mainImage;
    /**
     * Result of the last task-kill request: -1 means the run was skipped by the time limit, 0 is
     * set before the background kill starts, and the background task then overwrites it with the
     * kill count.
     */
    private int killedCount = 0;
    /**
     * Time of the last single tap on the main picture, or 0 after a double tap has been handled.
     */
    private long lastTapTime = 0L;
    /**
     * Created in initAds and later used to show the gacha-miss and task-kill result dialogs, so
     * those flows depend on initAds having run.
     */
    private RectangleAds resultNotifier = null;

    @SuppressLint("InflateParams")
    private void showFilterDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_filter, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(dialogView);
        // Each option stores its filter type, updates the label and the seek bar visibility,
        // reapplies the filter and closes the dialog.
        dialogView.findViewById(R.id.LayoutNormal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickEffect();
                // Only the normal filter resets brightness. The filter is first applied with the
                // old brightness. updateFilterLabel then sets the seek bar to 100, and if the bar
                // was elsewhere, its listener fires and applies the filter again with offset 0.
                AppPreferences.getInstance().setFilterType(0);
                updatePaintLabel();
                applyColorFilter();
                AppPreferences.getInstance().setBrightness(100);
                updateFilterLabel();
                dialog.cancel();
            }
        });
        dialogView.findViewById(R.id.LayoutSepia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickEffect();
                // The stored brightness is kept but ignored, because createColorFilter reads it
                // only for type 0, and updatePaintLabel hides the seek bar.
                AppPreferences.getInstance().setFilterType(1);
                updatePaintLabel();
                applyColorFilter();
                dialog.cancel();
            }
        });
        dialogView.findViewById(R.id.LayoutMono).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickEffect();
                AppPreferences.getInstance().setFilterType(2);
                updatePaintLabel();
                applyColorFilter();
                dialog.cancel();
            }
        });
        dialogView.findViewById(R.id.LayoutNega).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickEffect();
                AppPreferences.getInstance().setFilterType(3);
                updatePaintLabel();
                applyColorFilter();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shows one star image per available gacha star. For example, 2 shows the first two and hides
     * the other two, and any value of 4 or more shows all four.
     */
    private void updateStars(int star) {
        ImageView star1 = (ImageView) findViewById(R.id.ImageStar1);
        ImageView star2 = (ImageView) findViewById(R.id.ImageStar2);
        ImageView star3 = (ImageView) findViewById(R.id.ImageStar3);
        ImageView star4 = (ImageView) findViewById(R.id.ImageStar4);

        if (star == 0) {
            star1.setVisibility(View.GONE);
            star2.setVisibility(View.GONE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
        } else if (star == 1) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.GONE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
        } else if (star == 2) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
        } else if (star == 3) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.GONE);
        } else if (star >= 4) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called with the launch intent from onCreate and with later intents from onNewIntent. An
     * upgrade-notification launch is logged and opens the upgrade dialog.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("action_upgrade_notify".equals(action)) {
                Analytics.getInstance().sendEvent("from_launch", "upgrade_notification");
                UpgradeDialogHelper.showUpgradeDialog(this);
            } else if ("action_double_tap".equals(action)) {
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showGachaHitDialog(WallpaperPool.UnlockResult unlockResult) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_gacha_hit, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(dialogView);

        // A local view inside the dialog that hides the mainImage field of the same name.
        ImageView mainImage = (ImageView) dialogView.findViewById(R.id.ImageMain);
        // Uses the first entry of the unlocked wallpaper's resource row, the same entry
        // refreshMainImage shows on the main screen.
        int resId = WallpaperPool.wallpaperResources[unlockResult.wallpaperIndex][0];
        mainImage.setImageResource(resId);
        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickEffect();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void clearMainImage() {
        // Drops the drawable so the picture is not held while the screen is paused or destroyed;
        // onResume loads it again through refreshMainImage.
        mainImage.setImageDrawable(null);
    }

    /**
     * Must run after initViews, because the interstitial banner looks up ImageAd and TextAd in the
     * content view.
     */
    private void initAds() {
        new BannerAds(WallpaperMainActivity.this).loadAd();
        this.resultNotifier = new RectangleAds(WallpaperMainActivity.this);
        this.resultNotifier.loadAd();
        new InterstitialAd().showBanner(
                WallpaperMainActivity.this,
                (ImageView) findViewById(R.id.ImageAd),
                (TextView) findViewById(R.id.TextAd));
        new PromoNotifier().checkPromotion(WallpaperMainActivity.this);
    }

    private void initViews() {
        // The layout must be set before any findViewById below. The setup calls only attach
        // listeners and sync labels from stored preferences.
        setContentView(R.layout.activity_main);
        mainImage = (ImageView) findViewById(R.id.ImageMain);
        setupImageDoubleTap();
        setupWallpaperButton();
        setupMenuButtons();
        setupInfoButtons();
        setupFilterSeekBar();
    }

    private void setupFilterSeekBar() {
        SeekBar seekBar = (SeekBar) findViewById(R.id.SeekFilter);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 100 means no change. For example, progress 130 gives the label "+30"
                // and a +30 offset on each colour channel, and 70 gives "-30".
                int value = progress - 100;
                String ts;
                if (value == 0) {
                    ts = "±0";
                } else if (value > 0) {
                    ts = "+" + value;
                } else {
                    ts = "" + value;
                }
                TextView filterNum = (TextView) findViewById(R.id.TextFilter);
                filterNum.setText(ts);
                // The raw progress is stored, not the offset, so getBrightness() - 100 in
                // createColorFilter recovers the offset.
                AppPreferences.getInstance().setBrightness(progress);
                applyColorFilter();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Syncs the label and the bar position to the stored brightness once the listener is
        // attached.
        updateFilterLabel();
    }

    private void updateFilterLabel() {
        int brightness = AppPreferences.getInstance().getBrightness();
        int value = brightness - 100;
        String ts;
        if (value == 0) {
            ts = "±0";
        } else if (value > 0) {
            ts = "+" + value;
        } else {
            ts = "" + value;
        }
        TextView filterNum = (TextView) findViewById(R.id.TextFilter);
        filterNum.setText(ts);

        SeekBar seekBar = (SeekBar) findViewById(R.id.SeekFilter);
        // setProgress fires the listener when the value changes, which stores the same value again
        // and reapplies the filter.
        seekBar.setProgress(brightness);
    }

    private void setupImageDoubleTap() {
        this.mainImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // Two taps less than 200 ms apart open the kisekae screen. Math.abs makes a clock
                // moved backwards count as a small gap.
                long diff = Math.abs(now - WallpaperMainActivity.this.lastTapTime);
                if (diff < 200L) {
                    startKisekaeActivity();
                    // The reset means a third quick tap starts a new pair instead of opening the
                    // screen again.
                    WallpaperMainActivity.this.lastTapTime = 0L;
                } else {
                    WallpaperMainActivity.this.lastTapTime = now;
                }
            }
        });
    }

    private void setupWallpaperButton() {
        View button = findViewById(R.id.ImageSetWallpaper);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickEffect();
                applyWallpaper();
            }
        });
    }

    private void refreshMainImage() {
        // The stored wallpaper index selects a row of WallpaperPool.wallpaperResources, and the
        // filter is applied again because it depends on separate stored settings.
        int wallpaper = AppPreferences.getInstance().getWallpaper();
        int normalImage = WallpaperPool.wallpaperResources[wallpaper][0];
        this.mainImage.setImageResource(normalImage);

        applyColorFilter();
    }

    /**
     * Applies the stored filter to the main picture; LiveWallpaperService uses the same filter.
     */
    private void applyColorFilter() {
        this.mainImage.setColorFilter(createColorFilter());
    }

    /**
     * Builds a filter from the stored type: 0 adds the brightness offset, 1 is sepia, 2 is
     * monochrome and 3 is negative. It is public and static, so it needs no activity.
     */
    public static ColorMatrixColorFilter createColorFilter() {
        int paintType = AppPreferences.getInstance().getFilterType();
        final float[] matrix;
        // A new ColorMatrix is the identity, so a type outside 0 to 3 returns a filter that leaves
        // colours unchanged.
        ColorMatrix colorMatrix = new ColorMatrix();
        if (paintType == 0) {
            int brightness = AppPreferences.getInstance().getBrightness() - 100;
            matrix = new float[]{
                    1.0f, 0, 0, 0, brightness,
                    0, 1.0f, 0, 0, brightness,
                    0, 0, 1.0f, 0, brightness,
                    0, 0, 0, 1.0f, 0};
            // Each colour row keeps its channel and adds the offset. For example, brightness 80
            // gives -20, so a red value of 200 becomes 180, and alpha is untouched.
            colorMatrix.set(matrix);
        } else if (paintType == 1) {
            // セピア
            matrix = new float[]{
                    0.9f, 0, 0, 0, 0,
                    0, 0.7f, 0, 0, 0,
                    0, 0, 0.4f, 0, 0,
                    0, 0, 0, 1.0f, 0};
            // Each channel is scaled down by its own factor and the channels are not mixed. For
            // example, a blue value of 200 becomes 80.
            colorMatrix.set(matrix);
        } else if (paintType == 2) {
            // モノクロ
            matrix = new float[]{
                    0.298912f, 0.586611f, 0.114478f, 0, 0,
                    0.298912f, 0.586611f, 0.114478f, 0, 0,
                    0.298912f, 0.586611f, 0.114478f, 0, 0,
                    0, 0, 0, 1.0f, 0};
            // All three output rows hold the same weighted sum of red, green and blue, so every
            // pixel becomes a grey level.
            colorMatrix.set(matrix);
        } else if (paintType == 3) {
            // ネガ
            matrix = new float[]{
                    -1.0f, 0, 0, 0, 255,
                    0, -1.0f, 0, 0, 255,
                    0, 0, -1.0f, 0, 255,
                    0, 0, 0, 1.0f, 0};
            // Each channel becomes 255 minus itself. For example, 200 becomes 55, while alpha is
            // kept.
            colorMatrix.set(matrix);
        }
        return new ColorMatrixColorFilter(colorMatrix);
    }

    private void setupMenuButtons() {
        // One listener serves all three menu entries and tells them apart by view id.
        MenuClickListener listener = new MenuClickListener();
        View menuWallpaperKisekae = findViewById(R.id.LayoutWallpaperKisekae);
        menuWallpaperKisekae.setOnClickListener(listener);
        View menuGacha = findViewById(R.id.LayoutGacha);
        menuGacha.setOnClickListener(listener);
        View menuTaskkill = findViewById(R.id.LayoutTaskkill);
        menuTaskkill.setOnClickListener(listener);

        long now = System.currentTimeMillis();
        long last = AppPreferences.getInstance().getLastTaskkillTime();
        long diff = Math.abs(now - last);
        // 86,400,000 ms is 24 hours. The task-kill badge stays hidden until a day has passed since
        // the stored time, which onTaskKillClicked sets.
        if (diff < 86400000L) {
            View notifyTaskkillBadge = findViewById(R.id.ImageBadgeTaskkill);
            notifyTaskkillBadge.setVisibility(View.GONE);
        } else {
            View notifyTaskkillBadge = findViewById(R.id.ImageBadgeTaskkill);
            notifyTaskkillBadge.setVisibility(View.VISIBLE);
        }
    }

    private void setupInfoButtons() {
        View info = findViewById(R.id.LayoutInfo);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickEffect();
                Intent intent = new Intent(getApplicationContext(), WallpaperInfoActivity.class);
                startActivity(intent);
            }
        });

        View paint = findViewById(R.id.LayoutPaint);
        paint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playClickEffect();
                showFilterDialog();
            }
        });
        // Syncs the label and the seek bar visibility with the filter type stored from earlier
        // runs.
        updatePaintLabel();
    }

    private void updatePaintLabel() {
        int pt = AppPreferences.getInstance().getFilterType();
        TextView paintLabel = (TextView) findViewById(R.id.TextPaint);
        RelativeLayout layoutSeek = (RelativeLayout) findViewById(R.id.LayoutSeek);

        // Only the normal filter uses brightness, so the seek bar is visible only for type 0.
        if (pt == 0) {
            paintLabel.setText(R.string.filter_normal);
            layoutSeek.setVisibility(View.VISIBLE);
        } else if (pt == 1) {
            paintLabel.setText(R.string.filter_sepia);
            layoutSeek.setVisibility(View.GONE);
        } else if (pt == 2) {
            paintLabel.setText(R.string.filter_mono);
            layoutSeek.setVisibility(View.GONE);
        } else if (pt == 3) {
            paintLabel.setText(R.string.filter_nega);
            layoutSeek.setVisibility(View.GONE);
        }
    }

    private void openKisekae() {
        View notifyKisekaeBadge = findViewById(R.id.ImageBadgeWallpaperKisekae);
        // The badge set by a gacha hit is cleared when the user opens the kisekae screen. This
        // state lives only in the view, and nothing is stored.
        if (notifyKisekaeBadge.getVisibility() == View.VISIBLE) {
            notifyKisekaeBadge.setVisibility(View.GONE);
        }
        startKisekaeActivity();
    }

    private void startKisekaeActivity() {
        Intent intent = new Intent(getApplicationContext(), WallpaperKisekaeActivity.class);
        startActivity(intent);
    }

    private void onGachaClicked() {
        runGacha();
    }

    private void onTaskKillClicked() {
        View notifyTaskkillBadge = findViewById(R.id.ImageBadgeTaskkill);
        // The timestamp is written only when the badge was visible, so hiding it restarts the
        // 24-hour wait checked in setupMenuButtons.
        if (notifyTaskkillBadge.getVisibility() == View.VISIBLE) {
            notifyTaskkillBadge.setVisibility(View.GONE);
            AppPreferences.getInstance().setLastTaskkillTime(System.currentTimeMillis());
        }
        showTaskKillDialog();
    }

    private void refreshState() {
        // The picture is loaded before the stars are updated. Both run on every resume, so
        // updateStarCount's lastLaunchTime is really the last resume time.
        refreshMainImage();
        updateStarCount();
    }

    private void runGacha() {
        // The first press only shows an introduction dialog, clears the flag and spends no star.
        boolean firstGameGacha = AppPreferences.getInstance().isFirstGameGacha();
        if (firstGameGacha) {
            AppPreferences.getInstance().setFirstGameGacha(false);
            showFirstGachaDialog();
        } else {
            int gameGachaStar = AppPreferences.getInstance().getGameGachaStar();
            // Zero or fewer stars blocks the draw. Otherwise one star is spent and saved before
            // the animation starts, so leaving mid-draw does not refund it.
            if (gameGachaStar <= 0) {
                showNotEnoughStarDialog();
            } else {
                AppPreferences.getInstance().setGameGachaStar(gameGachaStar - 1);
                // The local copy is decremented as well, so the star display matches the saved
                // count.
                gameGachaStar--;
                updateStars(gameGachaStar);
                showGachaDialog();
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showGachaDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final View dialogView = inflater.inflate(R.layout.dialog_gacha, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(dialogView);
        // Not cancelable, so the dialog stays until the animation's onFinished callback closes it.
        dialog.setCancelable(false);
        dialog.show();

        GachaAnimImageView animView = (GachaAnimImageView) dialogView.findViewById(R.id.GachaAnimView);
        // The whole result is decided only when the animation finishes: the dialog closes, BGM
        // stops and unlockNext picks the result.
        animView.setOnListener(new GachaAnimImageView.GachaAnimListener() {
            @Override
            public void onFinished() {
                dialog.cancel();
                boolean soundEnabled = AppPreferences.getInstance().isSoundEnabled();
                // unlockNext is called exactly once per paid draw, inside this callback.
                WallpaperPool.UnlockResult unlockResult = WallpaperPool.getInstance().unlockNext();
                if (soundEnabled) {
                    EffectPlayer.getInstance().stopBgm(getApplicationContext());
                }

                // No wallpaper was unlocked, so the miss is shown through the rectangle ad dialog
                // with a randomly chosen result message.
                if (!unlockResult.unlocked) {
                    // 次の壁紙がない
                    if (soundEnabled) {
                        EffectPlayer.getInstance().playDuplicateSound(getApplicationContext());
                    }

                    // The index is used only to pick a message id from ResultMessages.messageIds.
                    int index = AppUtils.randomIndex(ResultMessages.messageIds.length, -1);
                    int messageId = ResultMessages.messageIds[index];
                    String message = getString(R.string.native_ad_message);
                    resultNotifier.showGachaDialog(WallpaperMainActivity.this, message, messageId);
                } else {
                    if (soundEnabled) {
                        EffectPlayer.getInstance().playUnlockSound(getApplicationContext());
                    }

                    // A hit shows the unlocked picture and turns on the kisekae badge, which
                    // openKisekae clears later.
                    showGachaHitDialog(unlockResult);
                    View imageBadge = findViewById(R.id.ImageBadgeWallpaperKisekae);
                    imageBadge.setVisibility(View.VISIBLE);
                }
            }
        });
        animView.start();

        // BGM starts after the animation and the callback are set up, and it is stopped in
        // onFinished under the same sound setting.
        if (AppPreferences.getInstance().isSoundEnabled()) {
            EffectPlayer.getInstance().startBgm();
        }
    }

    private void updateStarCount() {
        // Restores one star per 5 minutes (300,000 ms) since the previous resume, up to 4. The
        // remainder carries over in the recovery time so partial waits are not lost.
        long now = System.currentTimeMillis();
        int star = AppPreferences.getInstance().getGameGachaStar();

        // At the maximum no time is counted, the carried time is cleared, and only lastLaunchTime
        // moves on.
        if (star == 4) {
            // 最大値に達した後の次回起動時の初期化処理
            AppPreferences.getInstance().setRecoverTimeForStar(0L);
        } else {
            long lastLaunchTime = AppPreferences.getInstance().getLastLaunchTime();
            long recoverTime = AppPreferences.getInstance().getRecoverTimeForStar();
            // Math.abs treats a clock moved backwards as elapsed time rather than a negative gap.
            long diff = Math.abs(now - lastLaunchTime);
            long computingTime = diff + recoverTime;
            // Example: 1 star, 12 minutes elapsed (720,000 ms) and 100,000 ms carried give 820,000
            // ms. That restores 2 stars for a total of 3 and saves 220,000 ms.
            long recoverStar = computingTime / 300000L;
            star = star + (int) recoverStar;

            if (star >= 4) {
                star = 4;
                // 最大値に到達した場合は計算途中の時間を0クリア
                AppPreferences.getInstance().setRecoverTimeForStar(0L);
            } else {
                // 最大値に満たない場合は、計算途中の時間を保存しておく
                long remainTime = computingTime % 300000L;
                // The remainder is below 300,000 ms, so the next call needs only the rest of the
                // interval to earn a star.
                AppPreferences.getInstance().setRecoverTimeForStar(remainTime);
            }
            AppPreferences.getInstance().setGameGachaStar(star);
        }
        // Written even at the maximum, so time spent at 4 stars never counts toward later
        // recovery.
        AppPreferences.getInstance().setLastLaunchTime(now);
        updateStars(star);
    }

    /**
     * 最初のゲームガチャダイアログ表示
     */
    @SuppressLint("InflateParams")
    private void showFirstGachaDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_gacha_first, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(dialogView);
        // Not cancelable, so only the close button dismisses this dialog.
        dialog.setCancelable(false);
        dialog.show();
        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                playClickEffect();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        // This dialog keeps the default cancel behaviour, so a back press can also dismiss it.
        View dialogView = inflater.inflate(R.layout.dialog_not_enogh_star, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(dialogView);
        dialog.show();
        dialogView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                playClickEffect();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showTaskKillDialog() {
        // The run is allowed when the kill before the most recent one is over 10 minutes (600,000
        // ms) old, so at most two completed kills fit in any 10-minute window.
        long lastLastTaskkilledTime = AppPreferences.getInstance().getLastLastTaskkilledTime();
        long now = System.currentTimeMillis();
        long diff = Math.abs(now - lastLastTaskkilledTime);
        if (diff > 600000L) {
            final AsyncLoader.Callback callback = new AsyncLoader.Callback() {

                @Override
                public boolean doInBackground() {
                    List<String> exceptList = new ArrayList<String>();
                    Context context = getApplicationContext();
                    String packageName = context.getPackageName();
                    exceptList.add(packageName);
                    // Runs off the main thread and excludes this app's own package from the kill
                    // list. The result is written to killedCount, which the animation end reads
                    // about 3.5 s later.
                    killedCount = ProcessKiller.killProcesses(context, exceptList);
                    return false;
                }

                @Override
                public void onPostExecute() {
                }
            };
            // Reset before the background task starts, so a stale -1 from an earlier skipped run
            // cannot leak into this result.
            killedCount = 0;
            AsyncLoader.execute(callback);
        } else {
            // -1 tells the animation end to show the already-killed message and to leave both
            // stored timestamps unchanged.
            killedCount = -1;
        }

        final LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_taskkill, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setDialogView(dialogView);
        dialog.setCancelable(false);

        View spinner = dialogView.findViewById(R.id.ViewSpiner);
        View parent = (View) spinner.getParent();
        // The dialog has not been laid out yet, so its parent is measured by hand to give the
        // spinner a size for its rotation pivot.
        parent.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int pivotX = spinner.getMeasuredWidth() / 2;
        int pivotY = spinner.getMeasuredHeight() / 2;
        // 4680 degrees is 13 full turns around the spinner's centre.
        Animation animation = new RotateAnimation(0.0f, 4680.0f, pivotX, pivotY);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(0);
        // It runs 3,300 ms after a 200 ms offset, so the result appears about 3.5 s after the
        // dialog opens.
        animation.setDuration(4000L - 700L);
        animation.setStartOffset(200L);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.cancel();
                if (AppPreferences.getInstance().isSoundEnabled()) {
                    EffectPlayer.getInstance().playTaskKillSound();
                }

                int index = AppUtils.randomIndex(ResultMessages.messageIds.length, -1);
                int messageId = ResultMessages.messageIds[index];
                String msg;
                // A skipped run reports that tasks were already killed. The other messages depend
                // on the platform version and the kill count.
                if (killedCount == -1) {
                    msg = getString(R.string.aleady_task_killed);
                } else {
                    // From API 22 on, the generic end message is always shown; on older versions
                    // it is shown only when nothing was killed, and otherwise the count is
                    // formatted in.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        msg = getString(R.string.task_kill_end_for_m);
                    } else {
                        if (killedCount == 0) {
                            msg = getString(R.string.task_kill_end_for_m);
                        } else {
                            msg = String.format(getString(R.string.task_kill_end), killedCount);
                        }
                    }
                    long currentTime = System.currentTimeMillis();
                    long lastTaskkilledTime = AppPreferences.getInstance().getLastTaskkilledTime();
                    // The previous last time moves into the older slot before the current time is
                    // stored, which keeps the two timestamps read by the limit check.
                    AppPreferences.getInstance().setLastLastTaskkilledTime(lastTaskkilledTime);
                    AppPreferences.getInstance().setLastTaskkilledTime(currentTime);
                }

                // Every run, skipped or not, ends with the rectangle ad result dialog carrying the
                // chosen text and a random message id.
                resultNotifier.showTaskKillDialog(WallpaperMainActivity.this, msg, messageId);
            }
        });
        spinner.clearAnimation();
        spinner.startAnimation(animation);
        dialog.show();
    }

    private class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Ids other than the three registered in setupMenuButtons are ignored, and each branch
            // plays the click sound before acting.
            int id = view.getId();
            if (id == R.id.LayoutWallpaperKisekae) {
                playClickEffect();
                openKisekae();
            } else if (id == R.id.LayoutGacha) {
                playClickEffect();
                onGachaClicked();
            } else if (id == R.id.LayoutTaskkill) {
                playClickEffect();
                onTaskKillClicked();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, because views built
        // later take their style from it.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
        initViews();
        // Runs after initViews and before handleIntent, so resultNotifier and the ad views exist
        // before any dialog can need them.
        initAds();
        handleIntent(getIntent());

        AppInitializer.init(WallpaperMainActivity.this);
        // Hardware volume keys then adjust the media stream, which the effect sounds and BGM play
        // on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        clearMainImage();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with refreshMainImage in onResume, which loads the picture again.
        clearMainImage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the picture released in onPause and adds any stars recovered while the screen
        // was away.
        refreshState();

        // Any pending local push is cancelled each time the screen comes to the front.
        LocalPushNotifier.cancelLocalPush(getApplicationContext());
    }
}
