/*
 * Carries a success flag, a home screen button value and a welcome message. Each field has a plain
 * setter and a with-method that sets it and returns the same object, so calls can be chained.
 */
package com.ixvorix.chelsea.rest.bean;

public class AwaySeatingResponse {

    /**
     * Boxed, so it is null until set; unboxing getSuccess() to boolean before then throws
     * NullPointerException.
     */
    private Boolean success;
    private String homeScreenButton;
    private String welcomeMessage;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public AwaySeatingResponse withSuccess(Boolean success) {
        this.success = success;
        return this;
    }

    public String getHomeScreenButton() {
        return homeScreenButton;
    }

    public void setHomeScreenButton(String homeScreenButton) {
        this.homeScreenButton = homeScreenButton;
    }

    public AwaySeatingResponse withHomeScreenButton(String homeScreenButton) {
        this.homeScreenButton = homeScreenButton;
        return this;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public AwaySeatingResponse withWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
        return this;
    }

}
