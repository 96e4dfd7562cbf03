/*
 * Singleton that stamps each event with the package name captured by init and writes it to the
 * log.
 */
package org.garvivo.android.flowerykisswallpaper.helpers;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: events are written to the log
 * under the tag "Analytics" instead of being sent.
 */
public class Analytics {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static Analytics instance = new Analytics();
    private String packageName = null;

    public static synchronized Analytics getInstance() {
        return instance;
    }

    public void init(Context context) {
        packageName = context.getPackageName();
    }

    public void sendEvent(String category, String action) {
        // Before init, packageName is null and the line begins with "null: ". After init, category
        // install_referrer with action x logs "<package>: install_referrer/x".
        Log.i("Analytics", packageName + ": " + category + "/" + action);
    }
}
