/*
 * Holds one shared Retrofit instance for the app's service calls, with Gson for JSON bodies and an
 * RxJava 2 adapter so calls can return RxJava types.
 */
package com.ixvorix.chelsea.api;

import com.ixvorix.chelsea.utils.HttpUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;

    // Built from HttpUtils.BASE_URL; rebuilt when BASE_URL changes
    public static synchronized Retrofit getClient() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(HttpUtils.BASE_URL)) {
            // Retrofit.Builder throws IllegalArgumentException when the base URL's path does not
            // end in a slash, so BASE_URL needs one.
            retrofit = new Retrofit.Builder()
                    .baseUrl(HttpUtils.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
