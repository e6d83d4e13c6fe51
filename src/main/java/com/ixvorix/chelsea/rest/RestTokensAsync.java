/*
 * Requests the stadium's token categories from the API on an IO thread, then back on the main
 * thread stores the parsed result in the shared StadiaCache and announces it on the event bus.
 * execute builds the query map, optionally shows a blocking progress dialog, then subscribes; the
 * subscription goes into the caller's CompositeDisposable, so the caller can cancel it. Both
 * callbacks close the dialog, but only onSuccess updates the cache and posts TokensData.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.TokensData;
import com.ixvorix.chelsea.rest.bean.ProductCategory;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestTokensAsync {
    private final static String TAG = RestTokensAsync.class.getSimpleName();
    private Activity mActivity;
    private Context mContext;
    private ApiService apiService;
    private CompositeDisposable disposable;
    private boolean showDialog;
    /**
     * Parsed payload; it stays null until a successful response, and keeps its earlier value on
     * this instance if a later call gets an unsuccessful response.
     */
    private ProductCategory results = null;
    /**
     * Created only when showDialog is true; dismissDialog tolerates it being null.
     */
    private ProgressDialog dialog = null;

    public RestTokensAsync(Activity activity, Context context, ApiService apiService, CompositeDisposable disposable, boolean showDialog) {
        this.mActivity = activity;
        this.mContext = context;
        this.apiService = apiService;
        this.disposable = disposable;
        this.showDialog = showDialog;
    }

    /**
     * Sends one request per call. Exceptions thrown while building the request or subscribing are
     * logged and swallowed, so the caller gets no error signal.
     */
    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "tokens");
            params.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
            params.put("app_id", "APP_ID_PLACEHOLDER");
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            showDialog(showDialog);

            disposable.add(apiService.fnb(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> result) {
                            // A non-2xx response leaves results untouched, yet the cache is still
                            // assigned and the event still posted below, so subscribers can read
                            // null.
                            if(result.isSuccessful()) {
                                results = new ProductCategory(result.body().getAsJsonObject("data"));
                            } else {
                                Log.i(TAG, result.errorBody().toString());
                            }

                            // The cache is written before the event is posted, so TokensData
                            // subscribers can read StadiaCache.tokens straight away.
                            StadiaCache.tokens = results;
                            BusProvider.getInstance().post(new TokensData(true));
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or parsing errors skip both the cache update and the bus
                            // event; only the dialog is closed.
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            dismissDialog();
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void showDialog(boolean showDialog){
        if(showDialog) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.loading));
            // Not cancelable, so the user cannot back out; it closes only through dismissDialog
            // from one of the callbacks.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void dismissDialog(){
        // The isShowing check skips a dialog that has already been closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
