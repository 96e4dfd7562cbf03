/*
 * Prepares one medium-rectangle ad from ADG or AdMob, chosen by weights in preferences, and shows
 * it inside one of two custom dialogs. loadAd refreshes the weights over the network at most every
 * three hours through ConfigTask and then calls loadByChoice. loadByChoice creates the chosen
 * view, starts its loading, and keeps it in adgView or admobView without attaching it.
 * showTaskKillDialog and showGachaDialog later place that held view in the dialog's ad_container.
 * Their close button calls loadByChoice again, so a new ad is prepared before the next dialog. ADG
 * native ads that arrive as Facebook NativeAd objects are drawn with the app's own layout.
 */
package org.garvivo.android.flowerykisswallpaper.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.socdm.d.adgeneration.utils.DisplayUtils;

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
import org.garvivo.android.flowerykisswallpaper.helpers.Analytics;
import org.garvivo.android.flowerykisswallpaper.helpers.CustomDialog;

/**
 * 大型広告
 */
public class RectangleAds
{
    private final int typeAdg = 1;
    private final int typeAdMob = 2;
    /**
     * Set on each loadByChoice; the dialogs use it to decide which held view to attach.
     */
    private int currentType = typeAdg;

    /**
     * Each load replaces only the field for the chosen type, so the other field may still hold a
     * view from an earlier choice.
     */
    private Activity activity = null;
    private ADG adgView = null;
    private AdView admobView = null;

