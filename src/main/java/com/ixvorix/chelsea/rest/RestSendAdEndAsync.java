/*
 * Reports to the advertisement endpoint that the given ad reached its end, sending an "event"
 * action with ad_event "end" together with the app id, customer id, os and ad id. It runs as a
 * fire-and-forget request on an IO thread with no dialog and no bus event; the reply and any error
 * are only logged.
 */
package com.ixvorix.chelsea.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.rest.bean.AdvertScreenBean;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestSendAdEndAsync {

    private static final String TAG = RestSendAdEndAsync.class.getSimpleName();
    /**
     * Has to be non-null when execute runs, because its ad id is read while the parameters are
     * built; otherwise the catch block logs and nothing is sent.
     */
    private AdvertScreenBean ad;
    private Context mContext;
    private ApiService apiService;
    private CompositeDisposable disposable;

    public RestSendAdEndAsync(Context mContext, ApiService apiService, CompositeDisposable disposable, AdvertScreenBean ad) {
        this.mContext = mContext;
        this.apiService = apiService;
        this.disposable = disposable;
        this.ad = ad;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "event");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            // The event value "end" is the only parameter separating this request from the display
            // and close reports.
            params.put("os", "android");
            params.put("ad_id", ad.getAd_id());
            params.put("ad_event", "end");
            // Tied to the caller's CompositeDisposable so the request stops if that container is
            // disposed first.
            disposable.add(apiService.advertisement(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            // Logs the HTTP status message whatever the status code; the result is
                            // not passed to anyone.
                            Log.i(TAG, response.message());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors such as lost connectivity are logged and the event is lost.
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    })
            );
        } catch (Exception e) {
            // Any exception before the request starts is logged here instead of reaching the
            // caller.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
