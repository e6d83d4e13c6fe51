/*
 * Sends the current push registration id for the customer to the server as an "updategcm" call.
 * execute builds the parameter map and runs ApiService.customer on the io scheduler, and the
 * outcome is only logged on the main thread. The subscription goes into the caller's
 * CompositeDisposable, so it is cancelled along with the caller's other requests.
 */
package com.ixvorix.chelsea.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestDataUpdateGCMAsync {

    private Context mContext;
    private CompositeDisposable disposable;
    private static final String TAG = RestDataUpdateGCMAsync.class.getSimpleName();
    private ApiService apiService;
    /**
     * Registration id supplied by the caller, sent unchanged under the "gcm" key.
     */
    private String regid;
    public RestDataUpdateGCMAsync(Context mContext,
                                  ApiService apiService,
                                  CompositeDisposable disposable,
                                  String regid) {
        this.mContext = mContext;
        this.apiService = apiService;
        this.disposable = disposable;
        this.regid = regid;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "updategcm");
            // The customer id is sent twice, under "cid" and under "customer_id", both read from
            // ProfileUtils.
            params.put("cid", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            params.put("gcm", regid);
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            disposable.add(apiService.customer(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            // Non-2xx responses are logged at info level, like successes;
                            // transport or conversion failures go to onError and are logged as
                            // errors.
                            if (response.isSuccessful()) {
                                Log.i(TAG, response.message());
                            } else {
                                Log.i(TAG, response.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));

        } catch (Exception e) {
            // Reached only when building the parameters or subscribing throws synchronously.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
