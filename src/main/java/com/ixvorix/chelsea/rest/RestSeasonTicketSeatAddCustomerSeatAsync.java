/*
 * Saves a season or match seat for the customer through the stadium API, stores the returned seat
 * in default shared preferences and announces the outcome on the event bus. The caller supplies
 * the seat request parameters, and execute adds the action, app id, customer id and ticket type to
 * them. A progress dialog is always shown during the call, which runs on the IO scheduler with the
 * reply handled on the main thread. Listeners receive a CustomerSeatData carrying a status flag,
 * any server error text and the seat values.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.CustomerSeatData;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RestSeasonTicketSeatAddCustomerSeatAsync {

    private static final String TAG = RestSeasonTicketSeatAddCustomerSeatAsync.class.getSimpleName();

    private ProgressDialog dialog = null;
    private final Activity mActivity;
    private final Context mContext;
    private final ApiService apiService;
    private final CompositeDisposable disposable;
    private final String seatTicketType;
    /**
     * The caller's map itself is filled in execute, so the added keys are visible to the caller
     * and replace any entries with the same names.
     */
    private final HashMap<String, Object> params;
    /**
     * Fixed at true, so every execute shows the dialog.
     */
    private final boolean showDialog = true;

    // Seat data
    private int seatSectionId = 0;
    private String seatSectionName = "";
    private int seatRowId = 0;
    private String seatRowName = "";
    private int seatNumber = 0;
    /**
     * Stays null unless a failed reply carries an error field that can be parsed.
     */
    private String error = null;


    /**
     * Add a customer seat
     *
     * @param mActivity      activity
     * @param mContext       context
     * @param seatTicketType seat ticket type, "season" or "match"
     * @param params         request parameters
     */
    public RestSeasonTicketSeatAddCustomerSeatAsync(Activity mActivity, Context mContext, ApiService apiService, CompositeDisposable disposable, String seatTicketType, HashMap<String, Object> params) {
        // Only stores the collaborators; nothing is sent until execute is called.
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.apiService = apiService;
        this.disposable = disposable;
        this.seatTicketType = seatTicketType;
        this.params = params;
    }


    public void execute() {
        try {
            params.put("a", "add_customer_seat");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            params.put("type", seatTicketType);

            // match_id is added only for match seats, and only when the cached next match has a
            // non-null id.
            if (seatTicketType.equals("match") && StadiaCache.nextMatch != null && StadiaCache.nextMatch.getId() != null) {
                params.put("match_id", StadiaCache.nextMatch.getId());
            }

            showDialog(showDialog);
            disposable.add(apiService.stadium(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            boolean status = true;
                            // Success needs both a 2xx reply and a seat object; a 2xx reply
                            // without seat goes to the failure branch.
                            if (response.isSuccessful() && response.body().has("seat")) {
                                JsonObject seat = response.body().getAsJsonObject("seat");
                                if (seat.has("section_id")) {
                                    seatSectionId = seat.get("section_id").getAsInt();
                                }
                                if (seat.has("section_name")) {
                                    seatSectionName = seat.get("section_name").getAsString();
                                }
                                if (seat.has("row_id")) {
                                    seatRowId = seat.get("row_id").getAsInt();
                                }
                                if (seat.has("row_name")) {
                                    seatRowName = seat.get("row_name").getAsString();
                                }
                                if (seat.has("seat_number")) {
                                    seatNumber = seat.get("seat_number").getAsInt();
                                }

                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Only season goes to the season keys; every other type, including
                                // match, is stored under the match keys.
                                if (seatTicketType.equals("season")) {
                                    editor.putInt("seasonSeatSectionId", seatSectionId);
                                    editor.putString("seasonSeatSectionName", seatSectionName);
                                    editor.putInt("seasonSeatRowId", seatRowId);
                                    editor.putString("seasonSeatRowName", seatRowName);
                                    editor.putInt("seasonSeatNumber", seatNumber);
                                } else {
                                    editor.putInt("matchSeatSectionId", seatSectionId);
                                    editor.putString("matchSeatSectionName", seatSectionName);
                                    editor.putInt("matchSeatRowId", seatRowId);
                                    editor.putString("matchSeatRowName", seatRowName);
                                    editor.putInt("matchSeatNumber", seatNumber);
                                }
                                editor.apply();
                            } else {
                                try {
                                    // For a 2xx reply without seat the body itself is re-read as
                                    // JSON; otherwise the error body is read, which can throw
                                    // IOException. A body without an error key throws
                                    // JSONException and leaves error null.
                                    JSONObject json = new JSONObject(response.isSuccessful() ? response.body().toString() : response.errorBody().string());
                                    error = json.getString("error");
                                } catch (IOException | JSONException e) {
                                    Log.e(TAG, String.valueOf(e.getMessage()));
                                }

                                // String.valueOf prints null rather than throwing when errorBody
                                // is null on the 2xx path.
                                Log.i(TAG, String.valueOf(response.errorBody()));
                                status = false;
                            }
                            // Posted for both outcomes; on failure the seat values are whatever
                            // the fields already hold, the defaults (0 and empty strings) on a
                            // first call.
                            BusProvider.getInstance().post(new CustomerSeatData(status, error, seatSectionId, seatSectionName, seatRowId, seatRowName, seatNumber));
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Always called with true here, so each execute replaces the dialog field with a new
     * non-cancelable dialog.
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
     * Checks for a missing or hidden dialog, so it can be called from either callback without
     * further tests.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
