/*
 * Asks the general endpoint for the home background's URL and change timestamp. It downloads the
 * image only when that timestamp is newer than the one held in StadiaCache. Once a download
 * succeeds, the timestamp and local file path are stored in StadiaCache and in the default
 * preferences, and HomeBgChanged is posted. Both the request and its callback run on the I/O
 * scheduler, so the download, the preference write and the bus post all happen off the main
 * thread. newTimestamp carries the reply's timestamp from the callback into downloadImage.
 */
package com.ixvorix.chelsea.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.HomeBgChanged;
import com.ixvorix.chelsea.custom.SimpleHttpDownloadStrategy;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

/**
 * Download home background image url
 * 
 */
public class RestDataHomeBgDownloadAsync {

	private static final String TAG = RestDataHomeBgDownloadAsync.class.getSimpleName();

	private Context mContext = null;
	/**
	 * Holds the reply's timestamp until the download succeeds; only then is it copied into the
	 * cache.
	 */
	private String newTimestamp = null;

	private ApiService apiService;
	private CompositeDisposable disposable;

	public RestDataHomeBgDownloadAsync(Context context, ApiService apiService, CompositeDisposable disposable) {
		mContext = context;
		this.apiService = apiService;
		this.disposable = disposable;
	}

	public void execute() {

			// There is no try block here, so an exception while building the request reaches the
			// caller.
			HashMap<String, Object> data = new HashMap<>();
			data.put("a", "background");
			data.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
			data.put("app_id", StadiaSettings.APP_ID);
			data.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

			disposable.add(apiService.general(data)
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io()) // the reply may download the image: off the main thread
					.subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
						@Override
						public void onSuccess(Response<JsonObject> response) {
							if (response.isSuccessful()) {

								newTimestamp = response.body().get("change_timestamp").getAsString();

								// A null cached timestamp means no image has been recorded, so the
								// download always runs. Otherwise the strings compare character by
								// character: "1700000100" is newer than "1700000000".
								if (StadiaCache.homeBgTimestamp == null || newTimestamp.compareTo(StadiaCache.homeBgTimestamp) > 0) {
									// Download file for caching
									downloadImage(response.body().get("background_url").getAsString());
								}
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
	}

	/**
	 * Download the background image using HTTP connection
	 *
	 * @param imageUrl The url of the image
	 */
	private void downloadImage(String imageUrl) {
		try {

			SimpleHttpDownloadStrategy downloadStrategy = new SimpleHttpDownloadStrategy();

			// Get extension if not found set jpg
			String ext = ".jpg";
			// Takes everything from the last dot in the URL. For example, ".../bg.png" gives
			// ".png" and the file name "home_top.png"; a URL with no dot keeps ".jpg".
			int occurrence = imageUrl.lastIndexOf(".");
			if (occurrence != -1) {
				ext = imageUrl.substring(occurrence);
			}

			// Download image file
			Uri downloadUri = downloadStrategy.downloadFile(mContext, imageUrl, "GET", "CAFC", "home_top" + ext);

			// A null Uri means the download failed. The cache and preferences stay untouched, so
			// the next execute sees the same old timestamp and tries again.
			if (downloadUri != null) {
				StadiaCache.homeBgTimestamp = newTimestamp;
				// getEncodedPath keeps any percent-encoding in the stored path.
				StadiaCache.homeBgFilepath = downloadUri.getEncodedPath();

				// Write timestamp and filepath to setting preferences
				try {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
					editor.putString(mContext.getString(R.string.pref_homeBgTimestamp), StadiaCache.homeBgTimestamp);
					editor.putString(mContext.getString(R.string.pref_homeBgFilepath), StadiaCache.homeBgFilepath);
					editor.apply();
				} catch (Exception exp) {
					Log.e("SCChelsea", "downloadImage.Error: " + exp.getMessage());
				}

				// Raise event for background changed
				BusProvider.getInstance().post(new HomeBgChanged(true));
			}
		} catch (Exception e) {
			// Any failure here is only logged, and the cached timestamp and path keep their
			// previous values.
			Log.e("SCChelsea", "RestDataHomeBgDownloadAsync: " + e.getMessage());
		}
	}
}
