/*
 * Receives Google Play's install broadcast and copies its referrer extra into AppPreferences,
 * where AppInitializer and AppUtils.getReferrer later read it back.
 */
package org.garvivo.android.flowerykisswallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the referrer that Google Play hands over on install; a broadcast without one changes
 * nothing.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            AppPreferences.getInstance().setInstallReferrer(referrer);
        }
    }
}
