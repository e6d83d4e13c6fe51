// Stand-in for com.google.android.gms.analytics.GoogleAnalytics: its implementation (play-services-analytics-impl) is
// not served, and the one served version that holds it (8.4.0) needs play-services-basement 8.4.0, which clashes with
// the basement 17 the other Play services use. Written from its caller WelcomeFragment: only the members it calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the settings in the given xml resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
