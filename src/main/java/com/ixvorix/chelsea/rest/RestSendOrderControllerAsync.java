/*
 * Asks the server to send an order's receipt by email and reports the outcome as an OrderReceipt
 * bus event. execute reads the customer's name and email from the local database, chooses the
 * target email, and rejects a malformed explicit email immediately by posting OrderReceipt(false,
 * false) with no request. Otherwise it adds the app and customer ids, optionally shows a dialog,
 * and calls send_order on an IO thread. An HTTP success posts OrderReceipt(true, true), and an
 * HTTP failure or network error posts OrderReceipt(false, true).
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.OrderReceipt;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.utils.FormatUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestSendOrderControllerAsync {

    private static final String TAG = RestSendOrderControllerAsync.class.getSimpleName();
    private final Activity mActivity;
    private final Context mContext;
    private final ApiService apiService;
    private final CompositeDisposable disposable;
    private final boolean showDialog;
    private final int orderId;
    /**
     * An empty string means "use the profile email"; any other non-null value is sent as given
     * once it passes the format check.
     */
    private final String email;
    private ProgressDialog dialog = null;

    public RestSendOrderControllerAsync(Activity activity, Context context, ApiService apiService, CompositeDisposable disposable, boolean showDialog, int orderId, String email) {
        this.mActivity = activity;
        this.mContext = context;
        this.apiService = apiService;
        this.disposable = disposable;
        this.showDialog = showDialog;
        this.orderId = orderId;
        this.email = email;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            // The profile is read synchronously on the calling thread and the helper is closed
            // before the request starts.
            IxvoRixDatabaseHelper database = new IxvoRixDatabaseHelper(mContext);
            ProfileBean profileBean = database.getCustomerEmailAndName(database.getReadableDatabase());
            database.close();

            // Without a stored profile neither email nor name is added, even when an explicit
            // email was passed in.
            if (profileBean != null) {
                // Only the exact empty string selects the profile email; a null email is put into
                // the parameters as is.
                if ("".equals(email)) { // if no parameter email passed
                    params.put("email", profileBean.getEmail());
                } else {
                    params.put("email", email);
                }
                // The two parts are joined with a space after nulls become empty strings; a first
                // name "Ann" with a null last name gives "Ann ".
                params.put("name", FormatUtils.nullToEmptyString(profileBean.getName()) + " " + FormatUtils.nullToEmptyString(profileBean.getLastName()));
            }

            params.put("oid", String.valueOf(orderId));

            // a null or empty email (the profile email is used) is not reported as invalid
            boolean emailIsInvalid = (email != null && email.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches());

            // For example "abc" fails the pattern, so OrderReceipt(false, false) is posted and
            // execute returns before any dialog or request.
            if (emailIsInvalid) {
                BusProvider.getInstance().post(new OrderReceipt(false, false));
                return;
            }

            // These are added only after validation, so the early-return path never reads the
            // customer id.
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            // Shown after validation, so a rejected email never flashes the dialog.
            showDialog(showDialog);
            disposable.add(apiService.send_order(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                // The first argument reports whether the send worked; the second
                                // is false only in the invalid-email case above.
                                BusProvider.getInstance().post(new OrderReceipt(true, true));
                            } else {
                                Log.i(TAG, response.errorBody().toString());
                                // HTTP failures and network errors below post the same event, so
                                // listeners cannot tell them apart.
                                BusProvider.getInstance().post(new OrderReceipt(false, true));
                            }
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            BusProvider.getInstance().post(new OrderReceipt(false, true));
                            dismissDialog();
                        }
                    })
            );
        } catch (Exception e) {
            // Exceptions here, such as a database read failure, post no OrderReceipt, so listeners
            // get no result.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The dialog is non-cancelable and is closed only by dismissDialog once a reply or error
     * arrives.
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
     * Does nothing when showDialog was false and no dialog was created.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
