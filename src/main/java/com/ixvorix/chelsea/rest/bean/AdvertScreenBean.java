/*
 * Describes an ad slot for a screen: where it sits, how large it is, what it shows, how long it
 * displays and how long its data stays valid. calculateValidity compares the stored unixtime with
 * the current clock to decide whether that data has expired.
 */
package com.ixvorix.chelsea.rest.bean;

public class AdvertScreenBean {

    private String ad_id = "";
    private String ad_location = "bottom";
    private int ad_width = 0;
    private int ad_height = 0;
    private String ad_screen = "home";
    private String ad_type = "image";
    private String ad_content = null;
    private String ad_destination = null;
    private int ad_display_time = 30;
    /**
     * Validity window in seconds, since calculateValidity compares it with a difference of
     * seconds.
     */
    private int ad_validity_time = 300;
    /**
     * Unix time in seconds when the data was stored; 0 means unset, which calculateValidity treats
     * as never expiring.
     */
    private long unixtime = 0;

    public AdvertScreenBean() {

    }

    /**
     * Returns false only once more than ad_validity_time seconds have passed since unixtime. With
     * unixtime 1000 and a window of 300, a clock at 1300 still gives true and 1301 gives false. A
     * unixtime of 0 or below skips the check and returns true.
     */
    public boolean calculateValidity() {
        boolean ret = true;
        // Milliseconds are divided by 1000 so the comparison uses the same seconds unit as
        // unixtime.
        long current_unixtime = System.currentTimeMillis()/1000;

        if(unixtime > 0) {
            if((current_unixtime - unixtime) > ad_validity_time) {
                ret = false;
            }
        }

        return ret;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getAd_location() {
        return ad_location;
    }

    public void setAd_location(String ad_location) {
        this.ad_location = ad_location;
    }

    public int getAd_width() {
        return ad_width;
    }

    public void setAd_width(int ad_width) {
        this.ad_width = ad_width;
    }

    public int getAd_height() {
        return ad_height;
    }

    public void setAd_height(int ad_height) {
        this.ad_height = ad_height;
    }

    public String getAd_screen() {
        return ad_screen;
    }

    public void setAd_screen(String ad_screen) {
        this.ad_screen = ad_screen;
    }

    public String getAd_type() {
        return ad_type;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    public String getAd_content() {
        return ad_content;
    }

    public void setAd_content(String ad_content) {
        this.ad_content = ad_content;
    }

    public String getAd_destination() {
        return ad_destination;
    }

    public void setAd_destination(String ad_destination) {
        this.ad_destination = ad_destination;
    }

    public int getAd_display_time() {
        return ad_display_time;
    }

    public void setAd_display_time(int ad_display_time) {
        this.ad_display_time = ad_display_time;
    }

    public int getAd_validity_time() {
        return ad_validity_time;
    }

    public void setAd_validity_time(int ad_validity_time) {
        this.ad_validity_time = ad_validity_time;
    }

    public long getUnixtime() {
        return unixtime;
    }

    public void setUnixtime(long unixtime) {
        this.unixtime = unixtime;
    }
}
