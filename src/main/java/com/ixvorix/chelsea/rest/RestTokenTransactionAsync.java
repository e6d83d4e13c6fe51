/*
 * Reports one locally recorded token transaction to the server with a "token_transaction" request
 * through ApiService.order. When the server accepts it, the request marks the transaction as
 * synced in the local database. The request takes its values from the TokenBean and from
 * StadiaCache, including the next match and the season loaded by the token service request. The
 * call runs on the io scheduler, and its reply is handled on the main thread. No progress dialog
 * is shown and no bus event is posted, so failure shows up only in the log and in the transaction
 * staying unsynced.
 */
package com.ixvorix.chelsea.rest;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.TokenBean;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestTokenTransactionAsync {

    private static final String TAG = RestTokenTransactionAsync.class.getSimpleName();

    private Context mContext;
    private ApiService apiService;
    private CompositeDisposable disposable;
    private TokenBean token;


    public RestTokenTransactionAsync(Context context, ApiService apiService, CompositeDisposable disposable, TokenBean token) {
        this.mContext = context;
        this.apiService = apiService;
        this.disposable = disposable;
        this.token = token;
    }

    /**
     * The token must be non-null; a failure while building the parameters is caught and logged,
     * and nothing is sent.
     */
    public void execute() {
        try {

            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "token_transaction");
            params.put("transaction_id", token.getTransactionId());

            // A positive add count takes priority. For example, add 3 and remove 2 sends type "in"
            // with amount "3". When both counts are 0 or less, neither type nor amount is sent.
            if (token.getAddTokenCount() > 0) {
                params.put("type", "in");
                params.put("amount", String.valueOf(token.getAddTokenCount()));
            } else if (token.getRemoveTokenCount() > 0) {
                params.put("type", "out");
                params.put("amount", String.valueOf(token.getRemoveTokenCount()));
            }

            params.put("datetime", token.getDateTime());

            // A null beer stand is sent as an empty string so the key is always present.
            params.put("beer_stand", token.getBeerStand() != null ? token.getBeerStand() : "");
            // The match id is added only when a next match has been cached elsewhere; otherwise
            // the key is left out.
            if (StadiaCache.nextMatch != null) {
                params.put("match_id", StadiaCache.nextMatch.getId());
            }

            // The season is included only after the token service request has received a
            // successful HTTP reply and set tokenSeasonRead.
            if (StadiaCache.tokenSeasonRead) {
                params.put("season", StadiaCache.tokenSeason);
            }

            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            disposable.add(apiService.order(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response <JsonObject> response) {

                            if (response.isSuccessful()) {
                                // An absent or JSON null "error" counts as accepted, matching the
                                // rule used by the token service request.
                                if (!response.body().has("error") || response.body().get("error").isJsonNull()) {
                                    // A fresh helper is opened per accepted reply and closed right
                                    // after the sync flag is written.
                                    IxvoRixDatabaseHelper mHelper = new IxvoRixDatabaseHelper(mContext);
                                    mHelper.updateTransactionSync(mHelper.getWritableDatabase(), token.getTransactionId(), true);
                                    mHelper.close();
                                }
                            } else {
                                // A rejected status leaves the transaction unsynced; nothing
                                // beyond this log entry records the failure.
                                Log.i(TAG, response.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network and parse failures are only logged, and the transaction
                            // keeps its unsynced state.
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
