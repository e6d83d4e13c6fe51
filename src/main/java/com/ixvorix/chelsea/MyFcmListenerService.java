/*
 * Receives push messages, shows them as system notifications, reports their receipt to the
 * backend, and keeps the device registration current when the messaging token changes.
 * onMessageReceived takes the text from the data payload or the notification body and parses it as
 * JSON. It checks the per-type opt-in flags stored in the local database, then calls
 * sendNotification and sendNotificationStats. Text that is not JSON is shown as-is under a
 * generated id. onNewToken saves the token in default shared preferences, then registers the
 * device or updates it, depending on whether a device_id is stored.
 */
package com.ixvorix.chelsea;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.rest.RestDataNotificationStatsAsync;
import com.ixvorix.chelsea.rest.RestDataRegisterDeviceAsync;
import com.ixvorix.chelsea.rest.RestDataUpdateDeviceAsync;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Static and reassigned by every constructor call. notify uses it as the notification id, so a
     * later notification with the same value replaces the earlier one on screen.
     */
    public static int NOTIFICATION_ID = 1;

    private String token = null;
    private final ApiService apiService;
    private final CompositeDisposable disposable;

    private NotificationManager mNotificationManager;
    /**
     * Set in onMessageReceived and read later by the task that sendNotificationStats posts. That
     * task reads the field when it runs, not the value it held when the task was posted.
     */
    private String notification_id = "";

    public MyFcmListenerService() {
        // nextInt(100) yields a value from 0 to 99.
        NOTIFICATION_ID = new Random().nextInt(100);
        apiService = ApiClient.getClient().create(ApiService.class);
        disposable = new CompositeDisposable();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Becomes true only after the JSON path finishes. A JSONException leaves it false, so the
        // raw text is shown by the fallback below.
        boolean processed = false;
        ArrayList<String> pushNotifStatus = new ArrayList<>();
        String message = null;
        // A "body" entry takes precedence over "instruction"; any other data keys yield no message
        // here.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            if (data.containsKey("body")) {
                message = data.get("body");
            } else if (data.containsKey("instruction")) {
                message = data.get("instruction");
            }
        }

        // The notification payload is consulted only when the data payload produced no text.
        if (message == null && remoteMessage.getNotification() != null) {
            try {
                message = remoteMessage.getNotification().getBody();
            } catch (Exception e) {
                Log.e("MyFcmListenerService: ", String.valueOf(e.getMessage()));
            }
        }

        if (message != null) {
            try {
                IxvoRixDatabaseHelper mIxvoRixDatabaseHelper = new IxvoRixDatabaseHelper(getApplicationContext());
                boolean isAllowedNotification;
                // Maps a notification type to its enabled flag. An empty map means the user has no
                // saved settings, and everything is allowed.
                HashMap<String, Boolean> values = mIxvoRixDatabaseHelper.getAllNotificationValues(mIxvoRixDatabaseHelper.getReadableDatabase());

                // Plain non-JSON text throws here and skips both the notification and the stats
                // call in this block.
                JSONObject obj = new JSONObject(message);
                notification_id = "";
                if (obj.has("notification_id")) {
                    notification_id = obj.getString("notification_id");
                }
                String text = "";
                if (obj.has("message")) {
                    text = obj.getString("message");
                }

                // Once settings exist, a message with no notification_type is suppressed.
                // "promotions" and "orders" follow their stored flag and are suppressed when the
                // flag is absent. Any other type is shown. Example: with values
                // {promotions=false}, "promotions" is hidden, "orders" is hidden, and "news" is
                // shown.
                if(values.size() > 0) {
                    isAllowedNotification = false;
                    if (obj.has("notification_type")) {
                        String type = obj.getString("notification_type");
                        switch (type) {
                            case "promotions":
                                if (values.containsKey(type)) {
                                    isAllowedNotification = values.get(type);
                                }
                                break;
                            case "orders":
                                if (values.containsKey(type)) {
                                    isAllowedNotification = values.get(type);
                                }
                                break;
                            default:
                                isAllowedNotification = true;
                                break;
                        }
                    }
                } else {
                    // Default is true for unknown user setttings
                    isAllowedNotification = true;
                }

                // Receipt is reported whether or not the notification was displayed.
                if(isAllowedNotification) {
                    sendNotification(text, notification_id);
                }
                pushNotifStatus.add("received");
                sendNotificationStats(pushNotifStatus);
                processed = true;
            } catch (JSONException e) {
                Log.e("SCChelsea", "GcmIntentService: " + e.getMessage());
            }
            // Example: a body of "Hello" fails to parse, and with NOTIFICATION_ID 42 the id
            // becomes "simpleMessage_42".
            if (!processed) {
                pushNotifStatus.add("received");
                notification_id = "simpleMessage_"+NOTIFICATION_ID;
                sendNotification(message, notification_id);
                sendNotificationStats(pushNotifStatus);
            }
        }
    }

    /**
     * Nothing is sent unless the status list is non-empty, notification_id is non-empty and a
     * stored token exists.
     */
    private void sendNotificationStats(ArrayList<String> pushNotifStatus) {
        if (pushNotifStatus != null && pushNotifStatus.size() > 0) {
            // getRegistrationId starts an asynchronous token fetch but returns what is already in
            // preferences, so on first use this may be "" and the stats are skipped.
            token = getRegistrationId(getApplicationContext());
            if (notification_id != null && !notification_id.equals("")) {
                if (this.token != null && !this.token.equals("")) {
                    // The request object is built and started on the main thread rather than the
                    // messaging callback thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        String device_id = getAppDeviceId();
                        RestDataNotificationStatsAsync statsAsync =
                                new RestDataNotificationStatsAsync(apiService, notification_id,
                                        "Android", device_id, token, pushNotifStatus);
                        statsAsync.execute();
                    });
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        sendRegistrationToServer(token);
    }

    private void sendNotification(String message, String notificationId) {
        // The notification id travels to WelcomeActivity as the "notification_id" extra.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra("notification_id", notificationId);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Every notification uses request code 0 and the same target, so FLAG_UPDATE_CURRENT makes
        // them share one PendingIntent whose extras are replaced by the latest call. FLAG_ONE_SHOT
        // lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
        // The channel is created only when missing; later calls reuse the existing one and keep
        // any user changes to it.
        if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            CharSequence name = "Miscellaneous";
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_notifications).setContentText(message)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);

        Notification notification = notificationBuilder.build();
        // Reusing NOTIFICATION_ID replaces a notification already showing with the same id from
        // this service instance.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * The token is stored before either request, so getFcmToken sees it afterwards. An empty
     * stored device_id means the device was never registered, so a registration is sent; otherwise
     * the stored id is updated with the new token.
     */
    private void sendRegistrationToServer(String token) {
        addTokenToPrefences(token, getApplicationContext());
        String currentVersion = getCurrentVersion();
        String device_id = getAppDeviceId();
        if(device_id == null || "".equals(device_id)) {
            RestDataRegisterDeviceAsync registerDeviceAsync =
                    new RestDataRegisterDeviceAsync(null,
                            getApplicationContext(), apiService, token, currentVersion);
            registerDeviceAsync.execute();
        } else {
            RestDataUpdateDeviceAsync updateDeviceAsync =
                    new RestDataUpdateDeviceAsync(null, getApplicationContext(),
                            apiService, device_id, token, false, currentVersion);
            updateDeviceAsync.execute();
        }
    }

    private String getAppDeviceId() {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default "" is what sendRegistrationToServer treats as not yet registered.
        return mPreferences.getString("device_id", "");
    }

    private String getCurrentVersion() {
        // Stays "" when the package lookup fails.
        String currentVersion = "";
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersion;
    }

    public static void addTokenToPrefences(String token, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The key comes from the gcm_id string resource; getFcmToken reads the same key.
        editor.putString(context.getString(R.string.gcm_id), token);
        editor.apply();
    }

    /**
     * Returns the token already saved in preferences, or "" when none is saved; the fetch it
     * triggers only affects later calls.
     */
    public static String getRegistrationId(Context context) {
        getFirebaseInstanceId(context);
        String registrationId = getFcmToken(context);
        if (registrationId.isEmpty()) {
            return "";
        } else {
            return registrationId;
        }
    }

    private static void getFirebaseInstanceId(Context context) {
        // Only ask for a token when a Firebase app has been initialised (as PhoneUtils does)
        if (FirebaseApp.getApps(context).isEmpty()) return;
        // The callback writes the fresh token to preferences when it completes. A failed fetch is
        // only logged and leaves the stored value unchanged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if(!task.isSuccessful()) {
                Log.w("SCChelsea", "getToken failed", task.getException());
                return;
            }
            addTokenToPrefences(task.getResult(), context);
        });
    }

    public static String getFcmToken(Context context) {
        // Returns "" rather than null when no token has been stored.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(R.string.gcm_id), "");
    }
}
