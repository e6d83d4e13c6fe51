/*
 * Reports to the server whether API logging is enabled for the current customer. execute reads
 * that flag from the local database and builds an "updatelog" parameter map with the stadium, app
 * and customer identifiers. It sends the map through ApiService.customer on the io scheduler, and
 * the result is only logged, on the main thread. The subscription is added to the caller's
 * CompositeDisposable, so the caller can cancel it together with its other requests.
 */
package com.ixvorix.chelsea.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestDataUpdateApiLogAsync {

    private Context mContext;
    private static final String TAG = RestDataUpdateApiLogAsync.class.getSimpleName();
    private ApiService apiService;
    /**
     * Owned by the caller; disposing or clearing it cancels a pending request.
     */
    private CompositeDisposable disposable;

    public RestDataUpdateApiLogAsync(Context mContext,
                                     ApiService apiService,
                                     CompositeDisposable disposable) {
        this.mContext = mContext;
        this.apiService = apiService;
        this.disposable = disposable;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
            params.put("a", "updatelog");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            boolean log;
            // The helper is opened and closed within this call, so the flag is read synchronously
            // on the calling thread before the request is built.
            IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(mContext);
            log = db.getCustomerApiLog(db.getReadableDatabase());
            db.close();

            // The boolean is sent as a one-letter string, e.g. true becomes "Y" and false becomes
            // "N".
            params.put("log", log ? "Y" : "N");

            disposable.add(apiService.customer(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                Log.i(TAG, response.message());
                            } else {
                                Log.i(TAG, response.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        } catch (Exception e) {
            // Only catches failures while reading the database, building parameters or
            // subscribing; request errors arrive later in onError instead.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
