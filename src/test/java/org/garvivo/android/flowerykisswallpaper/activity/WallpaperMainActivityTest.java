/*
 * Exercises the main screen end to end under Robolectric: launch state, the colour filter dialog
 * and brightness seek bar, double tap into the picker, the live wallpaper chooser, gacha draws and
 * their results, star recovery, task kill and the upgrade launch. Each test seeds AppPreferences
 * and WallpaperPool first, then builds the activity through start(). start() keeps the
 * ActivityController, so a later pause and resume can replay the resume work on the same instance.
 * Gacha and task-kill results appear only after idleFor advances the main looper. The ad bar and
 * launch count depend on the config server, so they are polled with Waits.until.
 */
package org.garvivo.android.flowerykisswallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.ConfigServerRule;
import org.garvivo.android.flowerykisswallpaper.EffectSounds;
import org.garvivo.android.flowerykisswallpaper.LiveWallpaperService;
import org.garvivo.android.flowerykisswallpaper.R;
import org.garvivo.android.flowerykisswallpaper.ResultMessages;
import org.garvivo.android.flowerykisswallpaper.Waits;
import org.garvivo.android.flowerykisswallpaper.WallpaperApplication;
import org.garvivo.android.flowerykisswallpaper.WallpaperPool;
import org.garvivo.android.flowerykisswallpaper.view.GachaAnimImageView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperMainActivityTest {
    /**
     * Gives each test its own config server, which the activity's ad and launch-count requests go
     * to.
     */
    @Rule
    public ConfigServerRule server = new ConfigServerRule();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * prefs is the same AppPreferences the activity reads, so values set before start() shape its
     * launch state.
     */
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Kept so a test can drive later lifecycle steps, such as pause().resume(), on the same
     * activity instance.
     */
    private ActivityController<WallpaperMainActivity> controller;
    private WallpaperMainActivity main;

    /**
     * Builds the activity from an explicit intent carrying the given action, then runs setup(),
     * which creates, starts and resumes it and makes it visible. Tests pass ACTION_MAIN or the
     * upgrade action.
     */
    private void start(String action) {
        Intent intent = new Intent(action).setClass(app, WallpaperMainActivity.class);
        controller = Robolectric.buildActivity(WallpaperMainActivity.class, intent).setup();
        main = controller.get();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * Counts the visible star icons out of four. Tests expect this count to match the gacha stars
     * stored in prefs.
     */
    private int shownStars() {
        int stars = 0;
        for (int id : new int[] {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4}) {
            stars += main.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return stars;
    }

    /**
     * Reads the drawable's source resource id from Robolectric's shadow, so assertions can name
     * the expected drawable.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The color filter applied to the main picture, as a 4x5 matrix. */
    private float[] mainMatrix() {
        // Copies the ImageMain filter's matrix into a fresh ColorMatrix. The cast throws if the
        // picture's filter is not a ColorMatrixColorFilter.
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) main.findViewById(R.id.ImageMain)).getColorFilter())
                .getColorMatrix(matrix);
        return matrix.getArray();
    }

    @Test
    public void appStartShowsTheMainScreen() throws Exception {
        assertTrue(app instanceof WallpaperApplication);
        // Three days is 259,200,000 ms. The next alarm must fall within a minute of now plus that,
        // and it is already scheduled before start() builds any activity.
        long threeDays = 3L * 24 * 60 * 60 * 1000;
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long alarmAt = shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs();
        assertTrue(Math.abs(System.currentTimeMillis() + threeDays - alarmAt) < 60000L);

        start(Intent.ACTION_MAIN);
        ImageView picture = main.findViewById(R.id.ImageMain);
        assertEquals(R.drawable.livewall_001, resourceOf(picture));
        assertNotNull(picture.getColorFilter());
        // First-start defaults: filter type 0 labelled Normal, brightness progress 100 labelled
        // ±0, all four stars, the task-kill badge shown, and the picker badge hidden because
        // nothing is new.
        assertEquals("Normal", ((TextView) main.findViewById(R.id.TextPaint)).getText().toString());
        assertEquals("±0", ((TextView) main.findViewById(R.id.TextFilter)).getText().toString());
        assertEquals(4, shownStars());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageBadgeTaskkill).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ImageBadgeWallpaperKisekae).getVisibility());
        // The config server has nothing: the default weights still fill the ad bar, and the
        // house ad shows its built-in link.
        final ViewGroup adBar = main.findViewById(R.id.LayoutAd);
        final TextView houseAd = main.findViewById(R.id.TextAd);
        assertTrue(Waits.until(() -> adBar.getChildCount() == 1 && houseAd.getText().length() > 0));
        assertEquals("Pesoguin Facebook", houseAd.getText().toString());
        // The launch count is stored asynchronously, so it is polled as well; this first launch
        // makes it 1.
        assertTrue(Waits.until(() -> prefs.getInt("pref_peron_launch_count", 0) == 1));
    }

    @Test
    public void filterDialogStoresAndReappliesTheChoice() {
        start(Intent.ACTION_MAIN);
        click(R.id.LayoutPaint);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking Sepia closes the dialog and stores filter type 1. It also relabels the button
        // and hides the brightness row, which only the Normal filter shows.
        dialog.findViewById(R.id.LayoutSepia).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, prefs.getFilterType());
        assertEquals("Sepia", ((TextView) main.findViewById(R.id.TextPaint)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.LayoutSeek).getVisibility());
        // Entry 0 is the red-from-red factor. Sepia sets it to 0.9, and the comparison allows no
        // tolerance.
        assertEquals(0.9f, mainMatrix()[0], 0f);

        click(R.id.LayoutPaint);
        ShadowDialog.getLatestDialog().findViewById(R.id.LayoutNormal).performClick();
        assertEquals(0, prefs.getFilterType());
        assertEquals(View.VISIBLE, main.findViewById(R.id.LayoutSeek).getVisibility());
        SeekBar seek = main.findViewById(R.id.SeekFilter);
        TextView label = main.findViewById(R.id.TextFilter);
        // The label is the progress minus 100 with a sign: 130 gives +30 and 75 gives -25. The raw
        // progress is what gets stored as brightness.
        seek.setProgress(130);
        assertEquals("+30", label.getText().toString());
        seek.setProgress(75);
        assertEquals("-25", label.getText().toString());
        assertEquals(75, prefs.getBrightness());

        // Resuming reapplies the stored filter. Entry 4, the red row's offset, becomes 75 - 100 =
        // -25, while the picture stays livewall_001.
        controller.pause().resume();
        assertEquals(R.drawable.livewall_001, resourceOf((ImageView) main.findViewById(R.id.ImageMain)));
        assertEquals(-25f, mainMatrix()[4], 0f);
    }

    @Test
    public void filterMatricesTurnColoursAsNamed() {
        // Each matrix is applied to the colour (200, 100, 0, 255). Type 1 must give (180, 70, 0),
        // type 2 a single 118 on all three channels, and type 3 (55, 155, 255).
        int[][] expected = {
                // filter type, then red, green, blue out of (200, 100, 0, 255)
                {1, 180, 70, 0}, {2, 118, 118, 118}, {3, 55, 155, 255}};
        for (int[] row : expected) {
            prefs.setFilterType(row[0]);
            ColorMatrix matrix = new ColorMatrix();
            // createColorFilter is static and reads the filter type and brightness set on prefs
            // just above, so no activity is needed here.
            WallpaperMainActivity.createColorFilter().getColorMatrix(matrix);
            float[] m = matrix.getArray();
            for (int channel = 0; channel < 3; channel++) {
                // Applies one row of the 4x5 matrix. The blue column is left out because the input
                // blue is 0, and index 4 of each row is its constant offset.
                float value = m[channel * 5] * 200 + m[channel * 5 + 1] * 100 + m[channel * 5 + 3] * 255
                        + m[channel * 5 + 4];
                assertEquals("type " + row[0], row[channel + 1], Math.round(value));
            }
        }
        // Under the Normal filter, brightness 130 appears as offset +30 at index 14, which is the
        // blue row's offset.
        prefs.setFilterType(0);
        prefs.setBrightness(130);
        ColorMatrix matrix = new ColorMatrix();
        WallpaperMainActivity.createColorFilter().getColorMatrix(matrix);
        assertEquals(30f, matrix.getArray()[14], 0f);
    }

    @Test
    public void doubleTapOnThePictureOpensKisekae() throws InterruptedException {
        start(Intent.ACTION_MAIN);
        click(R.id.ImageMain);
        // After a 250 ms gap the next tap counts as a new first tap. The picker therefore opens
        // only on the third tap, which follows the second at once.
        Thread.sleep(250);
        click(R.id.ImageMain);
        assertNull(shadowOf(main).getNextStartedActivity());
        click(R.id.ImageMain);
        assertEquals(WallpaperKisekaeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setWallpaperOpensTheLiveWallpaperChooserOnOwnService() {
        start(Intent.ACTION_MAIN);
        click(R.id.ImageSetWallpaper);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser is asked to preselect this app's LiveWallpaperService through the live
        // wallpaper component extra.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void firstGachaIsFreeAndLaterOnesNeedAStar() {
        start(Intent.ACTION_MAIN);
        // The first gacha is free. It opens an intro dialog without a GachaAnimView and keeps all
        // four stars.
        click(R.id.LayoutGacha);
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        assertNull(intro.findViewById(R.id.GachaAnimView));
        assertEquals(4, prefs.getGameGachaStar());
        intro.findViewById(R.id.ButtonClose).performClick();

        // With no stars left, a different dialog opens instead of a draw.
        prefs.setGameGachaStar(0);
        click(R.id.LayoutGacha);
        Dialog notEnough = ShadowDialog.getLatestDialog();
        assertTrue(notEnough != intro && notEnough.isShowing());
        assertNull(notEnough.findViewById(R.id.GachaAnimView));
    }

    @Test
    public void gachaHitUnlocksShowsAndBadges() {
        prefs.setFirstGameGacha(false);
        // Slots 0 to 46 are unlocked, leaving slot 47 as the only one a hit can give.
        for (int i = 0; i < 47; i++) {
            WallpaperPool.getInstance().setWallpaperEnabled(i, true);
        }
        // The eleventh miss in a row unlocks, so slot 47 comes whatever the draw.
        prefs.setContinuouslyLose(10);
        start(Intent.ACTION_MAIN);
        click(R.id.LayoutGacha);
        // A paid draw costs one star, taking 4 to 3, and opens the dialog holding the animation
        // view.
        assertEquals(3, prefs.getGameGachaStar());
        assertEquals(3, shownStars());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.GachaAnimView) instanceof GachaAnimImageView);

        // Three seconds of looper time let the animation finish, and the result dialog then
        // replaces it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog hit = ShadowDialog.getLatestDialog();
        // Slot 47 shows as livewall_048 because drawable names count from 1 and slot indices from
        // 0. The unlock sound plays, and the picker badge appears for the newly unlocked slot.
        assertEquals(R.drawable.livewall_048, resourceOf((ImageView) hit.findViewById(R.id.ImageMain)));
        assertTrue(WallpaperPool.getInstance().isWallpaperEnabled(47));
        assertTrue(EffectSounds.played(R.raw.se_unlock));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ImageBadgeWallpaperKisekae).getVisibility());
        hit.findViewById(R.id.ButtonClose).performClick();
        assertFalse(hit.isShowing());
    }

    @Test
    public void gachaMissShowsTheResultWithAMessageIcon() {
        prefs.setFirstGameGacha(false);
        // With all 48 slots unlocked, every draw is a miss.
        for (int i = 0; i < 48; i++) {
            WallpaperPool.getInstance().setWallpaperEnabled(i, true);
        }
        start(Intent.ACTION_MAIN);
        click(R.id.LayoutGacha);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.native_ad_message),
                ((TextView) result.findViewById(R.id.TextMessage)).getText().toString());
        // The icon may be any entry of ResultMessages.messageIds, so the test accepts whichever
        // one was picked.
        int icon = resourceOf((ImageView) result.findViewById(R.id.ImageIcon));
        assertTrue(Arrays.stream(ResultMessages.messageIds).anyMatch(id -> id == icon));
        assertTrue(EffectSounds.played(R.raw.se_duplicate));
        // A miss adds one to the run of misses; the hit test above starts that run at ten.
        assertEquals(1, prefs.getContinuouslyLose());
    }

    @Test
    public void starsComeBackOnePerFiveMinutesUpToFour() {
        long now = System.currentTimeMillis();
        prefs.setGameGachaStar(1);
        // 700,000 ms since the last launch plus 100,000 ms already banked makes 800,000 ms. At
        // 300,000 ms per star that is two stars, so 1 becomes 3.
        prefs.setLastLaunchTime(now - 700000L);
        prefs.setRecoverTimeForStar(100000L);
        start(Intent.ACTION_MAIN);
        assertEquals(3, shownStars());
        // 800000 ms make two stars with 200000 ms left over (plus the time the test took).
        long left = prefs.getRecoverTimeForStar();
        assertTrue(left >= 200000L && left < 210000L);

        // The banked 200,000 ms plus another 300,000 ms earns one star, reaching four. At that cap
        // the banked time is reset to 0.
        prefs.setLastLaunchTime(System.currentTimeMillis() - 300000L);
        controller.pause().resume();
        assertEquals(4, shownStars());
        assertEquals(4, prefs.getGameGachaStar());
        assertEquals(0L, prefs.getRecoverTimeForStar());
    }

    @Test
    public void taskKillKillsOtherAppsAndShowsTheResult() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow reports two running processes: this app's and one other package's.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()}),
                new ActivityManager.RunningAppProcessInfo("com.other", 2, new String[] {"com.other"})));
        start(Intent.ACTION_MAIN);
        click(R.id.LayoutTaskkill);
        // The tap hides the task-kill badge and shows a spinner dialog. The kill and its result
        // follow only after 4 s of looper time.
        assertEquals(View.GONE, main.findViewById(R.id.ImageBadgeTaskkill).getVisibility());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ViewSpiner));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // getBackgroundPackage returns the last package passed to killBackgroundProcesses, so this
        // shows the other app was killed last.
        assertEquals("com.other", shadowOf(am).getBackgroundPackage());
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.task_kill_end_for_m),
                ((TextView) result.findViewById(R.id.TextMessage)).getText().toString());
        // The kill time is recorded; the ten-minute check in the next test reads it.
        assertTrue(prefs.getLastTaskkilledTime() > 0);
    }

    @Test
    public void taskKillWithinTenMinutesOfTheKillBeforeLastSaysAlreadyKilled() {
        start(Intent.ACTION_MAIN);
        // These are set after start() and before the tap, so the tap sees them. The kill before
        // last, one minute ago, falls inside ten minutes.
        prefs.setLastLastTaskkilledTime(System.currentTimeMillis() - 60000L);
        prefs.setLastTaskkilledTime(12345L);
        click(R.id.LayoutTaskkill);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(main.getString(R.string.aleady_task_killed), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.TextMessage)).getText().toString());
        // The already-killed path leaves the last kill time as it was.
        assertEquals(12345L, prefs.getLastTaskkilledTime());
    }

    @Test
    public void upgradeLaunchShowsTheUpgradeDialogUntilClosed() {
        // A non-MAIN action marks a launch from the upgrade notification. The dialog appears
        // during setup, and an Analytics log line records where the launch came from.
        start("action_upgrade_notify");
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.endsWith("from_launch/upgrade_notification")));
        upgrade.findViewById(R.id.ButtonClose).performClick();
        assertFalse(upgrade.isShowing());
    }
}
