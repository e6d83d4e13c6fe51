/*
 * Loads the stadium map from the server and publishes the outcome on the event bus. execute sends
 * a "map" request through ApiService.stadium, optionally behind a blocking progress dialog. On the
 * main thread it stores the map URL and the parsed venue list in StadiaCache, then posts a MapData
 * event. Both callbacks end by posting a MapData and dismissing the dialog, so bus subscribers
 * hear about failures as well as successes.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.MapData;
import com.ixvorix.chelsea.rest.bean.StandMap;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class RestMapAsync {

    private static final String TAG = RestMapAsync.class.getSimpleName();
    private ProgressDialog dialog = null;
    private boolean showDialog;
    private ApiService apiService;
    /**
     * Owned by the caller; disposing it cancels the request, and then neither callback runs, so no
     * MapData is posted and the dialog is not dismissed here.
     */
    private CompositeDisposable disposable;
    private Activity mActivity;
    private Context mContext;

    public RestMapAsync(Activity mActivity,
                        Context mContext,
                        ApiService apiService,
                        CompositeDisposable disposable,
                        boolean showDialog ){
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.apiService = apiService;
        this.disposable = disposable;
        this.showDialog = showDialog;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "map");
            params.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            // Shown before subscribing so the callbacks find it when they dismiss it.
            showDialog(showDialog);
            disposable.add(apiService.stadium(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            // Only a found map URL counts as success for the posted MapData
                            boolean isSuccess = false;
                            if (response.isSuccessful()) {

                                // StadiaCache.mapUrl keeps its previous value when the body has no
                                // map object or the map has no url.
                                if (response.body().has("map")) {
                                    JsonObject mapJsonObject = response.body().getAsJsonObject("map");
                                    if (mapJsonObject.has("url") && mapJsonObject.get("url").getAsString() != null) {
                                        StadiaCache.mapUrl = mapJsonObject.get("url").getAsString();
                                        isSuccess = true;
                                    }
                                }

                                // Venues are parsed whether or not a map URL was found. Each array
                                // element is deserialised into a StandMap, and a fresh list
                                // replaces StadiaCache.mapStand, so a response with three venues
                                // leaves exactly three entries. A response without venues leaves
                                // the old list untouched.
                                if (response.body().has("venues") && response.body().get("venues").getAsJsonArray() != null) {
                                    JsonArray venuesJsonArray = response.body().getAsJsonArray("venues");
                                    Gson gson = new Gson();
                                    StadiaCache.mapStand = new ArrayList<>();
                                    for (int i = 0; i < venuesJsonArray.size(); i++) {
                                        StandMap standBean = gson.fromJson(venuesJsonArray.get(i).toString(), StandMap.class);
                                        StadiaCache.mapStand.add(standBean);
                                    }
                                }

                            } else {
                                Log.i(TAG, response.errorBody().toString());
                            }
                            // Posted after both cache fields are written, so a subscriber reacting
                            // to the event sees the new values.
                            BusProvider.getInstance().post(new MapData(isSuccess));
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            // Network or conversion failures post false so waiting subscribers are
                            // still notified; the cache is left as it was.
                            BusProvider.getInstance().post(new MapData(false));
                            dismissDialog();
                        }
                    }));

        } catch (Exception e) {
            // Only setup failures reach here, and in that case no MapData is posted.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void showDialog(boolean showDialog) {
        if (showDialog) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is no longer showing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
