/*
 * Global switches; logSW gates error logging in the utility code.
 */
package com.ixvorix.chelsea.utils;

public class SWUtil {

    //logging
    public static boolean logSW = true;

    public static boolean logSWL = false;
}
