/*
 * Requests the signed-in customer's seat for the next match from the stadium API and caches the
 * reply in default shared preferences. execute builds the request and optionally shows a blocking
 * progress dialog. It then runs the call on the IO scheduler and handles the reply on the main
 * thread. A reply with a seat object fills the seat fields, which are then written to preferences.
 * Any successful reply can also trigger navigation, chosen by navActionId. The subscription is
 * added to the caller's CompositeDisposable, so disposing it drops a pending reply.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.navigation.NavController;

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

@SuppressWarnings("FieldCanBeLocal")
public class RestMatchTicketSeatGetCustomerSeatAsync {

    private static final String TAG = RestMatchTicketSeatGetCustomerSeatAsync.class.getSimpleName();

    private ProgressDialog dialog = null;

    private Activity mActivity;
    private Context mContext;
    private ApiService apiService;
    private CompositeDisposable disposable;
    private NavController navController;
    /**
     * When false, execute never creates the dialog, so dialog stays null and dismissDialog does
     * nothing.
     */
    private boolean showDialog;
    /**
     * Zero means no navigation after the reply; any other value is treated as a navigation action
     * id in onSuccess.
     */
    private int navActionId;

    /**
     * Stays false when the seven-argument constructor is used; it reaches the destination as the
     * awayFan argument.
     */
    private boolean isAwayFan = false;

    // Seat data
    private int seatSectionId = 0;
    /**
     * These defaults are kept for any key the server omits, and they are what get written to
     * preferences then; for example, a match seat without row_id stores matchSeatRowId as 0.
     */
    private String seatSectionName = "";
    private int seatRowId = 0;
    private String seatRowName = "";
    private int seatNumber = 0;
    private String seatType = "";
    /**
     * Filled only from the first element of the primary_venue array.
     */
    private String closestVenueName = "";
    private String venueInactiveMessage = "";
    private String noVenueMessage = "";
    private int closestVenueBlockId = 0;

    /**
     * Read the customer's match seat
     *
     * @param mActivity activity
     * @param mContext context
     * @param showDialog show dialog
     * @param apiService retrofit service
     * @param disposable disposable
     * @param navActionId destination to navigate to
     * @param navController navController
     */
    public RestMatchTicketSeatGetCustomerSeatAsync(Activity mActivity, Context mContext, boolean showDialog, ApiService apiService, CompositeDisposable disposable, int navActionId, NavController navController) {
        // Only stores the collaborators; nothing is requested until execute is called.
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.showDialog = showDialog;
        this.apiService = apiService;
        this.disposable = disposable;
        this.navActionId = navActionId;
        this.navController = navController;
    }

    /**
     * Read the customer's match seat
     *
     * @param mActivity activity
     * @param mContext context
     * @param showDialog show dialog
     * @param apiService retrofit service
     * @param disposable disposable
     * @param navActionId destination to navigate to
     * @param navController navController
     * @param isAwayFan is away fan
     */
    public RestMatchTicketSeatGetCustomerSeatAsync(Activity mActivity, Context mContext, boolean showDialog, ApiService apiService, CompositeDisposable disposable, int navActionId, NavController navController, boolean isAwayFan) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.showDialog = showDialog;
        this.apiService = apiService;
        this.disposable = disposable;
        this.navActionId = navActionId;
        this.navController = navController;
        this.isAwayFan = isAwayFan;
    }

    /**
     * When showDialog is true this must run on the main thread, because the ProgressDialog is
     * created and shown synchronously before the request starts.
     */
    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "get_customer_seat");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            // match_id is sent only when the cached next match has a non-null, non-empty id;
            // otherwise the key is left out of the request.
            if (StadiaCache.nextMatch != null && StadiaCache.nextMatch.getId() != null && !StadiaCache.nextMatch.getId().equals("")) {
                params.put("match_id", StadiaCache.nextMatch.getId());
            }

            // The dialog is shown before subscribing so it covers the whole round trip, and both
            // callbacks dismiss it.
            showDialog(showDialog);
            // subscribeOn moves the HTTP call off the main thread and observeOn brings the reply
            // back to it, which the dialog and NavController calls in the callbacks rely on.
            disposable.add(apiService.stadium(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            // Non-2xx replies skip parsing, preferences and navigation, and only
                            // log the error body.
                            if (response.isSuccessful()) {

                                // Parsing and the preference write happen only when the body has a
                                // seat object; a successful reply without one still reaches the
                                // error log and navigation below.
                                if (response.body().has("seat")) {
                                    JsonObject seat = response.body().get("seat").getAsJsonObject();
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
                                    if (seat.has("type")) {
                                        seatType = seat.get("type").getAsString();
                                    }

                                    if (seat.has("inactive_venue_message")) {
                                        venueInactiveMessage = seat.get("inactive_venue_message").getAsString();
                                    }

                                    if (seat.has("no_venue_message")) {
                                        noVenueMessage = seat.get("no_venue_message").getAsString();
                                    }

                                    // primary_venue is read as an array; an empty array leaves
                                    // closestVenueName and closestVenueBlockId at their defaults.
                                    if (seat.has("primary_venue")) {
                                        if (seat.getAsJsonArray("primary_venue").size() > 0) {
                                            JsonObject primary_venue = seat.getAsJsonArray("primary_venue").get(0).getAsJsonObject();
                                            if (primary_venue.has("name")) {
                                                closestVenueName = primary_venue.get("name").getAsString();
                                            }
                                            if (primary_venue.has("stadium_block_id")) {
                                                closestVenueBlockId = primary_venue.get("stadium_block_id").getAsInt();
                                            }
                                        }
                                    }

                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // Only a seat whose type is exactly match is stored as the
                                    // match seat; any other or missing type resets the match keys
                                    // to 0 and empty strings, so an older match seat is not kept.
                                    if (seatType.equals("match")) {
                                        editor.putInt("matchSeatSectionId", seatSectionId);
                                        editor.putString("matchSeatSectionName", seatSectionName);
                                        editor.putInt("matchSeatRowId", seatRowId);
                                        editor.putString("matchSeatRowName", seatRowName);
                                        editor.putInt("matchSeatNumber", seatNumber);
                                    } else {
                                        editor.putInt("matchSeatSectionId", 0);
                                        editor.putString("matchSeatSectionName", "");
                                        editor.putInt("matchSeatRowId", 0);
                                        editor.putString("matchSeatRowName", "");
                                        editor.putInt("matchSeatNumber", 0);
                                    }
                                    // Venue values are stored whatever the seat type, as long as a
                                    // seat object came back.
                                    editor.putString("closestVenueName", closestVenueName);
                                    editor.putString("venueInactiveMessage", venueInactiveMessage);
                                    editor.putString("noVenueMessage", noVenueMessage);
                                    editor.putInt("closestVenueBlockId", closestVenueBlockId);
                                    // apply updates the in-memory preferences at once and writes
                                    // to disk in the background, so screens opened by the
                                    // navigation below read the new values.
                                    editor.apply();
                                }

                                // An error text is only logged when non-empty; it does not stop
                                // navigation.
                                if (response.body().has("error")) {
                                    if (!"".equals(response.body().get("error").getAsString())) {
                                        Log.i(TAG, response.body().get("error").getAsString());
                                    }
                                }

                                // The bundle asks the destination for a match seat in
                                // without-section mode and passes the away-fan flag.
                                if (navActionId != 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("seatTicketType", "match");
                                    bundle.putBoolean("withoutSectionMode", true);
                                    bundle.putBoolean("awayFan", isAwayFan);

                                    // For these two actions the controller pops back instead of
                                    // navigating, so the bundle is not used.
                                    if (navActionId == R.id.action_global_to_awayFansFragment || navActionId == R.id.action_global_to_profileFragment) {
                                        navController.navigateUp();
                                    } else {
                                        navController.navigate(navActionId, bundle);
                                    }
                                }
                            } else {
                                Log.i(TAG, response.errorBody().toString());
                            }

                            // Reached after both successful and non-2xx replies.
                            dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        } catch (Exception e) {
            // Catches exceptions thrown while building the request or subscribing, such as from
            // getCustomerId; they are only logged.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Replaces the dialog field each time; it is not cancelable, so the user cannot dismiss it
     * while the request runs.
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
     * Does nothing when no dialog was created or it is no longer showing, so both callbacks can
     * call it unconditionally.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
