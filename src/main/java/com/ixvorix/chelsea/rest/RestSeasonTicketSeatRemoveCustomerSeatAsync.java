/*
 * Deletes the customer's seat of a given type on the stadium endpoint and reports the outcome to
 * the user. execute always shows a blocking dialog, sends "remove_customer_seat" with the type,
 * and for the "match" type also sends the cached next match id when available. On an HTTP success
 * of a "match" removal it starts a follow-up RestMatchTicketSeatGetCustomerSeatAsync request and
 * sets StadiaCache.addMatchTicketSeatAfterRemove; for any type it shows a Snackbar when a view was
 * given. Failures are only logged.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.navigation.NavController;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestSeasonTicketSeatRemoveCustomerSeatAsync {

    private static final String TAG = RestSeasonTicketSeatRemoveCustomerSeatAsync.class.getSimpleName();
    private final Activity mActivity;
    private final Context mContext;
    /**
     * Fixed to true, and execute calls showDialog(true) directly, so this class always shows the
     * progress dialog.
     */
    private final boolean showDialog = true;
    private final ApiService apiService;
    private final CompositeDisposable disposable;
    private final View view;
    /**
     * Only the value "match" gets match-specific handling; every other value is treated as a
     * season removal for the Snackbar text. It must not be null, since equals is called on it and
     * the resulting exception would end execute in the catch with nothing sent.
     */
    private final String seatTicketType;
    private final int navActionId;
    private final NavController navController;
    private ProgressDialog dialog = null;

    public RestSeasonTicketSeatRemoveCustomerSeatAsync(Activity activity, Context context, ApiService apiService, CompositeDisposable disposable, View view, String seatTicketType, int navActionId, NavController navController) {
        this.mActivity = activity;
        this.mContext = context;
        this.apiService = apiService;
        this.disposable = disposable;
        this.view = view;
        this.seatTicketType = seatTicketType;
        this.navActionId = navActionId;
        this.navController = navController;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "remove_customer_seat");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            params.put("type", seatTicketType);
            // The match id comes from the shared StadiaCache; when no next match or id is cached
            // the request goes out without match_id.
            if (seatTicketType.equals("match")) {
                if (StadiaCache.nextMatch != null && StadiaCache.nextMatch.getId() != null) {
                    params.put("match_id", StadiaCache.nextMatch.getId());
                }
            }

            showDialog(true);
            disposable.add(apiService.stadium(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                if (seatTicketType.equals("match")) {
                                    // The follow-up reuses this class's disposable, passes
                                    // showDialog false so only one dialog is shown, and passes the
                                    // navigation action and controller through.
                                    RestMatchTicketSeatGetCustomerSeatAsync customerSeatMatchAsync = new RestMatchTicketSeatGetCustomerSeatAsync(mActivity, mContext, false, apiService, disposable, navActionId, navController);
                                    customerSeatMatchAsync.execute();
                                    // The follow-up's results are delivered on the main thread,
                                    // which is running this callback, so this flag is already set
                                    // before the follow-up handles its reply.
                                    StadiaCache.addMatchTicketSeatAfterRemove = true;
                                }
                                // With a null view the removal still happens, only the Snackbar is
                                // skipped.
                                if (view != null) {
                                    if (seatTicketType.equals("match")) {
                                        Snackbar.make(view, R.string.Your_match_ticket_seat_has_been_removed, Snackbar.LENGTH_SHORT).show();
                                    } else {
                                        Snackbar.make(view, R.string.Your_season_ticket_seat_has_been_removed, Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // An HTTP failure shows no Snackbar and starts no follow-up
                                // request.
                                Log.i(TAG, response.errorBody().toString());
                            }
                            // Dismissed after the follow-up is started, so the follow-up runs
                            // without a visible dialog.
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network errors are logged only; the user sees the dialog close with
                            // no message.
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            dismissDialog();
                        }
                    })
            );
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    private void showDialog(boolean show) {
        if (show) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
