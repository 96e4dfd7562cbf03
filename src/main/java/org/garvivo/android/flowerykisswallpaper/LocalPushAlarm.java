/*
 * Schedules and cancels one wake-up alarm that broadcasts a fixed action three days later; both
 * methods build an equal PendingIntent, so cancel matches what schedule set.
 */
package org.garvivo.android.flowerykisswallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class LocalPushAlarm {

    public static void scheduleLocalPush(Context context) {
        // 3日後
        long when = System.currentTimeMillis() + (1000L * 60L * 60L * 24L * 3L);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An alarm with an equal PendingIntent replaces the earlier one, so each process start,
        // which calls this from WallpaperApplication, pushes the alarm three days out again
        // instead of stacking alarms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, when, buildAlarmIntent(context));
    }

    public static void cancelLocalPush(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildAlarmIntent(context));
    }

    private static PendingIntent buildAlarmIntent(Context context) {
        Intent i = new Intent();
        i.setAction("org.garvivo.android.flowerykisswallpaper.alarm.ALARM_LOCALPUSH");
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
