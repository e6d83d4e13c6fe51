// Stand-in for com.google.android.gms.analytics.Tracker (see GoogleAnalytics): keeps the hits it is sent; no service.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        hit.put("&cd", screenName);
        hits.add(hit);
    }
}
