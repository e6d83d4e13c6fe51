/*
 * Keeps small per-user helpers: a one-way preference flag, a customer id loaded lazily and cached
 * in a static field, and a logout that wipes the stored profile and order tables plus the cached
 * past orders while leaving the cart intact.
 */
package com.ixvorix.chelsea.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.fragments.StripePaymentFragment;

public class ProfileUtils {
    /**
     * Sentinel "-2" means not yet loaded; getCustomerId replaces it with the database value, or
     * with "-1" when the lookup returns null.
     */
    public static String customerId = "-2";

    public static void updateProfileWiFiType(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // Writes only when the flag is currently false, so this method can switch it on but
            // never off.
            if (!sharedPref.getBoolean(context.getText(R.string.pref_fiveGhz).toString(), false)) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(context.getString(R.string.pref_fiveGhz), true);
                editor.commit();
            }
        } catch(Exception ex) {
            if(SWUtil.logSW) Log.e(StadiaSettings.TAG, "ProfileUtils.updateProfileWiFiType: Error:" + ex.getMessage());
        }
    }

    public static String getCustomerId(Context context) {
        // If the lookup throws, the field keeps "-2", so the next call tries the database again.
        if(customerId.equals("-2")) {
            try {
                IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(context);
                customerId = dbHelper.getCustomerId(dbHelper.getReadableDatabase());
                if(customerId == null) {
                    customerId = "-1";
                }
            } catch (Exception ex) {
                if (SWUtil.logSW)
                    Log.e(StadiaSettings.TAG, "ProfileUtils.updateProfileWiFiType: Error:" + ex.getMessage());
            }
        }
        return customerId;
    }

    public static boolean logoutFromEverywhere(Context context) {
        IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(context);
        boolean result = dbHelper.deleteProfile(dbHelper.getWritableDatabase());
        // The order table is emptied only when clearing the order items table reported success.
        if(dbHelper.emptyOrderItemsTable(dbHelper.getWritableDatabase())) {
            dbHelper.emptyOrderTable(dbHelper.getWritableDatabase());
        }
        dbHelper.close();
        //clean stadiacache
        StadiaCache.resetUserCacheWOCart();
        StripePaymentFragment.stripePaymentMethod = null;
        return result;
    }
}
