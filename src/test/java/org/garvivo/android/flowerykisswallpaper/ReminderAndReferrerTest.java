/*
 * Two end-to-end flows on Robolectric. The first fires the alarm the app scheduled at startup and
 * lets the receiver post the reminder. It checks the reminder's texts, icon and intent, and that
 * opening main with that intent clears it. The second sends Google Play's referrer broadcast and
 * checks that the referrer is stored, reported once and passed whole into a store link.
 */
package org.garvivo.android.flowerykisswallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.garvivo.android.flowerykisswallpaper.activity.WallpaperInfoActivity;
import org.garvivo.android.flowerykisswallpaper.activity.WallpaperMainActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReminderAndReferrerTest {
    /**
     * Each test gets an empty config folder on loopback, so every config request the activities
     * make gets 404.
     */
    @Rule
    public ConfigServerRule server = new ConfigServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theStartAlarmPostsTheReminderWhichOpensMainAndGoesOnResume() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // operation is the alarm's PendingIntent; sending it delivers the broadcast as the alarm
        // would.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        // Broadcasts are delivered on the main looper, so it must be idled before the notification
        // exists.
        shadowOf(Looper.getMainLooper()).idle();

        // 3 is the id the reminder is posted under.
        Notification reminder = shadowOf(notifications).getNotification(3);
        assertEquals(app.getString(R.string.local_push_message),
                reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.local_push_message_text),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.btn_gachya, reminder.getSmallIcon().getResId());
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals("action_local_push", opens.getAction());
        assertEquals(WallpaperMainActivity.class.getName(), opens.getComponent().getClassName());

        // setup runs create through resume; opened with the reminder's intent, main leaves no
        // notification behind.
        Robolectric.buildActivity(WallpaperMainActivity.class, opens).setup();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theReferrerFromGooglePlayIsStoredReportedOnceAndPassedWholeToTheStore() {
        String utm = "utm_source=garden_blog&utm_medium=banner&utm_campaign=spring_bloom";
        // setPackage keeps the broadcast inside this app's receivers.
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        // new Intent(install) copies the intent, so only this first broadcast carries the extra
        // and the later one goes without it.
        app.sendBroadcast(new Intent(install).putExtra("referrer", utm));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(utm, AppPreferences.getInstance().getInstallReferrer());
        // A broadcast without the extra must leave the stored value as it was.
        app.sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(utm, AppPreferences.getInstance().getInstallReferrer());

        Robolectric.buildActivity(WallpaperMainActivity.class).setup();
        // The second launch finds the sent flag, so the report count stays at 1.
        Robolectric.buildActivity(WallpaperMainActivity.class).setup();
        long reports = ShadowLog.getLogsForTag("Analytics").stream()
                .filter(log -> log.msg.endsWith("install_referrer/" + utm)).count();
        assertEquals(1, reports);

        WallpaperInfoActivity info = Robolectric.setupActivity(WallpaperInfoActivity.class);
        info.findViewById(R.id.LayoutApp01).performClick();
        // The app link asks first; Yes opens the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonYes).performClick();
        Uri store = shadowOf(info).getNextStartedActivity().getData();
        // The referrer query is wallpaper_ followed by the stored referrer, decoded back whole.
        // Only id and referrer are present, which shows the & and = inside utm did not split into
        // extra parameters.
        assertEquals("wallpaper_" + utm, store.getQueryParameter("referrer"));
        assertEquals(2, store.getQueryParameterNames().size());
    }
}
