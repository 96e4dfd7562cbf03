/*
 * Sends the install-referrer event once per install, using a boolean in AppPreferences as the
 * record that it was sent.
 */
package org.garvivo.android.flowerykisswallpaper.helpers;

import android.app.Activity;

import org.garvivo.android.flowerykisswallpaper.AppPreferences;

public class AppInitializer {
    private static final String KEY_PREF_REFERRER_SENT = "pref_referrer_sent";

    /**
     * Once per install, reports the stored install referrer ("organic" when none came).
     */
    public static void init(Activity activity) {
        AppPreferences prefs = AppPreferences.getInstance();
        if (prefs.getBoolean(KEY_PREF_REFERRER_SENT, false)) {
            return;
        }
        // The flag is written before the event, so even a report that throws is not retried on the
        // next start.
        prefs.putBoolean(KEY_PREF_REFERRER_SENT, true);
        Analytics.getInstance().sendEvent("install_referrer", prefs.getInstallReferrer());
    }
}
