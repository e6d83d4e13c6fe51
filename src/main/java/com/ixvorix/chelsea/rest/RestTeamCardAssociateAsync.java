/*
 * Sends an "associate" request carrying the given card number and name, plus the app and customer
 * ids, through ApiService.teamcard, optionally behind a progress dialog. The request runs on the
 * RxJava io scheduler, and its reply is handled on the Android main thread. There, fields from the
 * reply overwrite the card number, name and balance held by this object. Each call that completes
 * posts one TeamCardBalanceData event to the shared bus and then closes the dialog. The
 * subscription goes into the caller's CompositeDisposable, so disposing that container before the
 * reply arrives means neither callback runs and no event is posted.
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
import com.ixvorix.chelsea.custom.TeamCardBalanceData;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestTeamCardAssociateAsync {

    private static final String TAG = RestTeamCardAssociateAsync.class.getSimpleName();

    private ProgressDialog dialog = null;
    private Activity mActivity;
    private Context mContext;
    private ApiService apiService;
    private CompositeDisposable disposable;
    private boolean showDialog;
    /**
     * Starts at 0 and changes only when a successful reply carries "card_balance", so a failure on
     * a fresh instance reports a balance of 0.
     */
    private int cardBalance = 0;
    private String cardNumber;
    private String cardName;
    /**
     * Stays null unless the server sends "error" or the status is not successful; it is posted as
     * it is, so subscribers see null on success.
     */
    private String error = null;

    public RestTeamCardAssociateAsync(Activity activity, Context context, ApiService apiService, CompositeDisposable disposable, boolean showDialog, String cardNumber, String cardName) {
        this.mActivity = activity;
        this.mContext = context;
        this.apiService = apiService;
        this.disposable = disposable;
        this.showDialog = showDialog;
        this.cardNumber = cardNumber;
        this.cardName = cardName;
    }

    /**
     * If building the parameters or subscribing throws, the exception is only logged and no bus
     * event is posted for this call.
     */
    public void execute() {
        try {

            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "associate");
            params.put("card_number", cardNumber);
            params.put("card_name", cardName);
            params.put("app_id", StadiaSettings.APP_ID);
            // The customer id is sent as text through String.valueOf, whatever numeric or object
            // type getCustomerId returns.
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            // The dialog is shown before subscribing so it is already on screen while the request
            // is in flight; nothing is shown when showDialog is false.
            showDialog(showDialog);

            disposable.add(apiService.teamcard(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response <JsonObject> response) {

                            // The result becomes true only for a successful HTTP status with no
                            // "error" key. For example, a 200 reply containing {"error":"x"} posts
                            // result false with error "x".
                            boolean result = false;
                            if (response.isSuccessful()) {

                                // Each field is read only if present, so a key missing from the
                                // reply keeps the value passed to the constructor or stored by an
                                // earlier reply.
                                if (response.body().has("card_number")) {
                                    cardNumber = response.body().get("card_number").getAsString();
                                }

                                if (response.body().has("card_name")) {
                                    cardName = response.body().get("card_name").getAsString();
                                }

                                if (response.body().has("card_balance")) {
                                    cardBalance = response.body().get("card_balance").getAsInt();
                                }

                                if (response.body().has("error")) {
                                    error = response.body().get("error").getAsString();
                                } else {
                                    result = true;
                                }

                            } else {
                                Log.i(TAG, response.errorBody().toString());
                                // Any non-2xx status is reported with the app's generic localized
                                // message rather than anything from the server's error body.
                                error = mActivity.getString(R.string.error_activity);
                            }

                            // The event is posted on the main thread before the dialog is
                            // dismissed, carrying the balance from this reply or the previous
                            // value if the key was absent.
                            BusProvider.getInstance().post(new TeamCardBalanceData(result, error, cardBalance));

                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            // Network and parsing failures end up here; they post result false,
                            // the generic message and the current cardBalance, leaving the card
                            // fields unchanged.
                            BusProvider.getInstance().post(new TeamCardBalanceData(false, mActivity.getString(R.string.error_activity), cardBalance));
                            dismissDialog();
                        }
                    }));

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Builds a new non-cancelable ProgressDialog on each call with true, so the user cannot back
     * out while the request runs.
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
     * The null check covers runs where no dialog was created, and the isShowing check skips a
     * dialog that is already gone.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
