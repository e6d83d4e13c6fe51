/*
 * Fixed app constants plus one mutable flag, NOTIF_CHANGED.
 */
package com.ixvorix.chelsea.utils;

import java.util.Locale;

public class StadiaSettings {
    public static final String APP_ID = "YOUR_APP_ID";

    public static final String TAG = "SCChelsea";
    public static final int API_VERSION = 2;
    public static final int STADIUM_ID = 1;
    public static final int FB_MENU_POSITION = 2;

    /**
     * Captured once when the class loads, so later changes to the device locale are not picked up.
     */
    public static final Locale DATE_TIME_LOCALE = Locale.getDefault();

    public static boolean NOTIF_CHANGED = false;
}
