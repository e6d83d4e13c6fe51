/*
 * Loads the product menu for the configured stadium and publishes it as ProductCategory objects in
 * StadiaCache.products. execute sends the menu action with stadium, app and customer ids,
 * optionally under a blocking progress dialog. The reply is handled on the main thread, where each
 * element of its data array becomes one ProductCategory.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class RestProductsControllerAsync {

    private static final String TAG = RestProductsControllerAsync.class.getSimpleName();

    /**
     * This same list object is assigned to StadiaCache.products, so the cache refers to this
     * instance's list and later additions to it are visible there.
     */
    private ArrayList<ProductCategory> results = new ArrayList<>();
    private ProgressDialog dialog = null;

    private Activity mActivity;
    private Context mContext;
    private ApiService apiService;
    private CompositeDisposable disposable;
    private boolean showDialog;

    /**
     * Products Controller Async
     *
     * @param mActivity activity
     * @param mContext  context
     */
    public RestProductsControllerAsync(Activity mActivity, Context mContext, ApiService apiService, CompositeDisposable disposable, boolean showDialog) {
        // Only stores the collaborators; the request starts in execute.
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.apiService = apiService;
        this.disposable = disposable;
        this.showDialog = showDialog;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "menu");
            params.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
            params.put("vid", "");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            showDialog(showDialog);
            // The call runs on the IO scheduler and the reply is observed on the main thread; the
            // subscription is tied to the caller's CompositeDisposable.
            disposable.add(apiService.fnb(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                // A body without data adds nothing, so the list keeps whatever it
                                // held before.
                                if (response.body().has("data")) {
                                    JsonArray data = response.body().getAsJsonArray("data");
                                    for (int i = 0; i < data.size(); i++) {
                                        results.add(new ProductCategory(data.get(i).getAsJsonObject()));
                                    }
                                }
                            } else {
                                Log.i(TAG, response.errorBody().toString());
                            }
                            // Assigned after both successful and non-2xx replies, so a failed
                            // reply on a first call publishes an empty list.
                            StadiaCache.products = results;
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            dismissDialog();
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Creates a non-cancelable dialog only when asked, so the user cannot dismiss it mid-request.
     */
    private void showDialog(boolean show) {
        if (show) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so both callbacks can call it
     * freely.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
