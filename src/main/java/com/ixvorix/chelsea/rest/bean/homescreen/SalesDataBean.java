/*
 * Sales state filled by Gson. open is a boxed Boolean, so it is null when the key is missing, not
 * false. equals and hashCode cover open, button and note with nulls allowed, so a null open never
 * equals false.
 */
package com.ixvorix.chelsea.rest.bean.homescreen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class SalesDataBean {

    @SerializedName("open")
    @Expose
    private Boolean open;

    @SerializedName("button")
    @Expose
    private String button;

    @SerializedName("note")
    @Expose
    private String note;

    /**
     * May return null, so check before unboxing to boolean.
     */
    public Boolean getOpen() {
        return open;
    }

    public String getButton() {
        return button;
    }

    public String getNote() {
        return note;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != getClass()) return false;
        SalesDataBean other = (SalesDataBean) o;
        return Objects.equals(this.open, other.getOpen())
                && Objects.equals(this.button, other.getButton())
                && Objects.equals(this.note, other.getNote());
    }

    @Override
    public int hashCode() {
        return Objects.hash(open, button, note);
    }
}
