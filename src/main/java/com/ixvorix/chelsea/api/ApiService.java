/*
 * Declares the Retrofit endpoints the app calls on its backend. Each method POSTs the given map as
 * the request body to its path. Each returns a Single that emits the whole Response with a
 * JsonObject body, and callers read the status and JSON themselves.
 */
package com.ixvorix.chelsea.api;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * Because the result type is Response, replies with non-2xx status arrive as normal values.
     * Only network or conversion failures reach the Single's error path.
     */
    @POST("version")
    Single<Response<JsonObject>> version(@Body Map<String, Object> map);

    @POST("general")
    Single<Response<JsonObject>> general(@Body Map<String, Object> map);

    @POST("schedule")
    Single<Response<JsonObject>> schedule(@Body Map<String, Object> map);

    @POST("stadium")
    Single<Response<JsonObject>> stadium(@Body Map<String, Object> map);

    @POST("fnb")
    Single<Response<JsonObject>> fnb(@Body Map<String, Object> map);

    @POST("customer")
    Single<Response<JsonObject>> customer(@Body Map<String, Object> map);

    @POST("order")
    Single<Response<JsonObject>> order(@Body Map<String, Object> map);

    @POST("send_order")
    Single<Response<JsonObject>> send_order(@Body Map<String, Object> map);

    @POST("notification")
    Single<Response<JsonObject>> notification(@Body Map<String, Object> map);

    @POST("teamcard")
    Single<Response<JsonObject>> teamcard(@Body Map<String, Object> map);

    @POST("auth")
    Single<Response<JsonObject>> auth(@Body Map<String, Object> map);

    @POST("advertisement")
    Single<Response<JsonObject>> advertisement(@Body Map<String, Object> map);

}
