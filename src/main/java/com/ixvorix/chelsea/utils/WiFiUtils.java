/*
 * Reads the device's Wi-Fi MAC address and checks network connectivity through Android system
 * services. getMacAddress first asks WifiManager for the current connection's MAC and, when that
 * gives null or an empty string, falls back to getWlanMacAddress, which formats the hardware
 * address of the interface named "wlan0". isOnline reports whether the active network is connected
 * or connecting.
 */
package com.ixvorix.chelsea.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class WiFiUtils {

    public static String getMacAddress(Context context) {
        String result = null;

        try {
            if (context != null) {
                WifiManager wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiMan != null) {
                    WifiInfo wifiInf = wifiMan.getConnectionInfo();
                    if (wifiInf != null) {
                        result = wifiInf.getMacAddress();
                    }
                }
            }

            //if couldn't find, check again using wlan (may not work on all androids)
            if (result == null || "".equals(result)) {
                // Used only when the Wi-Fi service gave no usable address.
                result = getWlanMacAddress();
            }
        } catch(Exception ex) {
            // The error is only logged, so the caller gets whatever result held, possibly null.
            Log.e(StadiaSettings.TAG, "getMacAddress: Error:" + ex.getMessage());
        }
        return result;
    }

    public static String getWlanMacAddress()
    {
        try
        {
            List<NetworkInterface> lstNetwork = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : lstNetwork)
            {
                if (nif.getName().equalsIgnoreCase("wlan0"))
                {
                    byte[] address = nif.getHardwareAddress();
                    if (address == null)
                    {
                        // A matching interface without a hardware address ends the search with an
                        // empty string.
                        return "";
                    }
                    StringBuilder result = new StringBuilder();

                    for (byte b : address)
                    {
                        // Masking with 0xFF turns each byte into 0 to 255; values 0 to 15 get a
                        // leading zero, so byte 10 gives "0a:" and byte -1 gives "ff:".
                        result.append(String.format("%s%s:", b >= 0 && b < 16 ? "0" : "", Integer.toHexString(b & 0xFF)));

                    }
                    if (result.length() > 0)
                    {
                        // Drops the trailing colon.
                        result.deleteCharAt(result.length() - 1);
                    }

                    return result.toString();
                }
            }
        }
        catch (Exception ex)
        {
            Log.e(StadiaSettings.TAG, "getWlanMacAddress: Error:" + ex.getMessage());
        }
        return "";
    }

    /**
     * The result argument is returned unchanged when there is no manager or no active network.
     */
    public static boolean isOnline(Context context, boolean result) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null) {
                result = netInfo != null && netInfo.isConnectedOrConnecting();
            }
        }
        return result;
    }
}
