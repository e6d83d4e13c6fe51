/*
 * Submits an order through ApiService and shows a non-cancelable progress dialog while the call
 * runs. The request runs on the io scheduler, and its callbacks come back on the main thread. On
 * an HTTP success it fills one SaveOrderBean from the JSON body and publishes that bean to
 * StadiaCache.savedOrder. On an HTTP failure it pulls an error message from the error body
 * instead. Both outcomes, and transport failures too, end with a SaveOrderData event on the
 * BusProvider bus carrying the result flag, the error text and the bean. The result, error and
 * bean all live on the instance, so a second execute would start from whatever the first one left.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.SaveOrderData;
import com.ixvorix.chelsea.rest.bean.RxJavaErrorBean;
import com.ixvorix.chelsea.rest.bean.SaveOrderBean;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Response;

public class RestDataNewOrderAsync {

    private final static String TAG = "RestDataNewOrderAsync";

    private final Activity mActivity;
    private final Context mContext;
    private final ApiService apiService;
    /**
     * Caller-supplied map that execute writes into directly. After the call it also holds app_id,
     * customer_id and test, and any same-named keys the caller set are overwritten.
     */
    private final HashMap<String, Object> params;
    private final boolean showDialog = true;
    private final int orderType;

    private ProgressDialog dialog = null;

    private String error = null;

    /**
     * One bean per instance. It is filled only on a successful response, but it is posted in every
     * event. On failures it is still in its freshly constructed state. On success this same object
     * becomes StadiaCache.savedOrder, so later changes to it show through the cache.
     */
    private final SaveOrderBean sob = new SaveOrderBean();

    /**
     * Stays false unless a 2xx response is parsed. The failure paths reset it explicitly.
     */
    private boolean result = false;

    public RestDataNewOrderAsync(Activity mActivity, Context mContext, ApiService apiService, HashMap<String, Object> params, int orderType) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.apiService = apiService;
        this.params = params;
        this.orderType = orderType;
    }

    public void execute() {
        try {
            // Identity and test keys are added here so every order request carries them whatever
            // the caller supplied. The customer id is sent as a String, not a number.
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(mContext)));
            params.put("test", HttpUtils.TEST);

            // The dialog is shown before subscribing so it covers the whole request. Both observer
            // callbacks dismiss it.
            showDialog(true);

            // subscribeOn moves the network call off the main thread. observeOn brings onSuccess
            // and onError back to the main thread, where touching the ProgressDialog is allowed.
            apiService.order(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            dismissDialog();

                            // isSuccessful means an HTTP code from 200 to 299. Any other code
                            // takes the error-body branch, even if the server sent JSON.
                            if (response.isSuccessful()) {
                                sob.setOrderType(orderType);

                                sob.setSuccess(true);

                                // Each top-level field is copied only when its key is present, so
                                // missing keys leave the bean's default values untouched.
                                if (response.body().has("orderId")) {
                                    sob.setOrderId(response.body().get("orderId").getAsInt());
                                }

                                if (response.body().has("orderNumber")) {
                                    sob.setOrderNumber(response.body().get("orderNumber").getAsString());
                                }

                                if (response.body().has("orderAmount")) {
                                    sob.setOrderAmount(response.body().get("orderAmount").getAsDouble());
                                }

                                // Options are matched by their "type" string, compared
                                // case-insensitively, so "Stripe" and "STRIPE" both set the stripe
                                // flag. An option without "type" gets "" and matches no branch,
                                // and unknown types are skipped. If two options share a type, the
                                // later one overwrites the earlier one's fields.
                                if (response.body().has("paymentOptions")) {
                                    JsonArray paymentOptions = response.body().getAsJsonArray("paymentOptions");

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
                                                // The masked number goes to a stripe-specific
                                                // setter, separate from the rewards setter below, so
                                                // both masked numbers can be held at once.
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

                                // Publishes the filled bean for other screens only on success.
                                // Failure paths leave any previously cached order untouched.
                                StadiaCache.savedOrder = sob;

                                result = true;
                            } else {
                                result = false;

                                try {
                                    // Starting from "" means a missing error body reaches Gson as
                                    // an empty string. Gson returns null for that, so the error
                                    // field stays null and the event carries no message.
                                    String errBody = "";
                                    if (response.errorBody() != null) {
                                        errBody = response.errorBody().string();
                                    }

                                    Gson gson = new Gson();
                                    // This local variable shadows the field of the same name,
                                    // which is why the assignment below qualifies the field with
                                    // the outer class.
                                    RxJavaErrorBean error = gson.fromJson(errBody, RxJavaErrorBean.class);

                                    if (error != null) {
                                        RestDataNewOrderAsync.this.error = error.getError();
                                    }
                                } catch (IOException | JsonParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Posted after both branches, so listeners get exactly one event per
                            // HTTP response, success or not.
                            BusProvider.getInstance().post(new SaveOrderData(result, error, sob));
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();

                            Log.e(TAG, String.valueOf(e.getMessage()));
                            // A transport failure replaces any server text with the localized
                            // no_response string. The exception message goes only to the log.
                            error = mContext.getString(R.string.no_response);
                            result = false;

                            BusProvider.getInstance().post(new SaveOrderData(result, error, sob));
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * A false argument does nothing. The dialog is built on the Activity and cannot be cancelled
     * by the user, so it stays up until dismissDialog runs.
     */
    private void showDialog(boolean show) {
        if (show) {
            dialog = new ProgressDialog(mActivity);
            dialog.setMessage(mActivity.getString(R.string.processing));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void dismissDialog() {
        // The null and isShowing checks make this a no-op when no dialog was created or it is
        // already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
