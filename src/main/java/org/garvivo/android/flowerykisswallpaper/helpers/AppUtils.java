/*
 * Static helpers the screens share. They open URLs without crashing when no handler exists, check
 * the locale and installed packages, and build the referrer query value for store links. They also
 * convert screen sizes and make random picks that avoid repeating a given index. The only state is
 * one shared Random.
 */
package org.garvivo.android.flowerykisswallpaper.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Locale;
import java.util.Random;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;

public class AppUtils {
    private static final Random random = new Random();

    /**
     * Opens the URL in whatever app handles it. Nothing happens when no app can.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static boolean isJapanese() {
        // Compares language codes only, so ja_JP and a bare ja both count.
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0, since only whether the package exists matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The install referrer stored from Google Play's broadcast, or "organic" when none came,
     * encoded as one query value for the store links.
     */
    public static String getReferrer(Context context) {
        // Uri.encode turns = and & into %3D and %26, so a referrer like utm_source=a&utm_medium=b
        // stays one query parameter instead of splitting into several.
        return Uri.encode(AppPreferences.getInstance().getInstallReferrer());
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Example: 3 dp at density 1.5 is 4.5, which Math.round makes 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A random index in 0..count-1 other than excluded; a negative excluded leaves all of them.
     */
    public static int randomIndex(int count, int excluded) {
        if (excluded < 0) {
            return random.nextInt(count);
        }
        // Draws from count-1 values and shifts those at or above excluded up by one, so each
        // remaining index is equally likely: count 4 with excluded 2 maps 0,1,2 to 0,1,3. Needs
        // count of at least 2 here, since nextInt(0) throws IllegalArgumentException.
        int index = random.nextInt(count - 1);
        return index >= excluded ? index + 1 : index;
    }
}
