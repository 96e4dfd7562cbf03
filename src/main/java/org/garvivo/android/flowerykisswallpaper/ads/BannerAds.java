/*
 * Shows one banner ad in the activity's LayoutAd container, choosing ADG or AdMob at random with
 * weights kept in preferences. loadAd checks when the weights were last fetched. If more than
 * three hours have passed, it runs ConfigTask, which downloads the weight string on a background
 * thread, stores it with the fetch time, and then calls loadByChoice on the UI thread; otherwise
 * loadByChoice runs at once. loadByChoice reads four comma-separated weights, uses the first pair
 * for a Japan locale and the second pair otherwise, and calls showAdg or showAdMob.
 */
package org.garvivo.android.flowerykisswallpaper.ads;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.socdm.d.adgeneration.ADG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.R;

/**
 * バナー広告
 */
public class BannerAds
{
    private Activity activity;
    private int layoutId;

    /**
     * Type codes returned by pickSdk; currentType keeps the last choice and starts as ADG until
     * loadByChoice sets it.
     */
    private final int typeAdg = 1;
    private final int typeAdMob = 2;
    private int currentType = typeAdg;

    /**
     * コンストラクタ
     * @param activity
     */
    public BannerAds(Activity activity)
    {
        this.activity = activity;
        layoutId = R.id.LayoutAd;
    }

    /**
     * Integer.parseInt throws on null, empty, non-numeric or out-of-range text, so each of those
     * yields defaultValue.
     */
    private static int parseIntOrDefault(String value, int defaultValue)
    {
        try {
            return Integer.parseInt(value);
        }
        catch(Exception e) {
            return defaultValue;
        }
    }

    /**
     * The two strings are relative weights: r is drawn from 0 to val1+val2-1, and ADG wins when r
     * < val1. With "30" and "70", r falls in 0..99, so ADG is chosen about 30% of the time. With
     * "100" and "0", ADG is always chosen. If both weights are 0 or unparsable, r is 0, the test 0
     * < 0 fails, and AdMob is chosen.
     */
    private int pickSdk(String str1, String str2)
    {
        int val1 = parseIntOrDefault(str1, 0);
        int val2 = parseIntOrDefault(str2, 0);
        int r = (int)(Math.random() * (val1 + val2));
        return r < val1 ? typeAdg: typeAdMob;
    }

    /**
     * The stored string must have exactly four fields: ADG and AdMob weights for Japan, then the
     * same pair for other locales. Any other field count falls back to an even split. Only a
     * default locale exactly equal to ja_JP counts as Japan, so plain "ja" without a country uses
     * the second pair.
     */
    private int chooseSdkForLocale()
    {
        String sdk = AppPreferences.getInstance().getString("pref_normal_sdk", "50,50,50,50");
        String[] values = TextUtils.split(sdk, ",");
        if(values != null && values.length == 4) {
            if (Locale.JAPAN.equals(Locale.getDefault())) {
                return pickSdk(values[0], values[1]);
            } else {
                return pickSdk(values[2], values[3]);
            }
        }
        return pickSdk("50", "50");
    }

    private void loadByChoice()
    {
        // A fresh random draw is made on each call, so successive loads can switch SDKs.
        currentType = chooseSdkForLocale();
        if(currentType == typeAdg) {
            showAdg();
        }
        else if(currentType == typeAdMob) {
            showAdMob();
        }
    }

    /**
     * 広告を表示
     */
    public void loadAd()
    {
        // The timestamp is written only by ConfigTask after a successful read, so the default 0
        // makes the first call fetch.
        long lastTime = AppPreferences.getInstance().getLong("pref_normal_lasttime", 0);
        long now = System.currentTimeMillis();
        // Math.abs also forces a refetch when the clock has moved back by more than three hours
        // (10,800,000 ms).
        if(Math.abs(now - lastTime) > 1000 * 60 * 60 * 3) { // 3時間以上経過
            // The ad is loaded later from onPostExecute, so each call follows exactly one load
            // path.
            new ConfigTask().execute("http://config.example/lite/normal/general.txt");
        }
        else {
            loadByChoice();
        }
    }

    /**
     * ADG広告を表示
     */
    public void showAdg()
    {
        // AdGeneration
        ADG adgView = new ADG(activity);
        adgView.setLocationId("YOUR_ADG_BANNER_LOCATION_ID");
        adgView.setAdFrameSize(ADG.AdFrameSize.SP);
        // The activity's layout must contain LayoutAd as a LinearLayout; the container is not
        // cleared, so each call adds one more ad view.
        LinearLayout layout = (LinearLayout)activity.findViewById(layoutId);
        layout.addView(adgView);
        adgView.start();
    }

    /**
     * AdMob広告を表示
     */
    public void showAdMob()
    {
        LinearLayout layout = (LinearLayout)activity.findViewById(layoutId);
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        layout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public class ConfigTask extends AsyncTask<String, Void, String>
    {
        private String readText(InputStream in) throws IOException
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            try {
                while((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
            } finally {
                reader.close();
            }
            return builder.toString();
        }

        /**
         * Runs on the background thread. It returns null when the connection cannot be opened or
         * read; the stored weights and timestamp then stay unchanged, so the next loadAd fetches
         * again. On success, the trimmed body replaces the stored weights as-is, and a body
         * without four fields leads chooseSdkForLocale to a 50/50 split.
         */
        protected String fetchConfig(String... args)
        {
            HttpURLConnection connection;

            try {
                URL url = new URL(args[0]);
                connection = (HttpURLConnection)url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.connect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            String value;
            try {
                value = readText(connection.getInputStream()).trim();
                if(value != null) {
                    long now = new Date().getTime();
                    AppPreferences.getInstance().putLong("pref_normal_lasttime", now);
                    AppPreferences.getInstance().putString("pref_normal_sdk", value);
                }
            } catch (IllegalStateException | IOException e) {
                value = null;
            } finally {
                connection.disconnect();
            }

            return value;
        }

        @Override
        protected String doInBackground(String... args)
        {
            return fetchConfig(args);
        }

        /**
         * The fetched value is not used directly; loadByChoice rereads the weights from
         * preferences, so old or default weights apply after a failed fetch.
         */
        protected void onFetched(String value)
        {
            loadByChoice();
        }

        @Override
        protected void onPostExecute(String value)
        {
            onFetched(value);
        }
    }
}
