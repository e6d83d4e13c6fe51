/*
 * Immutable holder of an active flag and three strings: season, seasonStart and seasonEnd. The
 * dates stay as the given text with no parsing, and the constructor takes them in field order.
 */
package com.ixvorix.chelsea.custom;

public class TokenServiceData {

    private final boolean active;
    private final String season;
    private final String seasonStart;
    private final String seasonEnd;

    public TokenServiceData(boolean active, String season, String seasonStart, String seasonEnd) {
        this.active = active;
        this.season = season;
        this.seasonStart = seasonStart;
        this.seasonEnd = seasonEnd;
    }

    public boolean isActive() {
        return active;
    }

    public String getSeason() {
        return season;
    }

    public String getSeasonStart() {
        return seasonStart;
    }

    public String getSeasonEnd() {
        return seasonEnd;
    }
}
