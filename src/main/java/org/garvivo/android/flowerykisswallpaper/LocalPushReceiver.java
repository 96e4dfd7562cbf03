/*
 * Broadcast entry point of the reminder: whenever the scheduled alarm fires, it passes the context
 * straight on to LocalPushNotifier.showLocalPush.
 */
package org.garvivo.android.flowerykisswallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the reminder alarm that LocalPushAlarm schedules and posts the notification.
 */
public class LocalPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LocalPushNotifier.showLocalPush(context);
    }
}
