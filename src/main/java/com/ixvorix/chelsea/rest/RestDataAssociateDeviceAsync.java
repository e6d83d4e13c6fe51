/*
 * Sends an associate_device request to the customer endpoint, linking a device id to a customer
 * and reporting the installed app's version name. The reply is only logged; nothing is cached or
 * posted on the bus. The subscription is not added to any CompositeDisposable, so it runs to
 * completion whatever happens to the caller. RestDataCRMCustomerDetailAsync starts it after a
 * profile fetch yields a customer id.
 */
package com.ixvorix.chelsea.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestDataAssociateDeviceAsync {

	private static final String TAG = RestDataAssociateDeviceAsync.class.getSimpleName();

	private final Context mContext;
	private final ApiService apiService;
	private final String customerId;
	private final String deviceId;

	public RestDataAssociateDeviceAsync(Context context, ApiService apiService, String customerId, String deviceId) {
		mContext = context;
		this.apiService = apiService;
		this.customerId = customerId;
		this.deviceId = deviceId;
	}

	public void execute() {

		HashMap<String, Object> data = new HashMap<>();
		data.put("a", "associate_device");
		data.put("app_id", StadiaSettings.APP_ID);
		data.put("app_version", appVersion());
		// cid is the id given to the constructor, while customer_id is read separately from
		// ProfileUtils.
		data.put("cid", customerId);
		data.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
		data.put("device_id", deviceId);

		try {

			// Calling subscribe here leaves no handle to cancel the call.
			apiService.customer(data)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
						@Override
						public void onSuccess(Response<JsonObject> response) {
							Log.i(TAG, response.message());
						}

						@Override
						public void onError(Throwable e) {
							// network error
							Log.e(TAG, String.valueOf(e.getMessage()));
						}
					});
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Returns the package's versionName, or "" when the package lookup throws
	 * NameNotFoundException.
	 */
	private String appVersion() {
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
		return "";
	}
}
