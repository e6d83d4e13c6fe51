/*
 * Handles incoming GCM push payloads on a background job by parsing the "message" extra as JSON
 * and routing it one of three ways. Team-card payloads are posted on the event bus as
 * TeamMessageData. Payloads with "ad_id" become an AdvertScreenBean stored in a StadiaCache map
 * chosen by its location. Anything else becomes a system notification through sendNotification.
 * The isTeamCardMessage and teamCardMessage fields carry the team-card result from the parsing
 * step to the posting step, and the wakeful intent is completed at the end so the receiver's wake
 * lock is released.
 */
package com.ixvorix.chelsea.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.StadiaHome;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.NewAdReceived;
import com.ixvorix.chelsea.custom.TeamMessageData;
import com.ixvorix.chelsea.rest.bean.AdvertScreenBean;
import com.ixvorix.chelsea.utils.StadiaCache;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends JobIntentService {

    public static final String TAG ="SCChelsea";
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    /**
     * Set while parsing a team-card payload and cleared again once its TeamMessageData has been
     * posted.
     */
    private boolean isTeamCardMessage = false;
    private String teamCardMessage = "";

    /**
     * Job id handed to JobIntentService, so every enqueue for this service uses this same id.
     */
    static final int SERVICE_JOB_ID = 80;

    /**
     * Scheduling entry point for callers; JobIntentService then runs onHandleWork on a background
     * thread with the given intent.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GcmIntentService.class, SERVICE_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Only MESSAGE_TYPE_MESSAGE is handled; other message types go straight on to
            // releasing the wake lock.
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE :
                    if (extras.getString("message") != null) {
                        String message = extras.getString("message");
                        // Starts true and is cleared by team-card or ad payloads, so only plain
                        // messages reach sendNotification.
                        boolean doNotification = true;
                        try {
                            // A payload that is not JSON throws here and keeps doNotification
                            // true, so the raw text is shown: "Kick-off soon" becomes a
                            // notification reading "Kick-off soon".
                            JSONObject jsonObject = new JSONObject(message);

                            // The type comparison ignores case, so "TeamCard" also matches; the
                            // flags are set before reading "message", so a JSONException there
                            // skips the rest of the parsing.
                            if (jsonObject.has("type") &&
                                    "teamcard".equalsIgnoreCase(jsonObject.getString("type"))) {
                                isTeamCardMessage = true;
                                doNotification = false;
                                teamCardMessage = jsonObject.getString("message");
                            }

                            if (jsonObject.has("ad_id") &&
                                    jsonObject.getString("ad_id") != null) {
                                // The whole payload is parsed again with Gson; its errors are
                                // caught here so they do not reach the outer JSONException
                                // handler.
                                try {
                                    AdvertScreenBean adScreenBean = new Gson().fromJson(message, AdvertScreenBean.class);
                                    if (adScreenBean != null) {
                                        // Bottom and pop-up ads are cached under their ad_screen
                                        // and also announced with NewAdReceived so listeners can
                                        // show them at once.
                                        if ("bottom".equalsIgnoreCase(adScreenBean.getAd_location())) {
                                            StadiaCache.adBottom.put(adScreenBean.getAd_screen(), adScreenBean);
                                            BusProvider.getInstance().post(new NewAdReceived(adScreenBean));
                                        }

                                        if ("pop-up".equalsIgnoreCase(adScreenBean.getAd_location())) {
                                            StadiaCache.adPopup.put(adScreenBean.getAd_screen(), adScreenBean);
                                            BusProvider.getInstance().post(new NewAdReceived(adScreenBean));
                                        }

                                        // In-between ads are only cached, with no bus event, so
                                        // they appear only when that cache is next read.
                                        if ("in-between".equalsIgnoreCase(adScreenBean.getAd_location())) {
                                            StadiaCache.adBetween.put(adScreenBean.getAd_screen(), adScreenBean);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "GcmIntentService: " + e.getMessage());
                                }

                                // Every payload carrying "ad_id" is kept out of the notification
                                // tray, even if Gson failed or the location matched none of the
                                // three.
                                doNotification = false;
                            }

                            // For plain JSON the notification shows the inner text:
                            // {"message":"Gates open"} displays "Gates open", while JSON without
                            // that key is shown as its raw text.
                            if (doNotification && jsonObject.has("message")) {
                                message = jsonObject.getString("message");
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "GcmIntentService: " + e.getMessage());
                        }

                        if (isTeamCardMessage) {
                            // Posted after the try block, so a team card still reaches the bus
                            // when a later step in parsing threw.
                            BusProvider.getInstance().post(new TeamMessageData(teamCardMessage));
                            isTeamCardMessage = false;
                        }

                        if (doNotification) {
                            // -1 tells sendNotification not to add a fragment position to the
                            // launch intent.
                            sendNotification(message,-1);
                        }
                    }

                    Log.i(TAG, "Received: " + extras.toString());
                    break;
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, int fragmentPosition) {

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, StadiaHome.class);
        // Opens a specific Fragment from the notification when a position is given
        if (fragmentPosition >= 0) {
            intent.putExtra(StadiaHome.FRAGMENT_POSITION_PARAM, fragmentPosition);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent whose extras are replaced by this intent's.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
        CharSequence channelName = getString(R.string.default_notification_channel_name);
        // The channel is created only when the manager does not already have one with this id;
        // later calls reuse it.
        if (mNotificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        mBuilder.setContentTitle("CFC express")
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg).setBigContentTitle("CFC express"))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);

        Notification notification = mBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // NOTIFICATION_ID is the fixed value 1, so each new notification replaces the previous one
        // rather than stacking.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}
