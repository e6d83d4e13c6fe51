/*
 * Holds one advert's type, link, time on screen, destination link and optional content number,
 * filled either through setters or from an org.json object. The JSON constructor copies fields in
 * a fixed order and swallows any parse failure, so callers get an object even when parsing fails,
 * possibly only partly filled.
 */
package com.ixvorix.chelsea.rest.bean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertBean {
    private final static String TAG = "SCChelsea";

    private String type = "advert";
    private String link = "";
    private int time_on_screen = 0;
    private String destination_link = "";
    private int content = 0;

    public AdvertBean() {

    }

    /**
     * Each getter throws JSONException when its key is missing or has the wrong type. Fields set
     * before the failing key keep their parsed values, and the rest keep the defaults above. For
     * example, a missing "destination_link" leaves it as "" and content as 0.
     */
    public AdvertBean(JSONObject advert) {
        try {
            setType(advert.getString("type"));
            setLink(advert.getString("link"));
            setTime_on_screen(advert.getInt("time_on_screen"));
            setDestination_link(advert.getString("destination_link"));
            if(advert.has("content")) {
                setContent(advert.getInt("content"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "AdvertBean: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "AdvertBean: " + e.getMessage());
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getTime_on_screen() {
        return time_on_screen;
    }

    public void setTime_on_screen(int time_on_screen) {
        this.time_on_screen = time_on_screen;
    }

    public String getDestination_link() {
        return destination_link;
    }

    public void setDestination_link(String destination_link) {
        this.destination_link = destination_link;
    }

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }
}
