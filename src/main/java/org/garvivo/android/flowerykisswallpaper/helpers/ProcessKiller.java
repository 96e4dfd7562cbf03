/*
 * Walks the running-process list from ActivityManager and asks the system to kill background
 * processes package by package, skipping the except list. The caller's app needs the
 * KILL_BACKGROUND_PROCESSES permission.
 */
package org.garvivo.android.flowerykisswallpaper.helpers;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessKiller {

    /**
     * Kills the background processes of every running app whose package is not in except, and
     * returns how many packages that was. From API 22 on, other apps' processes are no longer
     * listed, so the count is usually 0 there.
     */
    public static int killProcesses(Context context, List<String> except) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // One package can appear in several processes and one process can carry several packages,
        // so packages are collected in a set.
        Set<String> killed = new HashSet<>();
        // getRunningAppProcesses may give null, which counts as zero.
        if (processes == null) {
            return 0;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String packageName : process.pkgList) {
                // add returns false for a package already handled, so each package is killed and
                // counted once; except must not be null.
                if (!except.contains(packageName) && killed.add(packageName)) {
                    am.killBackgroundProcesses(packageName);
                }
            }
        }
        return killed.size();
    }
}
