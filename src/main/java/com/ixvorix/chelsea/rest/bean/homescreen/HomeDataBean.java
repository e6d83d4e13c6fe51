/*
 * Holds the home screen response as Gson maps it from JSON. Each field is filled from the key in
 * its @SerializedName, and @Expose keeps the field included when Gson is set to skip unannotated
 * fields. Nested beans carry the sales, match list, notice and away-fan data, and equals and
 * hashCode compare all five fields by value.
 */
package com.ixvorix.chelsea.rest.bean.homescreen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class HomeDataBean {

    /**
     * The getter and setter call this SalesData, but the JSON key is "sales"; the field can be
     * renamed as long as the annotation value stays.
     */
    @SerializedName("sales")
    @Expose
    private SalesDataBean sales;

    @SerializedName("match_data")
    @Expose
    private List<MatchDataBean> matchData = null;

    @SerializedName("notice")
    @Expose
    private NoticeBean notice = null;

    @SerializedName("away_fan_info")
    @Expose
    private AwayFanInfoBean awayFanInfo = null;

    /**
     * A Boolean rather than boolean, so a response without the key leaves it null instead of
     * false; callers must check for null before unboxing.
     */
    @SerializedName("success")
    @Expose
    private Boolean success = null;

    public SalesDataBean getSalesData() {
        return sales;
    }

    public void setSalesData(SalesDataBean salesData) {
        this.sales = salesData;
    }

    public List<MatchDataBean> getMatchData() {
        return matchData;
    }

    public void setMatchData(List<MatchDataBean> matchData) {
        this.matchData = matchData;
    }

    public NoticeBean getNotice() {
        return notice;
    }

    public void setNotice(NoticeBean notice) {
        this.notice = notice;
    }

    public AwayFanInfoBean getAwayFanInfo() {
        return awayFanInfo;
    }

    public void setAwayFanInfo(AwayFanInfoBean awayFanInfo) {
        this.awayFanInfo = awayFanInfo;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Uses getClass rather than instanceof, so a subclass instance is never equal to a
        // HomeDataBean.
        if (o == null || o.getClass() != getClass()) return false;
        HomeDataBean other = (HomeDataBean) o;
        return Objects.equals(this.sales, other.getSalesData())
                && Objects.equals(this.matchData, other.getMatchData())
                && Objects.equals(this.notice, other.getNotice())
                && Objects.equals(this.awayFanInfo, other.getAwayFanInfo())
                && Objects.equals(this.success, other.getSuccess());
    }

    @Override
    public int hashCode() {
        return Objects.hash(sales, matchData, notice, awayFanInfo, success);
    }
}
