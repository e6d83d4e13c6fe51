/*
 * Gson fills the notice title and content from "title" and "content". equals and hashCode use both
 * fields and allow nulls, so two notices with a null title and content "x" are equal and share a
 * hash.
 */
package com.ixvorix.chelsea.rest.bean.homescreen;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class NoticeBean {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("content")
    @Expose
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != getClass()) return false;
        NoticeBean other = (NoticeBean) o;
        return Objects.equals(this.title, other.getTitle())
                && Objects.equals(this.content, other.getContent());
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, content);
    }
}
