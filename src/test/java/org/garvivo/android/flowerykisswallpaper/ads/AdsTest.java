/*
 * Tests the main screen's banner, rectangle, house and promo ads against the config server rule.
 * The rule serves files put under host paths and answers 404 once a file is deleted. start()
 * builds WallpaperMainActivity and waits for its config tasks, the house ad text and the launch
 * count. Tests first write AppPreferences keys directly to decide whether cached weights, setting
 * and promo lines are reused or refetched. They also switch the default locale, which changes both
 * the weight pair used and the text field shown. Reflection reaches the ADG listener so failure
 * and native-ad callbacks can be driven directly.
 */
package org.garvivo.android.flowerykisswallpaper.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGListener;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.ConfigServerRule;
import org.garvivo.android.flowerykisswallpaper.R;
import org.garvivo.android.flowerykisswallpaper.Waits;
import org.garvivo.android.flowerykisswallpaper.WallpaperPool;
import org.garvivo.android.flowerykisswallpaper.activity.WallpaperMainActivity;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The banner, rectangle, house and promo ads against the config-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Server paths for the banner weights, the rectangle weights, the house ad setting line, its
     * banner image and the promo line.
     */
    private static final String NORMAL = "config.example/lite/normal/general.txt";
    private static final String RECT = "config.example/lite/rectangle/general.txt";
    private static final String SETTING = "app-host.example/lite/battery_popup/setting.txt";
    private static final String BANNER = "app-host.example/lite/battery_popup/banner.png";
    private static final String PROMO = "config.example/lite/notification_ad/flowerykisswallpaper.txt";
    /**
     * Preference keys the ad code uses for fetch times and cached lines. Tests write them directly
     * to age or replace what is stored.
     */
    private static final String H12 = "pref_key_last_interstitial_time";
    private static final String STR = "pref_key_interstitial_str";
    private static final String GOT = "pref_peron_get_time";
    private static final String PERON = "pref_peron";
    /**
     * One hour in ms. Ages are written as now() minus multiples of it, with an extra minute where
     * a limit's boundary matters.
     */
    private static final long HOUR = 3600_000L;

    @Rule
    public ConfigServerRule server = new ConfigServerRule();

    /**
     * Captured when the test instance is made. Some tests switch the JVM-wide default to Japan,
     * and that change would otherwise carry into later tests.
     */
    private final Locale locale = Locale.getDefault();
    private final AppPreferences p = AppPreferences.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Serves the sample banner from the stubs folder under BANNER. The returned File is what a
     * test deletes to make that path fail.
     */
    private File serveSampleBanner() throws Exception {
        return server.put(BANNER, Files.readAllBytes(new File("stubs/configserver/files", BANNER).toPath()));
    }

    /** Starts Main and waits for its ad loads (from launch 4 on, promo tests wait for the promo). */
    @SuppressWarnings("deprecation")
    private Activity start() throws Exception {
        // Read before the launch so the wait can require a rise of exactly one. From the fourth
        // launch on, the count is not awaited.
        int count = p.getInt("pref_peron_launch_count", 0);
        Activity main = Robolectric.buildActivity(WallpaperMainActivity.class).setup().get();
        // flushed is set by an empty AsyncTask's onPostExecute. That runs only after tasks queued
        // earlier on the serial executor, so it marks the app's config tasks as done.
        AtomicBoolean flushed = new AtomicBoolean();
        // Queued behind the app's config tasks on AsyncTask's serial executor.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }

            protected void onPostExecute(Void v) {
                flushed.set(true);
            }
        }.execute();
        assertTrue(Waits.until(() -> flushed.get() && text(main, R.id.TextAd).length() > 0
                && (count >= 3 || p.getInt("pref_peron_launch_count", 0) == count + 1)));
        return main;
    }

    /**
     * Finds a TextView by id in a View, Dialog or Activity; any other type fails the Activity
     * cast.
     */
    private static String text(Object in, int id) {
        View v = in instanceof View ? ((View) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Child 0 of the ad bar is the banner that start() produced; later loadAd calls append after
     * it.
     */
    private static View ad(Activity main) {
        return ((ViewGroup) main.findViewById(R.id.LayoutAd)).getChildAt(0);
    }

    /**
     * Returns null while the dialog's ad container has no child.
     */
    private static View rectangle(Dialog d) {
        return ((ViewGroup) d.findViewById(R.id.ad_container)).getChildAt(0);
    }

    /**
     * Returns the data URI of the activity that the tap started, as recorded by the application's
     * shadow.
     */
    private String tapOpens(Activity main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Within a minute of now, enough slack for a fetch time stored during the test.
     */
    private static boolean recent(long t) {
        return Math.abs(now() - t) < 60_000;
    }

    /**
     * Idles the main looper 30 times with 10 ms sleeps, about 300 ms, so results posted from
     * background threads are handled before the next assertion.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A paid gacha with every wallpaper unlocked: the miss shows RectangleAds' gacha dialog. */
    private Dialog gachaMiss(Activity main) {
        p.setFirstGameGacha(false);
        for (int i = 0; i < 48; i++) {
            WallpaperPool.getInstance().setWallpaperEnabled(i, true);
        }
        main.findViewById(R.id.LayoutGacha).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return ShadowDialog.getLatestDialog();
    }

    /** gachaMiss once the dialog's house ad has been fetched. */
    private Dialog gachaMissWithHouseAd(Activity main) throws Exception {
        Dialog d = gachaMiss(main);
        assertTrue(Waits.until(() -> text(d, R.id.TextRecommend).length() > 0));
        return d;
    }

    @Test
    public void bannerAdPicksNetworkFromWeightsFetchedAtMostEvery3h() throws Exception {
        // Weights come in pairs, ADG then AdMob, and under en-US the second pair applies. Here
        // that pair is 0:100, which leaves only AdMob's AdView.
        server.put(NORMAL, "100,0,0,100");
        assertTrue(ad(start()) instanceof AdView); // en-US: the second pair
        assertEquals("100,0,0,100", p.getString("pref_normal_sdk", null));
        assertTrue(recent(p.getLong("pref_normal_lasttime", 0)));
        server.put(NORMAL, "0,100,0,100"); // not fetched again within 3 h
        // Under Japan the first pair of the stored weights, 100:0, applies, so ADG shows without a
        // new fetch.
        Locale.setDefault(Locale.JAPAN);
        assertTrue(ad(start()) instanceof ADG);
    }

    @Test
    public void bannerWeightsFailedFetchUnparsableWeightAndWrongFieldCount() throws Exception {
        // Three hours and one minute old, just past the refetch limit.
        long old = now() - 3 * HOUR - 60_000;
        p.putLong("pref_normal_lasttime", old);
        p.putString("pref_normal_sdk", "100,0,100,0");
        assertTrue(ad(start()) instanceof ADG); // 404: old weights kept, time not moved
        assertEquals(old, p.getLong("pref_normal_lasttime", 0));
        server.put(NORMAL, "100,0,x,0");
        Activity main = start(); // retried; "x" weighs 0, and 0:0 picks AdMob
        assertTrue(ad(main) instanceof AdView);
        assertEquals("100,0,x,0", p.getString("pref_normal_sdk", null));
        // With only three fields the stored weights are not used as pairs, and the two networks
        // are picked about evenly. Each of the 40 direct loads appends one banner at child i.
        p.putString("pref_normal_sdk", "100,0,100"); // three fields: even split
        ViewGroup bar = main.findViewById(R.id.LayoutAd);
        int adg = 0;
        for (int i = 1; i <= 40; i++) {
            new BannerAds(main).loadAd();
            adg += bar.getChildAt(i) instanceof ADG ? 1 : 0;
        }
        // All 40 picks landing on one network has a chance of 2 × 0.5^40, so both networks are
        // expected to appear.
        assertTrue(adg > 0 && adg < 40);
    }

    @Test
    public void rectangleAdFillsGachaMissDialogs() throws Exception {
        // Under en-US the second pair, 100:0, picks ADG for the rectangle, and the setting line
        // supplies the dialog's house ad text.
        server.put(RECT, "0,100,100,0");
        server.put(SETTING, "app,ja,Cat Battery,org.example.cat,http://app-host.example/x.png");
        Activity main = start();
        assertEquals("0,100,100,0", p.getString("pref_rectangle_sdk", null));
        assertTrue(recent(p.getLong("pref_rectangle_lasttime", 0)));
        Dialog d = gachaMissWithHouseAd(main);
        View ad = rectangle(d);
        assertTrue(ad instanceof ADG);
        assertEquals(main.getString(R.string.native_ad_message), text(d, R.id.TextMessage));
        // Under en-US the dialog shows the setting line's third field.
        assertEquals("Cat Battery", text(d, R.id.TextRecommend));
        d.findViewById(R.id.ButtonClose).performClick();
        assertFalse(d.isShowing());
        View next = rectangle(gachaMissWithHouseAd(main));
        // A new ADG instance in the next miss dialog shows that closing the dialog loaded a fresh
        // rectangle ad.
        assertTrue(next instanceof ADG && next != ad); // closing loaded a fresh one
    }

    @Test
    public void gachaMissWhileTheWeightsFetchIsUnansweredShowsTheResultWithoutAnAd() throws Exception {
        // Connections wait unanswered in this socket's backlog until it closes.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Points http.proxyPort at the silent socket so the weights request gets no answer
            // while the miss dialog opens. The dialog must still show its message, with an empty
            // ad container.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Activity main = Robolectric.buildActivity(WallpaperMainActivity.class).setup().get();
            Dialog d = gachaMiss(main);
            assertTrue(d.isShowing());
            assertEquals(main.getString(R.string.native_ad_message), text(d, R.id.TextMessage));
            assertNull(rectangle(d));
        }
        // Closing the socket ends the waiting request, and settle lets its failure handling run
        // before the next test.
        settle();
    }

    @Test
    public void adgRetriesExceptLimitOrConnectionAndLaysOutNativeAds() throws Exception {
        // Two hours old, so the stored weights decide rather than the served ones; under en-US the
        // pair 100:0 gives ADG.
        p.putLong("pref_rectangle_lasttime", now() - 2 * HOUR); // within 3 h: not fetched
        p.putString("pref_rectangle_sdk", "100,0,100,0");
        server.put(RECT, "0,100,0,100");
        ADG adg = (ADG) rectangle(gachaMissWithHouseAd(start()));
        // The listener and the request count are private fields of ADG, so ReflectionHelpers reads
        // them to drive the callbacks directly.
        ADGListener listener = ReflectionHelpers.getField(adg, "adListener");
        int before = requests(adg);
        // EXCEED_LIMIT and NEED_CONNECTION leave the request count unchanged, while NO_AD makes
        // exactly one more request.
        listener.onFailedToReceiveAd(ADGErrorCode.EXCEED_LIMIT);
        listener.onFailedToReceiveAd(ADGErrorCode.NEED_CONNECTION);
        assertEquals(before, requests(adg));
        listener.onFailedToReceiveAd(ADGErrorCode.NO_AD);
        assertEquals(before + 1, requests(adg));

        // Titles keep 14 characters and bodies 29; longer text is cut to that length and ends in
        // three dots. So the 15-character title and 30-character body are trimmed, while those at
        // the exact limit stay whole.
        String body29 = "abcdefghijklmnopqrstuvwxyz123";
        listener.onReceiveAd(new NativeAd("Fourteen chars", body29, null, "Install", null, null));
        listener.onReceiveAd(new NativeAd("Fifteen chars!!", body29 + "4", null, "Get", null, null));
        // Each received native ad adds one laid-out child to the ADG view.
        assertEquals(2, adg.getChildCount());
        assertEquals("Fourteen chars|" + body29 + "|Install", laidOut(adg.getChildAt(0)));
        assertEquals("Fifteen chars!...|" + body29 + "4...|Get", laidOut(adg.getChildAt(1)));
    }

    /**
     * Joins the title, body and button text with bars so one assertion checks the whole layout.
     */
    private static String laidOut(View v) {
        return text(v, R.id.native_title) + "|" + text(v, R.id.native_ad_body) + "|"
                + text(v, R.id.native_action_btn);
    }

    private static int requests(ADG adg) {
        return ReflectionHelpers.getField(adg, "requestCount");
    }

    /**
     * The image counts as a shown banner when its drawable came from anything other than the
     * default charging icon resource.
     */
    private static boolean bannerShown(Activity main) {
        ImageView image = main.findViewById(R.id.ImageAd);
        return shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.img_icon_charging_default;
    }

    @Test
    public void houseAdLinksToStoreAndCachesItsBanner() throws Exception {
        // The setting line holds a type, the name shown under Japan, the name shown otherwise, a
        // package and an image URL. Type app opens the store page for that package.
        File banner = serveSampleBanner();
        server.put(SETTING, "app,ねこバッテリー,Cat Battery,org.example.cat,http://" + BANNER);
        Activity main = start();
        assertEquals("Cat Battery", text(main, R.id.TextAd));
        assertTrue(bannerShown(main));
        // The downloaded banner is cached under files/interstitial by its file name.
        assertTrue(new File(app.getFilesDir(), "interstitial/banner.png").length() > 0);
        assertEquals("market://details?id=org.example.cat&referrer=batterycharge", tapOpens(main, R.id.TextAd));
        banner.delete(); // later launches read the cached file
        // Under Japan the second field is shown, and the banner still appears from the cache after
        // its server copy was deleted.
        Locale.setDefault(Locale.JAPAN);
        main = start();
        assertEquals("ねこバッテリー", text(main, R.id.TextAd));
        assertTrue(bannerShown(main));
    }

    @Test
    public void houseAdSettingKept12hThenRefetchedFailedFetchAndWrongFieldCount() throws Exception {
        // Eleven hours old, under the 12 h limit, so the stored url line is used and the served
        // one ignored. Its image exists only in the local cache.
        p.putLong(H12, now() - 11 * HOUR);
        p.putString(STR, "url,ja,Our site,http://example.org/page,http://app-host.example/mine.png");
        File cache = new File(app.getFilesDir(), "interstitial/mine.png");
        cache.getParentFile().mkdirs();
        Files.copy(serveSampleBanner().toPath(), cache.toPath()); // only in the cache
        server.put(SETTING, "app,ja,Other,org.example.other,http://" + BANNER);
        Activity main = start();
        assertEquals("Our site", text(main, R.id.TextAd));
        assertTrue(bannerShown(main));
        // Type url opens the fourth field itself.
        assertEquals("http://example.org/page", tapOpens(main, R.id.TextAd));

        // Just past 12 h, the setting is refetched and its fetch time renewed. Type line turns the
        // fourth field into a shop detail URI.
        p.putLong(H12, now() - 12 * HOUR - 60_000);
        File setting = server.put(SETTING, "line,ja,Stickers,12345,http://app-host.example/none.png");
        main = start();
        assertEquals("Stickers", text(main, R.id.TextAd));
        assertTrue(recent(p.getLong(H12, 0)));
        assertEquals("line://shop/detail/12345", tapOpens(main, R.id.TextAd));

        // Thirteen hours old, and the served file is deleted just below, so the refetch fails.
        long old = now() - 13 * HOUR;
        p.putLong(H12, old);
        String four = "app,ja,Four fields,org.example.x";
        p.putString(STR, four);
        setting.delete();
        main = start(); // the failed fetch keeps time and line, and four fields give the default
        assertEquals(old, p.getLong(H12, 0));
        assertEquals(four, p.getString(STR, null));
        // A stored line without its fifth field is not used, so the built-in house ad and its link
        // are shown.
        assertEquals("Pesoguin Facebook", text(main, R.id.TextAd));
        assertEquals("http://www.facebook.com/pages/example-page/000000000000000", tapOpens(main, R.id.TextAd));
    }

    /**
     * Returns the message of the latest AlertDialog, or null if none was shown.
     */
    private static String promo() {
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        return shown == null ? null : shadowOf(shown).getMessage().toString();
    }

    @Test
    public void promoAfterThreeLaunchesShowsOnceAndOpensStore() throws Exception {
        // Promo fields are split by ###: an id, a package, two x fields and two message fields,
        // the sixth of which is shown under en-US. The install referrer feeds the store link.
        server.put(PROMO, "7###org.example.app###x###x###ぜひ###Try Example?");
        p.setInstallReferrer("spring");
        for (int i = 0; i < 3; i++) {
            start(); // only counted
        }
        assertNull(promo());
        // No promo fetch time is stored during the first three launches.
        assertEquals(0, p.getLong(GOT, 0));
        // The fourth launch fetches the line, shows its message and records its id, 7.
        start();
        assertTrue(Waits.until(() -> "Try Example?".equals(promo())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(7, p.getInt("pref_peroned_id", 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the button answers through a posted message
        // The store link's referrer is the stored install referrer with peron_ in front.
        assertEquals("market://details?id=org.example.app&referrer=peron_spring",
                shadowOf(app).getNextStartedActivity().getDataString());
        // A later launch does not show the same promo again, so the latest dialog is still the old
        // one.
        start();
        settle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void promoWrongFieldCountInstalledPackageAndDayWindow() throws Exception {
        // Preset to 3, so this start counts as the fourth launch and fetches the promo.
        p.putInt("pref_peron_launch_count", 3);
        String seven = "8###org.example.app###x###x###ja###Seven###fields";
        server.put(PROMO, seven);
        start();
        // A seven-field line is still stored under PERON.
        assertTrue(Waits.until(() -> seven.equals(p.getString(PERON, ""))));
        p.putLong(GOT, now() - 25 * HOUR); // over a day: fetched again
        // Same id 8, now for a package that the shadow package manager reports as installed.
        File promo = server.put(PROMO, "8###org.example.app###x###x###ja###Installed");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        start();
        assertTrue(Waits.until(() -> p.getInt("pref_peroned_id", 0) == 8)); // consumed all the same
        settle();
        // No dialog appears for a promo whose package is installed.
        assertNull(promo());

        long dayAgo = now() - 23 * HOUR; // within a day: the stored line, no fetch
        p.putLong(GOT, dayAgo);
        p.putString(PERON, "9###org.example.other###x###x###ja###Stored promo");
        promo.delete();
        start();
        assertTrue(Waits.until(() -> "Stored promo".equals(promo())));
        // The fetch time stays as it was because nothing was fetched.
        assertEquals(dayAgo, p.getLong(GOT, 0));
    }
}
