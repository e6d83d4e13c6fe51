/*
 * Holds one match entry from the home screen JSON, with every value kept as the raw string Gson
 * reads. This includes the date, which arrives already split into day of week, day, month, year
 * and hour pieces alongside a combined dateTime. Nothing is parsed or validated here, so a missing
 * key just leaves its field null. equals and hashCode both cover all seventeen fields, so lists of
 * these beans can be compared by value, as HomeDataBean.equals does for its match list.
 */
package com.ixvorix.chelsea.rest.bean.homescreen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class MatchDataBean {

    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Kept separate from id; both are plain strings and both take part in equality, so two entries
     * with the same matchId but a different id are not equal.
     */
    @SerializedName("matchId")
    @Expose
    private String matchId;

    @SerializedName("eventType")
    @Expose
    private String eventType;

    @SerializedName("homeName")
    @Expose
    private String homeName;

    @SerializedName("guestName")
    @Expose
    private String guestName;

    @SerializedName("gameType")
    @Expose
    private String gameType;

    @SerializedName("homeLogo")
    @Expose
    private String homeLogo;

    @SerializedName("homeLogoUrl")
    @Expose
    private String homeLogoUrl;

    /**
     * The JSON keys here are case-sensitive camelCase and must match the server exactly. This one
     * is "guestLogo" while its URL partner below is "awayLogoUrl", so renaming either field needs
     * its annotation kept.
     */
    @SerializedName("guestLogo")
    @Expose
    private String guestLogo;

    @SerializedName("awayLogoUrl")
    @Expose
    private String awayLogoUrl;

    @SerializedName("eventName")
    @Expose
    private String eventName;

    /**
     * dateTime is stored as received, and nothing here checks it against the split date fields, so
     * the two can disagree if the server sends them that way.
     */
    @SerializedName("dateTime")
    @Expose
    private String dateTime;

    @SerializedName("dateDayWeek")
    @Expose
    private String dateDayWeek;

    @SerializedName("dateDay")
    @Expose
    private String dateDay;

    @SerializedName("dateMonth")
    @Expose
    private String dateMonth;

    @SerializedName("dateYear")
    @Expose
    private String dateYear;

    /**
     * The hour is a string too, so any formatting such as leading zeros is whatever the JSON
     * carried.
     */
    @SerializedName("dateHour")
    @Expose
    private String dateHour;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getHomeName() {
        return homeName;
    }

    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public String getGuestName() {
        return guestName;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getHomeLogo() {
        return homeLogo;
    }

    public void setHomeLogo(String homeLogo) {
        this.homeLogo = homeLogo;
    }

    public String getHomeLogoUrl() {
        return homeLogoUrl;
    }

    public void setHomeLogoUrl(String homeLogoUrl) {
        this.homeLogoUrl = homeLogoUrl;
    }

    public String getGuestLogo() {
        return guestLogo;
    }

    public void setGuestLogo(String guestLogo) {
        this.guestLogo = guestLogo;
    }

    public String getAwayLogoUrl() {
        return awayLogoUrl;
    }

    public void setAwayLogoUrl(String awayLogoUrl) {
        this.awayLogoUrl = awayLogoUrl;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getDateDayWeek() {
        return dateDayWeek;
    }

    public void setDateDayWeek(String dateDayWeek) {
        this.dateDayWeek = dateDayWeek;
    }

    public String getDateDay() {
        return dateDay;
    }

    public void setDateDay(String dateDay) {
        this.dateDay = dateDay;
    }

    public String getDateMonth() {
        return dateMonth;
    }

    public void setDateMonth(String dateMonth) {
        this.dateMonth = dateMonth;
    }

    public String getDateYear() {
        return dateYear;
    }

    public void setDateYear(String dateYear) {
        this.dateYear = dateYear;
    }

    public String getDateHour() {
        return dateHour;
    }

    public void setDateHour(String dateHour) {
        this.dateHour = dateHour;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // A null or a different runtime class, including a subclass, is unequal; Objects.equals
        // below then treats two null fields as equal.
        if (o == null || o.getClass() != getClass()) return false;
        MatchDataBean other = (MatchDataBean) o;
        // Compares through the other bean's getters. The field order differs from the declaration
        // order but covers the same seventeen fields as hashCode.
        return Objects.equals(this.id, other.getId())
                && Objects.equals(this.eventType, other.getEventType())
                && Objects.equals(this.homeName, other.getHomeName())
                && Objects.equals(this.guestName, other.getGuestName())
                && Objects.equals(this.gameType, other.getGameType())
                && Objects.equals(this.homeLogo, other.getHomeLogo())
                && Objects.equals(this.homeLogoUrl, other.getHomeLogoUrl())
                && Objects.equals(this.guestLogo, other.getGuestLogo())
                && Objects.equals(this.awayLogoUrl, other.getAwayLogoUrl())
                && Objects.equals(this.eventName, other.getEventName())
                && Objects.equals(this.dateTime, other.getDateTime())
                && Objects.equals(this.matchId, other.getMatchId())
                && Objects.equals(this.dateDayWeek, other.getDateDayWeek())
                && Objects.equals(this.dateDay, other.getDateDay())
                && Objects.equals(this.dateMonth, other.getDateMonth())
                && Objects.equals(this.dateYear, other.getDateYear())
                && Objects.equals(this.dateHour, other.getDateHour());
    }

    @Override
    public int hashCode() {
        // Must list the same fields as equals so that equal beans hash alike, which means a new
        // field has to be added in both places. Objects.hash accepts nulls, so an all-null bean
        // still hashes.
        return Objects.hash(id, eventType, homeName, guestName, gameType, homeLogo, homeLogoUrl, guestLogo, awayLogoUrl,
                eventName, dateTime, matchId, dateDayWeek, dateDay, dateMonth, dateYear, dateHour);
    }
}
