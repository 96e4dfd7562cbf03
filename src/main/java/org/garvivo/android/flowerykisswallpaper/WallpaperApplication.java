/*
 * Runs app-wide startup once per process: stores itself in a static field, opens preferences,
 * loads wallpaper unlock state and sound effects, schedules the reminder alarm and starts
 * analytics.
 */
package org.garvivo.android.flowerykisswallpaper;

import android.app.Application;

import org.garvivo.android.flowerykisswallpaper.helpers.Analytics;
import org.garvivo.android.flowerykisswallpaper.helpers.EffectPlayer;

public class WallpaperApplication extends Application {
    private static WallpaperApplication instance = null;

    private void scheduleLocalPush() {
        LocalPushAlarm.scheduleLocalPush(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPreferences.getInstance().init(this.getApplicationContext());
        // Must follow the preferences init, because load() reads every slot's enabled flag through
        // AppPreferences.
        WallpaperPool.getInstance().load();
        EffectPlayer.getInstance().load(this.getApplicationContext());
        this.scheduleLocalPush();
        Analytics.getInstance().init(this.getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
