/*
 * Asks the version endpoint for the latest Android build and compares its integer version with the
 * installed versionCode. When the server reports a higher number, it posts a NewVersionData event
 * carrying that version and the download link. StadiaCache.checkedNewVersion is set after every
 * successful reply, whether or not a newer build exists. The subscription joins the caller's
 * CompositeDisposable, so disposing it drops the reply.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.NewVersionData;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestDataCheckVersionAsync {

	private static final String TAG = RestDataCheckVersionAsync.class.getSimpleName();

	private Context mContext = null;
	private Activity mActivity = null;

	private ApiService apiService;
	private CompositeDisposable disposable;

	public RestDataCheckVersionAsync(Activity activity, Context context, ApiService apiService, CompositeDisposable disposable) {
		mActivity = activity;
		mContext = context;
		this.apiService = apiService;
		this.disposable = disposable;
	}

	public void execute() {

		try {

			HashMap<String, Object> data = new HashMap<>();
			data.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
			data.put("a", "check");
			data.put("os", "android");
			data.put("app_id", StadiaSettings.APP_ID);
			data.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

			// Read once on the calling thread before the request, and captured by the callback.
			final int currentVersionCode = appVersion();

			disposable.add(apiService.version(data)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
						@Override
						public void onSuccess(Response<JsonObject> response) {
							if (response.isSuccessful()) {
								int version = response.body().get("version").getAsInt();
								// For example, a server version of 12 against an installed 11
								// posts the event; 11 or lower posts nothing.
								if (version > currentVersionCode) {
									BusProvider.getInstance().post(new NewVersionData(version, response.body().get("link").getAsString()));
								}
								// Set only on a successful HTTP reply. Error replies and network
								// failures leave the flag unchanged.
								StadiaCache.checkedNewVersion = true;
							} else {
								Log.i(TAG, response.errorBody().toString());
							}
						}

						@Override
						public void onError(Throwable e) {
							// network error
							Log.e(TAG, String.valueOf(e.getMessage()));
						}
					}));
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	private int appVersion() {
		// Defaults to 1 when the lookup fails, so any server version above 1 then counts as newer.
		int versionCode = 1;
		try {
			// Uses mActivity rather than mContext for the package lookup.
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
        return versionCode;
    }
}