    /**
     * コンストラクタ
     * @param activity
     */
    public RectangleAds(Activity activity)
    {
        this.activity = activity;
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
     * Weights are relative: r runs from 0 to val1+val2-1, and ADG wins when r < val1. With "20"
     * and "80", ADG is chosen about 20% of the time. With both weights 0 or unparsable, r is 0 and
     * AdMob is always chosen.
     */
    private int pickSdk(String str1, String str2)
    {
        int val1 = parseIntOrDefault(str1, 0);
        int val2 = parseIntOrDefault(str2, 0);
        int r = (int)(Math.random() * (val1 + val2));
        return r < val1 ? typeAdg: typeAdMob;
    }

    /**
     * The weights are kept under a separate key from the banner's, so the two ad kinds can use
     * different splits. The stored string must have four fields: Japan ADG and AdMob weights, then
     * the other-locale pair; otherwise the split is 50/50. Only a default locale exactly equal to
     * ja_JP counts as Japan.
     */
    private int chooseSdkForLocale()
    {
        String sdk = AppPreferences.getInstance().getString("pref_rectangle_sdk", "50,50,50,50");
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
        // A fresh random draw is made on each call, including the one from a dialog's close
        // button.
        currentType = chooseSdkForLocale();
        if(currentType == typeAdg) {
            loadAdg();
        }
        else if(currentType == typeAdMob) {
            loadAdMob();
        }
    }

    private void loadAdMob()
    {
        // Loading starts before the view is attached; the view waits in admobView until a dialog
        // adds it.
        admobView = new AdView(activity);
        admobView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        admobView.setAdUnitId("YOUR_ADMOB_RECTANGLE_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        admobView.loadAd(adRequest);
    }

    private void loadAdg()
    {
        adgView = new ADG(activity);
        adgView.setLocationId("YOUR_ADG_RECTANGLE_LOCATION_ID");
        adgView.setAdFrameSize(ADG.AdFrameSize.RECT);
        // The callbacks read the field adgView rather than a local, so they act on whichever view
        // the field holds when they fire.
        adgView.setAdListener(new ADGListener() {
            @Override
            public void onReceiveAd()
            {
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code)
            {
                // EXCEED_LIMIT and NEED_CONNECTION are left alone; any other error restarts the
                // held view so that it requests again.
                switch(code)
                {
                    case EXCEED_LIMIT:
                    case NEED_CONNECTION:
                        break;
                    default:
                        if(adgView != null) {
                            adgView.start();
                        }
                        break;
                }
            }

            @Override
            public void onReceiveAd(Object ad)
            {
                if(adgView != null) {
                    // Only Facebook NativeAd objects get custom rendering; other objects passed
                    // here are ignored.
                    if(ad instanceof NativeAd) {
                        LayoutInflater inflater = activity.getLayoutInflater();
                        LinearLayout parent = new LinearLayout(activity.getBaseContext());
                        // With parent as root, inflate attaches the layout to parent and returns
                        // parent itself, so the LinearLayout cast holds and parent is what is
                        // later handed to the ADG view.
                        LinearLayout adView = (LinearLayout)inflater.inflate(R.layout.rectangle_facebook_ad, parent);

                        NativeAd nativeAd = (NativeAd)ad;

                        ImageView coverImageView =       (ImageView)adView.findViewById(R.id.ad_cover_image);
                        ImageView nativeIcon =           (ImageView)adView.findViewById(R.id.native_icon);
                        TextView adTitle  =              (TextView)adView.findViewById(R.id.native_title);
                        TextView adBody =                (TextView)adView.findViewById(R.id.native_ad_body);
                        TextView adSocialContext =       (TextView)adView.findViewById(R.id.native_social_context);
                        Button nativeAdCallToAction =    (Button)adView.findViewById(R.id.native_action_btn);
                        RelativeLayout adChoicesContainer = (RelativeLayout)adView.findViewById(R.id.native_ad_choice_container);

                        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeIcon);
                        String title = nativeAd.getAdTitle();
                        // Titles longer than 14 characters are cut to 14 and get "...", so a
                        // 20-character title shows 17 characters. The body is cut at 30 or more,
                        // so a body of exactly 30 characters also gets "...".
                        adTitle.setText(title.length() > 14 ? title.substring(0, 14) + "..." : title);
                        String body = nativeAd.getAdBody();
                        adBody.setText(body.length() >= 30 ? body.substring(0, 30) + "..." : body);

                        adSocialContext.setText(
                                nativeAd.getAdSocialContext() != null ? nativeAd.getAdSocialContext() : "");
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        nativeAdCallToAction.setVisibility(View.VISIBLE);

                        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
                        coverImageView.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        DisplayUtils.getPixels(
                                                activity.getResources(), 300
                                        ),
                                        DisplayUtils.getPixels(
                                                activity.getResources(), 157
                                        )
                                )
                        );

                        NativeAd.downloadAndDisplayImage(adCoverImage, coverImageView);

                        AdChoicesView adChoicesView = new AdChoicesView(activity, nativeAd, true);
                        adChoicesContainer.addView(adChoicesView);

                        // Registers the container so that taps on it count for the native ad; the
                        // filled parent is then given to the ADG view to show.
                        nativeAd.registerViewForInteraction(adView.findViewById(R.id.native_ad_container));
                        adgView.addMediationNativeAdView(parent);
                    }
                }
            }
        });
        // Automatic loading is stopped before start, so new requests come only from the error
        // handler's restart or from a new loadByChoice.
        adgView.stopAutomaticLoad();
        adgView.start();
    }

    /**
     * 広告を表示
     */
    public void loadAd()
    {
        // Uses its own timestamp, separate from the banner's, so the two ad kinds refresh on
        // independent three-hour schedules; the default 0 makes the first call fetch.
        long lastTime = AppPreferences.getInstance().getLong("pref_rectangle_lasttime", 0);
        long nowTime = System.currentTimeMillis();
        // Math.abs also forces a refetch when the clock has moved back by more than three hours.
        if(Math.abs(nowTime - lastTime) > 1000 * 60 * 60 * 3) { // 3時間以上経過
            // The ad view is created later in onPostExecute, so it may not exist yet if a dialog
            // is shown right after this call.
            new ConfigTask().execute("http://config.example/lite/rectangle/general.txt");
        }
        else {
            loadByChoice();
        }
    }

    /**
     * タスク終了時の広告ダイアログを表示
     * @param activity  表示に使うアクティビティ
     * @param message   表示するメッセージ
     * @param resId     表示するアイコンのリソースID
     */
    @SuppressLint("InflateParams")
    public void showTaskKillDialog(final Activity activity, String message, int resId)
    {
        // An ad appears only if loadAd or a previous close has already created the view for
        // currentType.
        final CustomDialog dialog = new CustomDialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_rectangle_ad_taskkill, null);
        dialog.setDialogView(view);
        dialog.setCancelable(false);

        ImageView imageView = (ImageView)view.findViewById(R.id.ImageIcon);
        imageView.setImageResource(resId);
        View buttonClose = view.findViewById(R.id.ButtonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                // Closing prepares a fresh view, so the next dialog does not reuse the one just
                // shown, since a view can have only one parent.
                loadByChoice();
            }
        });

        InterstitialAd interstitialAd = new InterstitialAd();
        // showBanner is given this dialog's ImageAdIcon and TextRecommend views to fill.
        interstitialAd.showBanner(activity, (ImageView)view.findViewById(R.id.ImageAdIcon), (TextView)view.findViewById(R.id.TextRecommend));

        TextView textMessage = (TextView)view.findViewById(R.id.TextMessage);
        textMessage.setText(message);

        LinearLayout layout = (LinearLayout)view.findViewById(R.id.ad_container);
        // Only the view that matches currentType is attached. If no load has run yet, currentType
        // is ADG and adgView is null, so the ad area stays empty. A held view that already sits in
        // an earlier dialog would make addView throw.
        if(currentType == typeAdg) {
            if(adgView != null) {
                layout.addView(adgView);
                // The event records which SDK's view was actually attached; nothing is sent when
                // no view is attached.
                Analytics.getInstance().sendEvent("rectangle_ad", "ADG");
            }
        }
        else if(currentType == typeAdMob) {
            if(admobView != null) {
                layout.addView(admobView);
                Analytics.getInstance().sendEvent("rectangle_ad", "ADMOB");
            }
        }
        dialog.show();
    }

    /**
     * ガチャの広告ダイアログを表示
     * @param activity  表示に使うアクティビティ
     * @param message   表示するメッセージ
     * @param resId     表示するアイコンのリソースID
     */
    @SuppressLint("InflateParams")
    public void showGachaDialog(final Activity activity, String message, int resId)
    {
        // Follows the same steps as showTaskKillDialog but inflates the gacha layout, and it
        // shares the same held view and currentType.
        final CustomDialog dialog = new CustomDialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_rectangle_ad_gacha, null);
        dialog.setDialogView(view);
        dialog.setCancelable(false);

        ImageView imageView = (ImageView)view.findViewById(R.id.ImageIcon);
        imageView.setImageResource(resId);
        View buttonClose = view.findViewById(R.id.ButtonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
                // Closing prepares the next ad view for whichever dialog is shown next.
                loadByChoice();
            }
        });

        InterstitialAd interstitialAd = new InterstitialAd();
        interstitialAd.showBanner(activity, (ImageView)view.findViewById(R.id.ImageAdIcon), (TextView)view.findViewById(R.id.TextRecommend));

        TextView textMessage = (TextView)view.findViewById(R.id.TextMessage);
        textMessage.setText(message);

        LinearLayout layout = (LinearLayout)view.findViewById(R.id.ad_container);
        // Only the view that matches currentType is attached; with no view prepared, the ad area
        // stays empty and no event is sent.
        if(currentType == typeAdg) {
            if(adgView != null) {
                layout.addView(adgView);
                Analytics.getInstance().sendEvent("rectangle_ad", "ADG");
            }
        }
        else if(currentType == typeAdMob) {
            if(admobView != null) {
                layout.addView(admobView);
                Analytics.getInstance().sendEvent("rectangle_ad", "ADMOB");
            }
        }
        dialog.show();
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
         * Runs on the background thread. On failure it returns null and leaves the stored
         * rectangle weights and timestamp unchanged, so the next loadAd fetches again. On success,
         * the trimmed body is stored as-is under the rectangle keys.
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
                    AppPreferences.getInstance().putLong("pref_rectangle_lasttime", now);
                    AppPreferences.getInstance().putString("pref_rectangle_sdk", value);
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

        protected void onFetched(String value)
        {
            // The value is not used directly; loadByChoice rereads the weights from preferences,
            // so old or default weights apply after a failed fetch.
            loadByChoice();
        }

        @Override
        protected void onPostExecute(String value)
        {
            onFetched(value);
        }
    }
}
