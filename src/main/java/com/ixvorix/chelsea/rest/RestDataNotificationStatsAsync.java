/*
 * Sends notification statistics to the notification endpoint in one fire-and-forget request. The
 * request carries the "stats" action, app id, notification id, platform, device id, push token and
 * a list of stat strings. The call runs on the io scheduler and its callbacks come back on the
 * main thread, where the outcome is only logged. Nothing is returned, shown or posted, so callers
 * learn nothing about success or failure.
 */
package com.ixvorix.chelsea.rest;

import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class RestDataNotificationStatsAsync {

    private final static String TAG = "RestDataNotificationStatsAsync";

    private final ApiService apiService;

    /**
     * The list passed to the constructor is kept by reference, not copied. That same list object
     * goes into the request map under "stats".
     */
    private ArrayList<String> lstStats = new ArrayList<>();

    /**
     * These empty defaults are always replaced by the constructor arguments. A null argument is
     * stored and sent as null.
     */
    private String notification_id = "";
    private String platform = "";
    private String device_id = "";
    private String token = "";

    public RestDataNotificationStatsAsync(ApiService apiService, String notification_id, String platform, String device_id, String token, ArrayList<String> lstStats) {
        this.apiService = apiService;
        this.notification_id = notification_id;
        this.platform = platform;
        this.device_id = device_id;
        this.token = token;
        this.lstStats = lstStats;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The "a" key selects the server action, and this request is always the "stats"
            // action.
            params.put("a", "stats");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("notification_id", notification_id);
            params.put("platform", platform);
            params.put("device_id", device_id);
            params.put("token", token);
            params.put("stats", lstStats);

            apiService.notification(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<JsonObject>>() {

                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            // Only 2xx responses count as success. Other codes take the error log
                            // branch, and neither branch retries.
                            if (response.isSuccessful()) {
                                Log.i(TAG, response.body().toString());
                            } else {
                                Log.e(TAG, response.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
