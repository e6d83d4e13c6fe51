/*
 * Gathers device details and registers the device with the backend. getPhoneNumber and getCarrier
 * read TelephonyManager only when READ_PHONE_STATE is already granted; otherwise they may ask for
 * it once, while StadiaCache.checkPhoneState is set. generateOrUpdateDeviceId fetches a Firebase
 * Installations token, saves it to default shared preferences, then registers the device or
 * updates it depending on whether a "device_id" preference exists. The "device_id" preference is
 * shared with deviceIdIsMissing and HttpUtils.
 */
package com.ixvorix.chelsea.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.rest.RestDataRegisterDeviceAsync;
import com.ixvorix.chelsea.rest.RestDataUpdateDeviceAsync;

import java.util.List;

public class PhoneUtils {

    private static final String TAG = "SCChelsea";

    /**
     * Request code that arrives in the activity's permission result callback for the
     * READ_PHONE_STATE prompt.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 50016;

    // Returns user phone number if any.
    public static String getPhoneNumber(Activity activity, Context context, boolean keepPermissionCheck) {
        String phoneNumber = null;

        if (context != null) {
            boolean hasPermission = false;

            // Without an activity the permission is never checked, so the method returns null even
            // when the permission is granted.
            if (activity != null) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // The request is asynchronous, so this call still returns null; clearing the
                    // shared flag means getPhoneNumber and getCarrier together prompt only once
                    // while it stays false.
                    if (keepPermissionCheck && StadiaCache.checkPhoneState) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

                        StadiaCache.checkPhoneState = false;
                    }
                } else {
                    hasPermission = true;
                }
            }

            if (hasPermission) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    if (tm != null) {
                        // Android can return null or an empty string here when the number is not
                        // stored on the SIM.
                        phoneNumber = tm.getLine1Number();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "PhoneUtils.getPhoneNumber:Error: " + e.getMessage());
                }
            }
        }

        return phoneNumber;
    }

    // Returns network operator.
    public static String getCarrier(Activity activity, Context context, boolean keepPermissionCheck) {
        String carrier = null;

        if (context != null) {
            boolean hasPermission = false;

            if (activity != null) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // Same permission flow as getPhoneNumber and the same shared flag, so a prompt
                    // from either method suppresses the other's.
                    if (keepPermissionCheck && StadiaCache.checkPhoneState) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE},
                                MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

                        StadiaCache.checkPhoneState = false;
                    }
                } else {
                    hasPermission = true;
                }
            }

            if (hasPermission) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    if (tm != null) {
                        carrier = tm.getNetworkOperatorName();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "PhoneUtils.getPhoneNumber:Error: " + e.getMessage());
                }
            }
        }

        return carrier;
    }

    public static String getAndroidVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The comparison is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme
        // X1", while model "X1" gives "Acme X1" by joining the two.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static int getDisplayWidth(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // Any failure, including a null activity, makes this return 0 rather than throw.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getDisplayHeight(Activity activity) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        } catch (Exception e) {
            return 0;
        }
    }


    public static void generateOrUpdateDeviceId( Context context, ApiService apiService) {
        try {
            // Only request a token when a Firebase app has been initialised
            List<FirebaseApp> firebaseApps = FirebaseApp.getApps(context);

            // When no FirebaseApp has been initialised the list is empty and no token is
            // requested.
            if (!firebaseApps.isEmpty()) {
                // The listener runs later, on the main thread, so this method returns before
                // registration starts, and exceptions inside the listener are not caught by the
                // surrounding try.
                FirebaseInstallations.getInstance().getToken(false).addOnCompleteListener(task -> {

                    // A failed token fetch is dropped silently: nothing is stored and no request
                    // is made.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get the installation token
                    String refreshedToken = task.getResult().getToken();
                    // The token is saved before the register or update request is sent.
                    PhoneUtils.addTokenToPrefences(refreshedToken,context);
                    String currentAppVersionName = PhoneUtils.getCurrentVersion(context);
                    String deviceId =   PhoneUtils.getDeviceId(context);

                    // getDeviceId returns "" when nothing is stored, so a fresh install takes the
                    // register branch and a known id takes the update branch.
                    if (deviceId == null || "".equals(deviceId)) {
                        RestDataRegisterDeviceAsync registerDeviceAsync =
                                new RestDataRegisterDeviceAsync(null, context, apiService, refreshedToken, currentAppVersionName);
                        registerDeviceAsync.execute();
                    } else {
                        RestDataUpdateDeviceAsync updateDeviceAsync =
                                new RestDataUpdateDeviceAsync(null, context, apiService, deviceId, refreshedToken, false, currentAppVersionName);
                        updateDeviceAsync.execute();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("PhoneUtils:", String.valueOf(e.getMessage()));
        }
    }

    private static String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("device_id", "");
    }

    public static boolean deviceIdIsMissing(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = sharedPreferences.getString("device_id", "");

        // An empty string counts as missing, the same test generateOrUpdateDeviceId uses to choose
        // registration.
        return (deviceId == null || deviceId.equalsIgnoreCase(""));
    }

    private static String getCurrentVersion(Context context) {
        String currentAppVersionName = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, "" is returned and is what gets sent as the app
            // version.
            currentAppVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return currentAppVersionName;
    }

    public static void addTokenToPrefences(String token, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The token is stored under the key named by R.string.gcm_id; apply updates the in-memory
        // preferences at once and writes to disk in the background.
        editor.putString(context.getString(R.string.gcm_id), token);
        editor.apply();
    }
}
