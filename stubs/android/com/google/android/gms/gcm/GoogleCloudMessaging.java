// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, which no registry serves),
// written from its caller GcmIntentService: only the members it calls.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    // The message type a GCM intent carries in its "message_type" extra; a plain message has none
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
