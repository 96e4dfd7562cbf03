/*
 * Fetches a small remote setting that describes a promotional banner, keeps it in preferences, and
 * shows it as an image plus an underlined link. loadConfig refreshes the setting text when enough
 * time has passed and splits it into five fields. It then loads the banner bitmap from a file
 * cache under the app's files directory, or downloads and caches it. When the text does not split
 * into five fields, a built-in default is used instead. showBanner runs loadConfig inside
 * AsyncLoader's background step, then binds the image, the language-specific link text and a click
 * action chosen by the first field to the given views.
 */
package org.garvivo.android.flowerykisswallpaper.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class InterstitialAd {
    /**
     * Holds the five setting fields once loadConfig has run and is null before that; banner stays
     * null when no image could be loaded.
     */
    private String[] config = null;
    private Bitmap banner = null;

    /**
     * Downloads and decodes the image; if decoding gives a bitmap, it is also written as a
     * full-quality PNG to the cache file named filename. Any download or decode failure returns
     * null, and a failed write still returns the decoded bitmap. The cache directory must already
     * exist, which loadConfig ensures by calling isCached first.
     */
    private static Bitmap downloadImage(Context context,String urlstr, String filename){
        InputStream is = null;
        Bitmap bmp = null;
        try{
            URL url = new URL(urlstr);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.connect();
            is = con.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
        } catch(Exception e){
        } finally {
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }
        if(bmp!=null){
            File out = new File(getCacheFile(context,filename));
            FileOutputStream stream =  null;
            try{
                stream = new FileOutputStream(out);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch(Exception e){
            } finally{
                if(stream!=null){
                    try {
                        stream.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return bmp;
    }

    /**
     * Returns the trimmed body of the setting file, or null when the connection or the read fails.
     */
    private static String fetchSettingText(){
        String text = null;
        HttpURLConnection con;
        try{
            URL url = new URL("http://app-host.example/lite/battery_popup/setting.txt");
            con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setDoOutput(true);
            con.connect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }
        try{
            // readStream ends every line with a newline, which trim removes, so a one-line file
            // "url,a,b,c,d" comes back with no trailing newline.
            text = readStream(con.getInputStream()).trim();
        } catch(IllegalStateException e){
        } catch (IOException e) {
        } finally {
            con.disconnect();
        }
        return text;
    }

    /**
     * Reads the whole stream as text, line by line, and closes the reader, and with it the stream,
     * even when a read throws.
     */
    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * Besides testing for the cached file, this creates the cache directory when it is missing,
     * which the later write in downloadImage relies on.
     */
    private static boolean isCached(Context context,String filename){
        String path = getCacheDir(context);
        File cacheDir = new File(path);
        if(!cacheDir.isDirectory()){
            cacheDir.mkdir();
        }
        File cache = new File(getCacheFile(context,filename));
        return cache.exists();
    }

    private static String getCacheDir(Context context){
        // All cached banner files live in an interstitial folder under the app's private files
        // directory; getCacheFile joins that path with the given file name.
        return context.getFilesDir().getAbsolutePath() + "/interstitial";
    }

    private static String getCacheFile(Context context, String filename){
        return getCacheDir(context)+ "/" + filename;
    }

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    private static Bitmap loadCachedBitmap(Context context,String filename){
        File cache = new File(getCacheFile(context, filename));
        FileInputStream fis = null;
        Bitmap bmp = null;
        try{
            fis = new FileInputStream(cache);
            bmp = BitmapFactory.decodeStream(fis);
        }catch(FileNotFoundException e){

        } finally{
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return bmp;
    }

    public void showBanner(final Activity activity,final ImageView imageView, final TextView textView){
        AsyncLoader.execute(new AsyncLoader.Callback() {
            @Override
            public boolean doInBackground() {
                // loadConfig always leaves config holding five entries, so onPostExecute can index
                // it without a null check.
                loadConfig(activity.getApplicationContext());
                return true;
            }

            @Override
            public void onPostExecute() {
                // With no bitmap, the bundled img_icon_charging_default drawable is shown instead.
                if(banner==null){
                    imageView.setImageResource(R.drawable.img_icon_charging_default);
                } else {
                    imageView.setImageBitmap(banner);
                }
                String linkText = null;
                // Field 1 is used when AppUtils.isJapanese is true and field 2 otherwise. The text
                // is wrapped in u tags so that Html.fromHtml renders it underlined.
                if(AppUtils.isJapanese()){
                    linkText = config[1];
                } else {
                    linkText = config[2];
                }
                textView.setText(Html.fromHtml("<u>"+linkText+"</u>"));

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Field 0 picks the action and field 3 is its target: a package id for
                        // "app", a link for "url" and a product id for "line". Any other value
                        // makes the tap do nothing.
                        if(TextUtils.equals(config[0],"app")){
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Failures to start the store activity are caught, so without a
                                // store app the tap has no effect.
                                intent.setData(Uri.parse("market://details?id="+ config[3] +"&referrer=batterycharge"));
                                activity.startActivity(intent);
                            }
                            catch(Exception e){
                            }
                        } else if(TextUtils.equals(config[0], "url")){
                            AppUtils.openUrl(activity.getApplicationContext(),config[3]);
                        } else if(TextUtils.equals(config[0], "line")){
                            String product_id = config[3];
                            try{
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("line://shop/detail/"+ product_id));
                                activity.startActivity(intent);
                            }
                            catch(Exception e){
                                // LINE app not available, fall back to the web page
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse("http://line.me/S/sticker/"+ product_id));
                                activity.startActivity(intent);
                            }
                        }
                    }
                });

            }
        });
    }


    public void loadConfig(Context context){
        // With no stored time, the default of 0 makes the check pass, so the first call always
        // tries to fetch. The time is saved only together with a fetched string, so after a failed
        // fetch the next call tries again instead of waiting 12 hours.
        long lastTime = AppPreferences.getInstance().getLong("pref_key_last_interstitial_time",0);
        long currentTime = System.currentTimeMillis();
        // Refresh the remote setting at most every 12 hours
        if(currentTime >= (lastTime + 43200000L)){
            String str = fetchSettingText();
            if(str!=null){
                AppPreferences.getInstance().putLong("pref_key_last_interstitial_time", currentTime);
                AppPreferences.getInstance().putString("pref_key_interstitial_str", str);
            }
        }

        // The stored string is used whether or not a fetch just happened, so a failed fetch falls
        // back to the last setting that was saved.
        String configStr = AppPreferences.getInstance().getString("pref_key_interstitial_str","");

        // Format: type,japanese text,english text,target,image url
        String[] datas = TextUtils.split(configStr, ",");

        // Only a split into exactly five fields is accepted. Anything else, including having no
        // stored setting, takes the default branch.
        if(datas!=null && datas.length==5){
            this.config = datas;
            // The file name is the last path segment of the image link, so a link ending in
            // /img/banner01.png caches as banner01.png. The cache is keyed by that name alone, so
            // an unchanged name reuses the stored file.
            String[] urlSplits = config[4].split("/");
            if(urlSplits!=null) {
                String filename = urlSplits[urlSplits.length-1];

                if (isCached(context,filename)) {
                    banner = loadCachedBitmap(context,filename);
                } else {
                    banner = downloadImage(context,config[4], filename);
                }
            }
        } else {
            // The default points to a fixed web page and has an empty image link, so nothing is
            // loaded here and banner keeps its current value, which is null on a fresh instance.
            config = new String[5];
            config[0] = "url";
            config[1] = "ぺそぎんFacebook";
            config[2] = "Pesoguin Facebook";
            config[3] = "http://www.facebook.com/pages/example-page/000000000000000";
            config[4] = "";
        }


    }
}
