/*
 * Requests the list of valid beer codes from the order endpoint on an I/O thread. Back on the main
 * thread, it replaces StadiaCache.validBeerCodes with the returned strings and also saves them to
 * the default shared preferences as one comma-joined string. The subscription is added to the
 * caller's CompositeDisposable, so disposing that container drops a pending reply. Failed requests
 * and failed replies are only logged.
 */
package com.ixvorix.chelsea.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.rest.bean.ProductCategory;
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

/**
 * Fetches the valid beer codes and stores them in the cache and preferences
 * 
 */
public class RestBeerCodesAsync {

	private static final String TAG = RestBeerCodesAsync.class.getSimpleName();

	private ProductCategory results = null;
	/**
	 * Comma-joined codes built in onSuccess. Every code is followed by a comma, so the codes A and
	 * B give "A,B,".
	 */
	String result = "";

	private Context mContext = null;

	private ApiService apiService;
	private CompositeDisposable disposable;

	public RestBeerCodesAsync(Context context, ApiService apiService, CompositeDisposable disposable) {
		mContext = context;
		this.apiService = apiService;
		this.disposable = disposable;
	}

	public void execute() {
		try {

			HashMap<String, Object> data = new HashMap<>();
			data.put("a", "token_codes");
			data.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
			data.put("app_id", StadiaSettings.APP_ID);
			data.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

			// The request runs on the I/O scheduler and the callback runs on the main thread.
			// Adding the observer to the shared composite lets its owner cancel it.
			disposable.add(apiService.order(data)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
						@Override
						public void onSuccess(Response<JsonObject> response) {
							if (response.isSuccessful()) {

								// The "data" member must be an array whose elements can each be
								// read with getAsString.
								JsonArray codes = response.body().getAsJsonArray("data");
								// A fresh list replaces the cached one before it is filled, so no
								// codes from an earlier fetch remain in memory.
								StadiaCache.validBeerCodes = new ArrayList<String>();
								for (int i = 0; i < codes.size(); i++) {
									StadiaCache.validBeerCodes.add(codes.get(i).getAsString());
									result += codes.get(i).getAsString() + ",";
								}

							} else {
								Log.i(TAG, response.errorBody().toString());
								// Returning here skips the preference write, so a non-successful
								// reply leaves both the cache and the stored codes as they were.
								return;
							}

							// Save beer codes to preferences
							try {
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
								editor.putString(mContext.getString(R.string.pref_beerCodes), result);
								// apply() commits the edit in memory at once and writes it to disk
								// in the background.
								editor.apply();
							} catch (Exception exp) {
								Log.e("SCChelsea", "RestBeerCodesAsync.Error: " + exp.getMessage());
							}
						}

						@Override
						public void onError(Throwable e) {
							// network error
							Log.e(TAG, String.valueOf(e.getMessage()));
						}
					}));

		} catch (Exception e) {
			// Catches exceptions raised while building or subscribing to the request, such as one
			// from ProfileUtils.getCustomerId.
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
}
