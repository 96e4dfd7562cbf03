/*
 * Sets the JVM proxy to a ConfigServer serving the stub files and launches the main screen as a
 * launcher would. It waits until the ad bar has a view and the house ad has text, then stops the
 * server. Finally it prints what the screen shows: picture resource and filter, the filter labels,
 * visible stars, badges and the ad contents.
 */
package org.garvivo.android.flowerykisswallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.File;

import org.garvivo.android.flowerykisswallpaper.activity.WallpaperMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command of the README, not part of the test run: Robolectric plays the Android host.
 * It creates WallpaperApplication from the manifest, starts WallpaperMainActivity with the
 * launcher intent against the config-server stand-in on loopback, and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory, so the run must start from the directory
        // that holds stubs.
        HttpServer server = ConfigServer.start(new File("stubs/configserver/files"), 0);
        // Plain-http requests from the app go to this server, which answers from files under the
        // stub folder.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), WallpaperMainActivity.class);
        WallpaperMainActivity main = Robolectric.buildActivity(WallpaperMainActivity.class, launch).setup().get();
        final ViewGroup adBar = main.findViewById(R.id.LayoutAd);
        final TextView houseAd = main.findViewById(R.id.TextAd);
        // The ads arrive from background work. The result of Waits is not checked, so after a
        // five-second timeout the printout shows an empty bar or text.
        Waits.until(() -> adBar.getChildCount() > 0 && houseAd.getText().length() > 0);
        server.stop(0);

        ImageView picture = main.findViewById(R.id.ImageMain);
        int stars = 0;
        for (int id : new int[] {R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4}) {
            // Counts how many of the four star images are visible.
            stars += main.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        System.out.println("== " + main.getString(R.string.app_name) + ": main screen");
        System.out.println("wallpaper: " + main.getResources().getResourceEntryName(
                shadowOf(picture.getDrawable()).getCreatedFromResId())
                + (picture.getColorFilter() != null ? " under a colour filter" : ""));
        System.out.println("filter: " + ((TextView) main.findViewById(R.id.TextPaint)).getText()
                + ", brightness " + ((TextView) main.findViewById(R.id.TextFilter)).getText());
        System.out.println("stars: " + stars + " of 4");
        System.out.println("task-kill badge: " + shown(main, R.id.ImageBadgeTaskkill)
                + ", wallpapers badge: " + shown(main, R.id.ImageBadgeWallpaperKisekae));
        System.out.println("ad bar: " + (adBar.getChildCount() > 0
                ? adBar.getChildAt(0).getClass().getName() : "empty"));
        System.out.println("house ad: \"" + houseAd.getText() + "\" with "
                + (((ImageView) main.findViewById(R.id.ImageAd)).getDrawable() != null ? "its image" : "no image"));
    }

    private static String shown(WallpaperMainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
