/*
 * Tests push delivery under Robolectric along two routes. FCM messages are handed straight to
 * MyFcmListenerService.onMessageReceived, with plain text or JSON in the "body" data entry. GCM
 * messages go out as the system's RECEIVE broadcast; the job that broadcast enqueued is checked
 * and then run by calling the service's onHandleWork directly. Both helpers idle the main looper
 * afterwards, so work the app posted has run before any assertion. shown reads the text of the
 * notification with a given id from the shadow NotificationManager, so a suppressed push shows up
 * as the previous text still being there.
 */
package com.ixvorix.chelsea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.NewAdReceived;
import com.ixvorix.chelsea.custom.TeamMessageData;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.NotificationBean;
import com.ixvorix.chelsea.services.GcmIntentService;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Push messages through FCM (MyFcmListenerService) and GCM (GcmBroadcastReceiver -> GcmIntentService). */
public class PushTest extends StadiaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager keeps every posted notification by id, which is what shown
     * queries.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void fcmPushShownOrSuppressedBySavedTypes() {
        // setupService creates the service and runs its onCreate, as the system would before
        // delivering a message.
        MyFcmListenerService fcm = Robolectric.setupService(MyFcmListenerService.class);
        fcm("{\"notification_id\":\"n1\",\"message\":\"Gates open\",\"notification_type\":\"promotions\"}", fcm);
        // With no notification rows saved for the customer, a typed push is shown.
        assertEquals("no saved settings: shown", "Gates open", shown(MyFcmListenerService.NOTIFICATION_ID));
        // The content intent is a PendingIntent; its shadow exposes the Intent it wraps, so the
        // tap target and extras can be checked without firing it.
        Intent tap = shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("n1", tap.getStringExtra("notification_id"));

        // the switches of the profile screen save these
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(app);
        // A row per type with the enabled flag: here "promotions" is off and "orders" is on.
        db.replaceNotification(db.getWritableDatabase(), new NotificationBean("-1", "promotions", false));
        db.replaceNotification(db.getWritableDatabase(), new NotificationBean("-1", "orders", true));
        fcm("{\"notification_id\":\"n2\",\"message\":\"Half price pies\",\"notification_type\":\"promotions\"}", fcm);
        // A suppressed push posts nothing, so the notification still carries the earlier "Gates
        // open" text.
        assertEquals("Gates open", shown(MyFcmListenerService.NOTIFICATION_ID));
        fcm("{\"notification_id\":\"n3\",\"message\":\"Your order is ready\",\"notification_type\":\"orders\"}", fcm);
        assertEquals("Your order is ready", shown(MyFcmListenerService.NOTIFICATION_ID));
        assertEquals("n3", shadowOf(notifications.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent().getStringExtra("notification_id"));
        fcm("{\"notification_id\":\"n4\",\"message\":\"Team news\",\"notification_type\":\"news\"}", fcm);
        // A type with no saved row ("news") is still shown.
        assertEquals("Team news", shown(MyFcmListenerService.NOTIFICATION_ID));
        fcm("{\"notification_id\":\"n5\",\"message\":\"No type\"}", fcm);
        // Once settings exist, a push without a notification_type is not shown, so "Team news"
        // stays.
        assertEquals("Team news", shown(MyFcmListenerService.NOTIFICATION_ID));
    }

    @Test
    public void fcmPlainTextPushIsShownAndCounted() {
        MyFcmListenerService fcm = Robolectric.setupService(MyFcmListenerService.class);
        // A new token makes the app register the device with the backend, which stores the
        // device_id preference used below.
        fcm.onNewToken("push-token");
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("device_id", "").isEmpty());
        String device = PreferenceManager.getDefaultSharedPreferences(app).getString("device_id", "");
        fcm("Kick-off in one hour", fcm);
        assertEquals("Kick-off in one hour", shown(MyFcmListenerService.NOTIFICATION_ID));
        // A plain-text push has no id of its own, so its receipt is reported under
        // "simpleMessage_" plus the notification id; the backend records it as one event string
        // ending in the device id.
        String stats = "stats simpleMessage_" + MyFcmListenerService.NOTIFICATION_ID + " [\"received\"] " + device;
        waitFor(() -> backend.events.contains(stats));
        fcm("{\"notification_id\":\"n6\",\"message\":\"Gates open\"}", fcm);
        // A JSON push reports its own notification_id instead.
        waitFor(() -> backend.events.contains("stats n6 [\"received\"] " + device));
    }

    @Test
    public void gcmPushCachesAdvertsAndPassesTeamCardMessages() throws Exception {
        List<Object> events = new ArrayList<>();
        // An anonymous Otto subscriber collects the payload of each event the GCM service posts on
        // the bus, in arrival order.
        Object listener = new Object() {
            @Subscribe
            public void onAd(NewAdReceived e) {
                events.add(e.getAdvert());
            }

            @Subscribe
            public void onTeamCard(TeamMessageData e) {
                events.add(e.getMessage());
            }
        };
        BusProvider.getInstance().register(listener);
        try {
            // An empty map, so the assertion below sees only the advert from this push.
            StadiaCache.adBottom = new HashMap<>();
            gcm("{\"ad_id\":\"77\",\"ad_location\":\"bottom\",\"ad_screen\":\"home\",\"ad_type\":\"image\",\"ad_content\":\"ad.png\"}");
            // The advert is cached under its ad_screen value ("home") in the map for the bottom
            // location.
            assertEquals("77", StadiaCache.adBottom.get("home").getAd_id());
            // The bus event carries the same advert that was cached.
            assertEquals(StadiaCache.adBottom.get("home"), events.get(0));

            gcm("{\"type\":\"teamcard\",\"message\":\"Your team card was topped up\"}");
            assertEquals("Your team card was topped up", events.get(1));
            // Neither the advert nor the team-card message posted a notification under the GCM id.
            assertNull("adverts and team-card messages show no notification", shown(GcmIntentService.NOTIFICATION_ID));

            gcm("{\"message\":\"Welcome to the Bridge\"}");
            assertEquals("Welcome to the Bridge", shown(GcmIntentService.NOTIFICATION_ID));
            // A plain message only shows a notification; it posts nothing on the bus, so the count
            // stays at two.
            assertEquals(2, events.size());
        } finally {
            // Unregistered in finally, so a failed assertion still leaves the bus without this
            // listener.
            BusProvider.getInstance().unregister(listener);
        }
    }

    private void fcm(String body, MyFcmListenerService fcm) {
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("body", body).build());
        // Runs the main looper until idle, so notifications and stats calls posted from the
        // handler have happened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GCM message as the system delivers it: a broadcast to GcmBroadcastReceiver, then the job it enqueued. */
    private void gcm(String message) throws Exception {
        // The package is set, so the broadcast reaches only this app's receiver.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", message);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is expected to have scheduled its work under job id 80, bound to
        // GcmIntentService.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(80);
        assertEquals(GcmIntentService.class.getName(), job.getService().getClassName());
        // Robolectric's job scheduler keeps the job but runs nothing: hand the work to the service as the system would
        GcmIntentService service = Robolectric.setupService(GcmIntentService.class);
        // onHandleWork is not public, so it is called through reflection with the same intent the
        // receiver got.
        Method work = GcmIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown(int id) {
        Notification n = shadowOf(notifications).getNotification(id);
        // Returns null when no notification has that id, and otherwise the EXTRA_TEXT shown as the
        // body.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
