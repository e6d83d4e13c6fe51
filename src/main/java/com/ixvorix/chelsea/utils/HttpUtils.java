/*
 * Holds the service endpoints as public static fields initialised from the production constants,
 * and builds the parameters shared by API calls. The fields are not final, so any assignment to
 * them changes the endpoint seen by every later reader. addDefaultParams fills a caller's map from
 * StadiaSettings, ProfileUtils and the default shared preferences, using the Context given to the
 * constructor.
 */
package com.ixvorix.chelsea.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class HttpUtils {

    private static final String PROD_URL = "https://api.vendor.example/v2/";
    private static final String PROD_PRODUCT_IMAGE_URL = "https://cdn.vendor.example/img/product/";
    private static final String PROD_TEAM_LOGO_URL = "https://cdn.vendor.example/img/logo/";
    private static final String PROD_PAYMENT_STRIPE_DEEP_LINK = "venueapp://paymentstripe.example";
    private static final String PROD_HELP_MENU_URL = "https://content.vendor.example/content/help.php?platform=Android";
    private static final String PROD_ALLERGEN_INFO_URL = "https://webview.vendor.example/allergen.php";
    private static final String PROD_TERMS_URL = "https://www.club.example/en/terms-and-conditions";

    public static String HELP_MENU_URL = PROD_HELP_MENU_URL;
    public static String TERMS_URL = PROD_TERMS_URL;
    public static String ALLERGEN_INFO_URL = PROD_ALLERGEN_INFO_URL;
    public static String PAYMENT_STRIPE_DEEP_LINK = PROD_PAYMENT_STRIPE_DEEP_LINK;
    public static String BASE_URL = PROD_URL;
    public static String PRODUCT_IMAGE_BASE_URL = PROD_PRODUCT_IMAGE_URL;
    public static String TEAM_LOGO_BASE_URL = PROD_TEAM_LOGO_URL;
    public static boolean TEST = false;

    /**
     * Used by addDefaultParams to read the stored device id and the customer id.
     */
    private final Context mContext;

    public HttpUtils(Context context) {
        mContext = context;
    }

    // Add default API calls parameters to the params map and return it.
    private HashMap<String, Object> addDefaultParams(HashMap<String, Object> params) {

        // Writes into the caller's map and returns that same map, overwriting any existing values
        // under these keys; device_id is "" until a device id has been stored in preferences.
        params.put("app_id", StadiaSettings.APP_ID);
        params.put("customer_id", (String.valueOf(ProfileUtils.getCustomerId(mContext)) != null) ? String.valueOf(ProfileUtils.getCustomerId(mContext)) : "");
        params.put("device_id", PreferenceManager.getDefaultSharedPreferences(mContext).getString("device_id", ""));
        params.put("lang", "en");
        params.put("sid", StadiaSettings.STADIUM_ID);

        return params;
    }
}
