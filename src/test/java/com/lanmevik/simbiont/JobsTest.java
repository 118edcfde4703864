/*
 * Tests the activity's device-facing jobs: local notifications, sharing, mail, store and browser
 * links, device info, dialogs, multitouch and Crashlytics logging. No native shadows are
 * configured here, so results are read from Robolectric's shadows of system services and from the
 * intents the activity starts. started pops the next started intent, so each call takes one intent
 * in order and gives null once none is left.
 */
package com.lanmevik.simbiont;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.pelleto.core.LocalNotificationsManager.LocalNotification;
import com.pelleto.core.LocalNotificationsManager.LocalNotificationsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private Symbiont0 activity;

    @Before
    public void launch() {
        activity = GameNatives.launch();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private File file(String name, String content) throws Exception {
        // Source files go in the cache dir so the share and mail tests have a real file to copy.
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes());
        out.close();
        return file;
    }

    /**
     * Registers a package that can handle the intent, so the package manager resolves it;
     * unregistered intents resolve to nothing.
     */
    private void resolve(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void localNotificationsAreScheduledPostedAndCancelled() throws Exception {
        // Read by reflection from the activity's superclass.
        LocalNotificationsManager notifications = (LocalNotificationsManager) GameNatives.field(activity, "mLocalNotificationsManager");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        notifications.LocalNotificationSchedule("Come back", 60);
        notifications.LocalNotificationSchedule("Come back", 60);
        // An identical second schedule leaves a single alarm, while a different delay below adds a
        // second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Trigger time is the clock plus the delay in milliseconds, so 60 seconds gives now +
        // 60000; exact equality relies on the clock not moving between scheduling and this check.
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.triggerAtTime);
        // The alarm's intent targets the LocalNotification receiver, with request code 1.
        assertEquals(LocalNotification.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1, shadowOf(alarm.operation).getRequestCode());

        notifications.LocalNotificationSchedule("Come back", 120);
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Calling onReceive with the saved intent does what the alarm would do when it fires,
        // posting a notification titled with the app name that carries the scheduled text.
        new LocalNotification().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Symbiont", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens Symbiont0 with the StartFromLocalNotification extra set.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Symbiont0.class.getName(), open.getComponent().getClassName());
        assertEquals("LAUNCH_GAME_FROM_LOCAL_NOTIFICATION_REMINDER", open.getStringExtra("StartFromLocalNotification"));

        // A new manager instance still cancels both alarms and clears posted notifications, so
        // cancelling does not depend on state held by the instance that scheduled them.
        new LocalNotificationsManager(activity).LocalNotificationUnscheduleAll(); // as after a restart
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void sharingCopiesTheImageAndPicksTwitterWhenInstalled() throws Exception {
        // External storage must be mounted because the image is copied into the public Downloads
        // folder before sharing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = file("shot.png", "png bytes");

        // The text and link are joined by one space, and the stream is a file Uri to the copy,
        // whose bytes must match the source.
        activity.SocialShareCommon("I won", "http://symbiont", image.getPath());
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("I won http://symbiont", share.getStringExtra(Intent.EXTRA_TEXT));
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "symbiont0/shot.png");
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("png bytes", new String(Files.readAllBytes(copy.toPath())));

        // Without the Twitter app, a browser view of the tweet page is used, with the text
        // form-encoded: a space becomes + and & becomes %26.
        activity.SocialShareTwitter("I won & more", image.getPath());
        Intent tweet = started();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/intent/tweet?text=I+won+%26+more", tweet.getDataString());

        // Once an app resolves that same view intent, sharing switches to ACTION_SEND aimed at the
        // Twitter package with the text unencoded.
        resolve(tweet, "com.twitter.android");
        activity.SocialShareTwitter("I won & more", image.getPath());
        Intent twitterApp = started();
        assertEquals(Intent.ACTION_SEND, twitterApp.getAction());
        assertEquals("com.twitter.android", twitterApp.getPackage());
        assertEquals("I won & more", twitterApp.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mailAttachesOnlyTheFilesThatExist() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = file("log.txt", "log");

        // Recipients and attachment paths are comma-separated lists; the second path does not
        // exist, so exactly one Uri is attached, pointing at the copy under symbiont0.
        activity.MailWrite("a@x.org,b@y.org", "Bug", "It broke", log.getPath() + "," + log.getPath() + ".missing");
        // The mail is wrapped in a chooser, so the send intent is read from EXTRA_INTENT.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[] {"a@x.org", "b@y.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attachments.size());
        assertTrue(attachments.get(0).getPath().endsWith("symbiont0/log.txt"));
    }

    @Test
    public void browserRatingAndStorePageOpenTheirUrls() {
        activity.BrowserShow("https://symbiont.example/news");
        assertEquals(Uri.parse("https://symbiont.example/news"), started().getData());

        // Rating opens the app's store page through the market scheme and returns true.
        assertTrue(activity.RateNativeAndroid());
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.lanmevik.simbiont", rate.getDataString());

        activity.OpenPlayStorePageForCurrentApp();
        // With nothing able to handle the store intent, nothing is started; once a store app is
        // registered for it, the same Uri is opened.
        assertNull(started());
        resolve(new Intent(Intent.ACTION_VIEW, rate.getData()), "com.android.vending");
        activity.OpenPlayStorePageForCurrentApp();
        assertEquals(rate.getData(), started().getData());
    }

    @Test
    public void deviceInfoFollowsManifestNetworkAndClock() {
        // The version comes back as two parts joined by a semicolon.
        assertEquals("1.0;1", activity.getApplicationVersion());
        assertEquals(Locale.getDefault().toString(), activity.getLanguage());
        assertEquals(Build.VERSION.RELEASE, activity.getOSVersion());
        // Seconds are the millisecond clock divided by 1000 with integer division, so 1500 ms
        // reads as 1.
        assertEquals(ShadowSystem.currentTimeMillis() / 1000, activity.TimestampSecondsGet());

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Robolectric's default active network is connected; a disconnected network and no network
        // both read as offline.
        assertTrue(activity.IsInternetConnected());
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(activity.IsInternetConnected());
        network.setActiveNetworkInfo(null);
        assertFalse(activity.IsInternetConnected());
    }

    @Test
    public void systemMessageMultitouchAndCrashLog() {
        activity.systemMessage("Oops", "Try again", "OK");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops", shadowOf(dialog).getTitle().toString());
        assertEquals("Try again", shadowOf(dialog).getMessage().toString());

        activity.MultitouchSet(false);
        assertFalse(activity.MultitouchGet());
        activity.MultitouchSet(true);
        assertTrue(activity.MultitouchGet());

        // Crashlytics values are checked only through the Symbiont1 log tag, with one message per
        // call naming the key and value.
        activity.CrashlyticsSetValueString("level", "7");
        activity.CrashlyticsSetValueInt("coins", 42);
        // Joining every message into one string lets contains find each line regardless of order
        // or of other log lines.
        String log = Arrays.toString(ShadowLog.getLogsForTag("Symbiont1").stream().map(l -> l.msg).toArray());
        assertTrue(log.contains("CrashlyticsSetValueString, key: level, value: 7"));
        assertTrue(log.contains("CrashlyticsSetValueInt, key: coins, value: 42"));
    }
}
