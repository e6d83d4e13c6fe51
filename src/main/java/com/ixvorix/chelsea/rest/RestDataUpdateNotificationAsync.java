/*
 * Uploads the customer's notification preferences, stored in the local database, to the server as
 * a "notif" call. execute first calls getNotification to turn every stored NotificationBean into a
 * JSON array. It then sends that array with the stadium, app and customer ids through
 * ApiService.customer on the io scheduler. The result is logged on the main thread, and the
 * subscription is added to the caller's CompositeDisposable.
 */
package com.ixvorix.chelsea.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.NotificationBean;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class RestDataUpdateNotificationAsync {

    private Context mContext;
    private static final String TAG = RestDataUpdateNotificationAsync.class.getSimpleName();
    private ApiService apiService;
    private CompositeDisposable disposable;

    public RestDataUpdateNotificationAsync(Context mContext,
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
            params.put("a", "notif");
            // getNotification runs on the calling thread, so the database read finishes before the
            // request is created.
            params.put("notif", getNotification());
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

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
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));

        } catch (Exception e) {
            // Exceptions from the database read in getNotification also end here, and in that case
            // no request is sent.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Builds one single-key object per stored notification, mapping its type to "Y" or "N" by its
     * status. For two rows (A, enabled) and (B, disabled) the result is [{"A":"Y"},{"B":"N"}].
     * With no rows the result is an empty array, which is still sent.
     */
    private JsonArray getNotification() {
        JsonArray jsonArray = new JsonArray();
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(mContext);

        ArrayList<NotificationBean> notificationBeenList = db.getAllNotification(db.getReadableDatabase());

        // Closing here is fine because the whole list is already loaded into memory before the
        // loop.
        db.close();

        for (int i = 0; i < notificationBeenList.size(); i++) {
            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty(notificationBeenList.get(i).getNotifType(),
                    notificationBeenList.get(i).isStatus() ? "Y" : "N");

            jsonArray.add(jsonObject);
        }

        return jsonArray;
    }

}
