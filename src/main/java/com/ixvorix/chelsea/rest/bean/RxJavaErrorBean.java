/*
 * Gson fills error from the "error" key; getError returns null when the body has no such key.
 */
package com.ixvorix.chelsea.rest.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

// Body of a non-2xx answer: {"error": "..."}
public class RxJavaErrorBean {

    @SerializedName("error")
    @Expose
    private String error;

    public String getError() {
        return error;
    }
}
