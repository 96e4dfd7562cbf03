/*
 * Displays a remote comic page inside the layout's WebView. It enables JavaScript, tags the user
 * agent with the app package, loads the page, and one second later shows a long toast with a fixed
 * message. When the activity is destroyed, the same WebView is stopped, has its cache cleared and
 * is destroyed.
 */
package org.garvivo.android.flowerykisswallpaper.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import org.garvivo.android.flowerykisswallpaper.R;

public class WallpaperComicActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comic);

        final WebView webView = (WebView)findViewById(R.id.WebComic);
        final WebSettings settings = webView.getSettings();

        // Built-in zoom controls are turned on only below API 14; on newer releases the WebView
        // defaults are kept.
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
        }

        settings.setJavaScriptEnabled(true);

        String userAgentStr = settings.getUserAgentString();
        // The package name is appended in brackets, so with package p a user agent "UA" becomes
        // "UA [p]".
        userAgentStr = userAgentStr + " [" + getPackageName() + "]";
        settings.setUserAgentString(userAgentStr);

        webView.loadUrl("http://app-host.example/lite/comic/comic.php");

        // The Handler is created on the main thread in onCreate, so the delayed toast runs there
        // after 1000 ms whether or not the page has finished loading.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WallpaperComicActivity.this.getApplicationContext(),"しばらくお待ちください",Toast.LENGTH_LONG).show();
            }
        },1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is looked up again because onCreate keeps it only in a local variable; the null
        // check covers a layout without that id.
        final WebView webView = (WebView)findViewById(R.id.WebComic);
        if(webView!=null){
            webView.stopLoading();
            webView.clearCache(true);
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
