/*
 * Collects the raw replies of several backend requests into one object, one field per data set.
 * Each field keeps the whole Retrofit Response rather than just its body, so each call's status
 * can be checked separately. Every field starts null and stays null until its setter runs.
 */
package com.ixvorix.chelsea.bean;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class GeneralAppDataBean {

    /**
     * A stored Response may still be unsuccessful, and then its body() is null. Check isSuccessful
     * before reading the JSON.
     */
    private Response<JsonObject> homeData;
    private Response<JsonObject> termsAndConditions;
    private Response<JsonObject> matchdayData;
    private Response<JsonObject> openOrders;
    private Response<JsonObject> stadiumSections;
    private Response<JsonObject> stadiumSeatings;
    /**
     * Stored apart from stadiumSeatings, so the two seating sets can come from separate responses.
     */
    private Response<JsonObject> stadiumAwaySeatings;
    /**
     * Holds a Response like the other fields; despite its name, it is not a java.util.Map.
     */
    private Response<JsonObject> map;
    private Response<JsonObject> seasonTicketSeatData;

    public Response<JsonObject> getHomeData() {
        return homeData;
    }

    public void setHomeData(Response<JsonObject> homeData) {
        this.homeData = homeData;
    }

    public Response<JsonObject> getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(Response<JsonObject> termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public Response<JsonObject> getMatchdayData() {
        return matchdayData;
    }

    public void setMatchdayData(Response<JsonObject> matchdayData) {
        this.matchdayData = matchdayData;
    }

    public Response<JsonObject> getOpenOrders() {
        return openOrders;
    }

    public void setOpenOrders(Response<JsonObject> openOrders) {
        this.openOrders = openOrders;
    }

    public Response<JsonObject> getStadiumSections() {
        return stadiumSections;
    }

    public void setStadiumSections(Response<JsonObject> stadiumSections) {
        this.stadiumSections = stadiumSections;
    }

    public Response<JsonObject> getStadiumSeatings() {
        return stadiumSeatings;
    }

    public void setStadiumSeatings(Response<JsonObject> stadiumSeatings) {
        this.stadiumSeatings = stadiumSeatings;
    }

    public Response<JsonObject> getStadiumAwaySeatings() {
        return stadiumAwaySeatings;
    }

    public void setStadiumAwaySeatings(Response<JsonObject> stadiumAwaySeatings) {
        this.stadiumAwaySeatings = stadiumAwaySeatings;
    }

    public Response<JsonObject> getMap() {
        return map;
    }

    public void setMap(Response<JsonObject> map) {
        this.map = map;
    }

    public Response<JsonObject> getSeasonTicketSeatData() {
        return seasonTicketSeatData;
    }

    public void setSeasonTicketSeatData(Response<JsonObject> seasonTicketSeatData) {
        this.seasonTicketSeatData = seasonTicketSeatData;
    }

}
