/*
 * Fetches the payment options for an existing order through the order endpoint, using the
 * get_payment_options action with the order id, app id and customer id. A loading dialog blocks
 * the screen while the call runs. The subscription goes into the caller's CompositeDisposable, so
 * clearing that container cancels the request and no callback runs. On success the options are
 * merged into the cached SaveOrderBean, or into a fresh one if none is cached, and written back to
 * StadiaCache.savedOrder. Result and error come from an optional "error" field. Both callbacks
 * dismiss the dialog and then post an OrderPaymentOptionsData event through BusProvider.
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
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.OrderPaymentOptionsData;
import com.ixvorix.chelsea.fragments.StripePaymentFragment;
import com.ixvorix.chelsea.rest.bean.SaveOrderBean;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class RestDataOrderPaymentOptionsAsync {

    private final static String TAG = "RestDataOrderPaymentOptionsAsync";

    private final Activity mActivity;
    private final Context mContext;
    private final ApiService apiService;
    /**
     * Owned by the caller. This class only adds to it, and disposing or clearing it is up to the
     * caller.
     */
    private final CompositeDisposable disposable;
    private final boolean showDialog = true;
    private final int orderType;

    /**
     * Sent as an Integer in the request map, while the customer id below is converted to a String.
     */
    private final int orderId;

    private boolean result = false;

    private ProgressDialog dialog = null;

    private String error = null;

    /**
     * Replaced on success by the cached bean when one exists. Fields from the earlier order
     * response, such as the order id and number, then survive, and only keys present in this
     * response are overwritten. The has-flags are only ever set to true here, so a flag already
     * true in the cache stays true even if the new list lacks that type.
     */
    private SaveOrderBean sob = new SaveOrderBean();

    public RestDataOrderPaymentOptionsAsync(Activity mActivity, Context mContext, ApiService apiService, CompositeDisposable disposable, int orderId, int orderType) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.apiService = apiService;
        this.disposable = disposable;
        this.orderId = orderId;
        this.orderType = orderType;
    }

    public void execute() {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "get_payment_options");
            params.put("order_id", orderId);
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));

            showDialog(true);

            disposable.add(apiService.order(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {

                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                if (StadiaCache.savedOrder != null) {
                                    sob = StadiaCache.savedOrder;
                                }

                                // Overwrites any order type already held by the cached bean with
                                // the one given to this call.
                                sob.setOrderType(orderType);

                                sob.setSuccess(true);

                                // The key here is "payment_options" in snake case. Each option is
                                // matched case-insensitively by its "type" string, and untyped or
                                // unknown options are skipped.
                                if (response.body().has("payment_options")) {
                                    JsonArray paymentOptions = response.body().getAsJsonArray("payment_options");

                                    for (int i = 0; i < paymentOptions.size(); i++) {
                                        JsonObject option = paymentOptions.get(i).getAsJsonObject();
                                        String payType = "";

                                        if (option.has("type")) {
                                            payType = option.get("type").getAsString();
                                        }

                                        if ("stripe".equalsIgnoreCase(payType)) {
                                            sob.setHasStripe(true);

                                            if (option.has("stripeCustomer")) {
                                                sob.setStripeCustomer(option.get("stripeCustomer").getAsString());
                                            }
                                            if (option.has("card_brand")) {
                                                sob.setCard_brand(option.get("card_brand").getAsString());
                                            }
                                            if (option.has("card_last4")) {
                                                sob.setCard_last4(option.get("card_last4").getAsString());
                                            }
                                            if (option.has("card_number_masked")) {
                                                sob.setStripe_card_number_masked(option.get("card_number_masked").getAsString());
                                            }
                                        }

                                        if ("cfc rewards".equalsIgnoreCase(payType)) {
                                            sob.setHasCfcRewards(true);

                                            if (option.has("card_number")) {
                                                sob.setCard_number(option.get("card_number").getAsString());
                                            }
                                            if (option.has("card_number_masked")) {
                                                sob.setCard_number_masked(option.get("card_number_masked").getAsString());
                                            }
                                            if (option.has("points_to_pay")) {
                                                sob.setPoints_to_pay(option.get("points_to_pay").getAsDouble());
                                            }
                                        }

                                        if ("fiserv".equalsIgnoreCase(payType)) {
                                            sob.setHasFiserv(true);
                                        }
                                    }
                                }

                                // When the cache was already set, this writes back the same object
                                // it just changed.
                                StadiaCache.savedOrder = sob;

                                // Result rule: a missing "error" key gives true, and a present key
                                // with JSON null also gives true. Any other value is read as a
                                // string into error and gives false. For example, {"error":"Order
                                // closed"} yields false with error "Order closed". The bean is
                                // still marked successful and cached either way.
                                if (response.body().has("error")) {
                                    if (!response.body().get("error").isJsonNull()) {
                                        error = response.body().get("error").getAsString();
                                        result = false;
                                    } else {
                                        result = true;
                                    }
                                } else {
                                    result = true;
                                }

                            } else {
                                Log.i(TAG, response.errorBody().toString());

                                // For non-2xx responses Retrofit returns a null body(), so this
                                // check normally falls through to response.message(), the HTTP
                                // reason phrase.
                                if (response.body() != null && response.body().has("error")) {
                                    if (response.body().get("error").getAsString() != null) {
                                        error = response.body().get("error").getAsString();
                                    } else {
                                        error = response.message();
                                    }
                                } else {
                                    error = response.message();
                                }

                                result = false;
                            }

                            // The dialog is dismissed before the event is posted. This happens on
                            // every response path.
                            dismissDialog();
                            postResult();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));

                            // Uses the raw exception message, which can be null, so listeners may
                            // receive a null error with result false.
                            error = e.getMessage();
                            result = false;

                            dismissDialog();
                            postResult();
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    // Posts the outcome once the answer has arrived
    private void postResult() {
        // The event carries only result and error. The payment details are reachable only through
        // StadiaCache.savedOrder, which onSuccess updated before calling this.
        if (orderType == StripePaymentFragment.BEER_TOKENS) {
            BusProvider.getInstance().post(new OrderPaymentOptionsData(result, error));
        } else {
            BusProvider.getInstance().post(new OrderPaymentOptionsData(result, error));
        }
    }

    private void showDialog(boolean show) {
        // A false argument does nothing. The dialog is non-cancelable, so it stays up until
        // dismissDialog runs.
        if (show) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void dismissDialog() {
        // Safe to call when no dialog exists or it was already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
