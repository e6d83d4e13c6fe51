/*
 * Gson fills the home screen button text and the welcome message from keys of the same names.
 * equals and hashCode compare both strings and allow nulls, so beans parsed from identical JSON
 * are equal and hash alike.
 */
package com.ixvorix.chelsea.rest.bean.homescreen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AwayFanInfoBean {

    @SerializedName("homeScreenButton")
    @Expose
    private String homeScreenButton;

    @SerializedName("welcomeMessage")
    @Expose
    private String welcomeMessage;

    public String getHomeScreenButton() {
        return homeScreenButton;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Using getClass instead of instanceof means a subclass instance never equals a base
        // instance, which keeps equals symmetric.
        if (o == null || o.getClass() != getClass()) return false;
        AwayFanInfoBean other = (AwayFanInfoBean) o;
        return Objects.equals(this.homeScreenButton, other.getHomeScreenButton())
                && Objects.equals(this.welcomeMessage, other.getWelcomeMessage());
    }

    @Override
    public int hashCode() {
        return Objects.hash(homeScreenButton, welcomeMessage);
    }
}
