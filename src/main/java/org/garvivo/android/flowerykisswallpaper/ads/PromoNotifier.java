/*
 * Checks a promotion record in the background and, when the record names a newer promotion for an
 * app that is not installed, shows a dialog that opens that app's store page. checkPromotion
 * starts a thread that only counts the first three launches. From the fourth launch on, it
 * downloads the record at most once a day, caches the text in preferences, and otherwise reuses
 * the cached copy. applyPromo parses the record and stores the highest promotion id seen, so each
 * id can lead to at most one dialog; the dialog is handed to AsyncLoader.post.
 */
package org.garvivo.android.flowerykisswallpaper.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;
import org.garvivo.android.flowerykisswallpaper.R;
import org.garvivo.android.flowerykisswallpaper.helpers.AppUtils;
import org.garvivo.android.flowerykisswallpaper.helpers.AsyncLoader;

public class PromoNotifier
{
    /**
     * Read and written from the worker thread started by checkPromotion.
     */
    private AppPreferences prefs = AppPreferences.getInstance();

    public PromoNotifier()
    {
    }

    /**
     * Reads line by line and rejoins with \n, so CRLF line endings become LF; the caller trims the
     * result.
     */
    private static String readText(InputStream in) throws IOException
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
     * Returns null if connecting fails or reading throws, and the trimmed body on success. An HTTP
     * error status makes getInputStream throw IOException, which also yields null.
     */
    private String fetchText(String urlOfConfig)
    {
        HttpURLConnection connection;

        try {
            URL url = new URL(urlOfConfig);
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

        String value = null;
        try {
            value = readText(connection.getInputStream()).trim();
        } catch (IllegalStateException | IOException e) {
        } finally {
            connection.disconnect();
        }

        return value;
    }

    /**
     * Builds and shows an AlertDialog, so it must run where UI may be shown. The dialog cannot be
     * cancelled, so only its two buttons close it. Button labels follow AppUtils.isJapanese rather
     * than string resources.
     */
    private void showDownloadDialog(final Activity activity, String message, final String packageId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(false);
        builder.setMessage(message);
        String buttonPositive = "";
        String buttonNegative = "";
        if(AppUtils.isJapanese()) {
            buttonPositive = "ダウンロード";
            buttonNegative = "キャンセル";
        }
        else {
            buttonPositive = "Download";
            buttonNegative = "Cancel";
        }
        builder.setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try {
                    // Opens the store page for packageId through a market: URI, with a referrer
                    // made of "peron_" plus AppUtils.getReferrer. If no app handles the URI, the
                    // exception is caught and nothing happens.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId + "&referrer=peron_" + AppUtils.getReferrer(activity.getApplicationContext())));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                }
            }
        });
        builder.setNegativeButton(buttonNegative, null);
        builder.show();
    }

    private static int parseIntOrDefault(String value, int defaultValue)
    {
        try {
            return Integer.parseInt(value);
        }
        catch(Exception e) {
            return defaultValue;
        }
    }

    public void checkPromotion(final Activity activity)
    {
        // The network call runs on a plain Thread. promoMessage and promoPackage are fields of
        // this Runnable, so the dialog runnable posted at the end can read what applyPromo set.
        Thread proc = new Thread(new Runnable() {
            private String promoMessage = "";
            private String promoPackage = "";

            // The config is split on ### and must have exactly six fields: id, package, two fields
            // not read here, a Japanese message and an English message. For example,
            // "7###pkg.a###x###y###ja###en" with stored id 5 stores 7 and, if pkg.a is absent,
            // returns true. A null config, any other field count, or an unparsable id returns
            // false, because -1 does not exceed the default stored id of 0.
            private boolean applyPromo(String config, Activity activity)
            {
                boolean nextAction = false;
                if(config != null) {
                    String[] elements = TextUtils.split(config, "###");
                    if (elements != null && elements.length == 6) { // [0]: id, [1]: package, [4]: 日本語メッセージ, [5]: 英語メッセージ
                        int id = parseIntOrDefault(elements[0], -1);
                        if (id > prefs.getInt("pref_peroned_id", 0)) {
                            // The id is stored before the install check, so a promotion for an app
                            // that is already installed is still marked as seen and is not offered
                            // later.
                            prefs.putInt("pref_peroned_id", id);
                            if (!AppUtils.isPackageInstalled(activity, elements[1])) { // このpackageまだ入れてないなら
                                if (AppUtils.isJapanese()) {
                                    promoMessage = elements[4];
                                } else {
                                    promoMessage = elements[5];
                                }
                                promoPackage = elements[1];
                                nextAction = true;
                            }
                        }
                    }
                }
                return nextAction;
            }

            @Override
            public void run()
            {
                boolean nextAction = false;

                int launchCount = prefs.getInt("pref_peron_launch_count", 0);
                // The first three runs only raise the counter from 0 to 3; checking starts on the
                // fourth launch, and the counter then stays at 3.
                if(launchCount < 3) {
                    prefs.putInt("pref_peron_launch_count", launchCount + 1);
                }
                else {
                    long getTime = prefs.getLong("pref_peron_get_time", 0);
                    long now = System.currentTimeMillis();
                    // Because of Math.abs, a clock moved back by more than a day (86,400,000 ms)
                    // also triggers a fetch.
                    long diff = Math.abs(getTime - now);
                    long oneDay = 1000 * 60 * 60 * 24;

                    // 1日ごとにサーバーから取得
                    if (diff > oneDay) {
                        // The fetch time is stored before the download, so a failed download is
                        // not retried until the next day.
                        prefs.putLong("pref_peron_get_time", now);

                        String packageName = activity.getPackageName();
                        // The genre is the last dot-separated segment of the app's own package
                        // name; for a.b.flowerykisswallpaper it is flowerykisswallpaper.
                        String genre = packageName.substring(packageName.lastIndexOf(".") + 1);
                        String url = "http://config.example/lite/notification_ad/" + genre + ".txt";

                        String config = fetchText(url);
                        // The result is cached even when a failed fetch returned null; applyPromo
                        // returns false for null.
                        prefs.putString("pref_peron", config);
                        nextAction = applyPromo(config, activity);
                    }
                    else {
                        // 設定値を取り込む
                        String config = prefs.getString("pref_peron", "");
                        // Within a day, the cached record is applied again on each launch; since
                        // the stored id already equals its id, this normally returns false.
                        nextAction = applyPromo(config, activity);
                    }
                }

                if(nextAction) {
                    // サーバーから受け取ったIDが前回保存したIDより大きく、
                    // 端末にインストールしてないpackageの場合、表示してダウンロード
                    AsyncLoader.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            showDownloadDialog(activity, promoMessage, promoPackage);
                        }
                    });
                }
            }
        });
        proc.start();
    }
}
