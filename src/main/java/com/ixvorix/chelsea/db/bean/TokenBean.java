/*
 * Holds one row of the token ledger: id, timestamp text, added and removed counts, transaction id,
 * stand name and sync flag. The timestamp is set either as raw text read back from the database or
 * from a Date, which is formatted through one shared formatter.
 */
package com.ixvorix.chelsea.db.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TokenBean {

    /**
     * Shared by every instance, and used by the Date overload of setDateTime.
     */
    public static SimpleDateFormat sdf;

    static {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        // Fixes the output to London wall-clock time whatever the device zone is; for example,
        // 12:00 UTC during British Summer Time formats as "13:00:00".
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
    }

    private int id = 0;
    private String dateTime = null;
    private int addTokenCount = 0;
    private int removeTokenCount = 0;
    private String transactionId = null;
    private String beerStand = null;
    /**
     * A new bean defaults to unsynced, so addToken stores it as 'N' unless it is set to true.
     */
    private boolean sync = false;

    public TokenBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * A null Date leaves the current timestamp unchanged instead of clearing it.
     */
    public void setDateTime(Date dt) {
        if (dt != null) {
            this.dateTime = sdf.format(dt);
        }
    }

    public int getAddTokenCount() {
        return addTokenCount;
    }

    public void setAddTokenCount(int addTokenCount) {
        this.addTokenCount = addTokenCount;
    }

    public int getRemoveTokenCount() {
        return removeTokenCount;
    }

    public void setRemoveTokenCount(int removeTokenCount) {
        this.removeTokenCount = removeTokenCount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getBeerStand() {
        return beerStand;
    }

    public void setBeerStand(String beerStand) {
        this.beerStand = beerStand;
    }
}
