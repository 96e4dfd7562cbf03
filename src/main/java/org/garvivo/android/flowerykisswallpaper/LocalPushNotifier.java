/*
 * Posts and removes the reminder notification; tapping it opens WallpaperMainActivity with the
 * action "action_local_push". Both methods use notification id 3, so showing again replaces the
 * existing notification and cancel removes it.
 */
package org.garvivo.android.flowerykisswallpaper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import org.garvivo.android.flowerykisswallpaper.activity.WallpaperMainActivity;

public class LocalPushNotifier {

    public static void showLocalPush(Context context) {

        Intent intent = new Intent(context, WallpaperMainActivity.class);
        intent.setAction("action_local_push");
        // FLAG_IMMUTABLE keeps the launch intent from being changed by whoever fires it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        final String title = context.getString(R.string.local_push_message);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setTicker(title);
        builder.setContentTitle(title);
        builder.setContentText(context.getString(R.string.local_push_message_text));
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        // Only the default vibration is requested; no default sound or light.
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setSmallIcon(R.drawable.btn_gachya);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon));

        final Notification notification = builder.build();
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 3 must stay equal to the id in cancelLocalPush, or cancel will not remove this
        // notification.
        notificationManager.notify(3,
                notification);
    }

    public static void cancelLocalPush(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(3);
    }
}
