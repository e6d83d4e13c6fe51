/*
 * Fetches a CRM customer record with crm_get, copies the fields it contains into the stored
 * profile row, and announces the outcome on the event bus as a CustomerUpdated event. A
 * non-cancelable progress dialog is shown before the call and dismissed at the start of both
 * callbacks. When the reply carries a user id and a device id is stored in preferences, it starts
 * RestDataAssociateDeviceAsync to link the two. Failed replies and network errors post
 * CustomerUpdated with false, carrying either the server's error text or the app's login error
 * string.
 */
package com.ixvorix.chelsea.rest;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.CustomerUpdated;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.rest.bean.RxJavaErrorBean;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Response;

public class RestDataCRMCustomerDetailAsync {

	private static final String TAG = RestDataCRMCustomerDetailAsync.class.getSimpleName();

	private final Context mContext;
	private final ApiService apiService;
	private final String crmCustomerId;
	private final String dialogMessage;

	/**
	 * Stays null when the activity was already finishing, which dismissDialog allows for.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Set from the reply's user_id. A non-empty value is what triggers the device association
	 * step.
	 */
	private String customerId = "";

	public RestDataCRMCustomerDetailAsync(Context context, ApiService apiService, String crmCustomerId, String dialogMessage) {
		mContext = context;
		this.apiService = apiService;
		this.crmCustomerId = crmCustomerId;
		this.dialogMessage = dialogMessage;
	}

	public void execute() {

		try {

			HashMap<String, Object> data = new HashMap<>();
			data.put("a", "crm_get");
			data.put("app_id", StadiaSettings.APP_ID);
			// customer_id here is the CRM id passed to the constructor, not the one ProfileUtils
			// reports.
			data.put("customer_id", crmCustomerId);

			// Show dialog
			showDialog(true, dialogMessage);

			// The subscription is not stored, so the callback still runs after the caller has
			// gone.
			apiService.customer(data)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
						@Override
						public void onSuccess(Response<JsonObject> profileResponse) {
							// The dialog is dismissed before the reply is parsed, so it closes
							// even when parsing throws.
							dismissDialog();

							if (profileResponse.isSuccessful()) {
								// If success is not "true" (any case) or customer is absent,
								// nothing is saved and no event is posted. customerId keeps its
								// earlier value ("" for a fresh instance), so the association step
								// is skipped.
								try {
									// Check that the request succeeded and returned a customer
									if ("true".equalsIgnoreCase(profileResponse.body().get("success").getAsString())
											&& profileResponse.body().has("customer")) {
										// Customer information found, save it to database
										JsonObject account = profileResponse.body().get("customer").getAsJsonObject();

										// Save information
										IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(mContext);
										// The existing profile is loaded first so that fields
										// missing from the reply keep their stored values. A field
										// that is present but JSON null is stored as "".
										ProfileBean profile = dbHelper.getProfile(dbHelper.getReadableDatabase());

										if (account.has("user_id")) {
											// Kept in the field as well, because the event and the
											// device association both use it.
											customerId = account.get("user_id").getAsString();
											profile.setId(customerId);
										}
										if (account.has("first_name")) {
											profile.setName(account.get("first_name").isJsonNull() ? "" : account.get("first_name").getAsString());
										}
										if (account.has("middle_name")) {
											profile.setMiddleName(account.get("middle_name").isJsonNull() ? "" : account.get("middle_name").getAsString());
										}
										if (account.has("last_name")) {
											profile.setLastName(account.get("last_name").isJsonNull() ? "" : account.get("last_name").getAsString());
										}
										if (account.has("initials")) {
											profile.setInitials(account.get("initials").isJsonNull() ? "" : account.get("initials").getAsString());
										}
										if (account.has("birthdate")) {
											profile.setBirthdate(account.get("birthdate").isJsonNull() ? "" : account.get("birthdate").getAsString());
										}
										if (account.has("phone_prefix")) {
											// A null prefix falls back to "+44" instead of "".
											profile.setPhonePrefix(account.get("phone_prefix").isJsonNull() ? "+44" : account.get("phone_prefix").getAsString());
										}
										if (account.has("phone_id")) {
											profile.setPhoneId(account.get("phone_id").isJsonNull() ? "" : account.get("phone_id").getAsString());
										}
										if (account.has("phone_raw")) {
											profile.setPhone(account.get("phone_raw").isJsonNull() ? "" : account.get("phone_raw").getAsString());
										}
										if (account.has("phone_formatted")) {
											profile.setPhoneFormatted(account.get("phone_formatted").isJsonNull() ? "" : account.get("phone_formatted").getAsString());
										}
										if (account.has("phone_number")) {
											profile.setPhoneNumber(account.get("phone_number").isJsonNull() ? "" : account.get("phone_number").getAsString());
										}
										if (account.has("address_id")) {
											profile.setAddressId(account.get("address_id").isJsonNull() ? "" : account.get("address_id").getAsString());
										}
										if (account.has("line1")) {
											profile.setLine1(account.get("line1").isJsonNull() ? "" : account.get("line1").getAsString());
										}
										if (account.has("city")) {
											profile.setCity(account.get("city").isJsonNull() ? "" : account.get("city").getAsString());
										}
										if (account.has("zip")) {
											profile.setZip(account.get("zip").isJsonNull() ? "" : account.get("zip").getAsString());
										}
										if (account.has("country")) {
											profile.setCountry(account.get("country").isJsonNull() ? "" : account.get("country").getAsString());
										}
										if (account.has("gender")) {
											profile.setGender(account.get("gender").isJsonNull() ? "" : account.get("gender").getAsString());
										}
										if (account.has("email")) {
											profile.setEmail(account.get("email").isJsonNull() ? "" : account.get("email").getAsString());
										}
										// Writes the whole merged profile back and then closes the
										// helper. This happens before the event is posted, so
										// listeners read the saved row.
										dbHelper.updateProfile(dbHelper.getWritableDatabase(), profile);
										dbHelper.close();

										// Notify that the customer details were updated
										BusProvider.getInstance().post(new CustomerUpdated(true, null, profile, customerId));
									}

									// Only non-empty when user_id was in this reply or set earlier
									// on the same instance.
									if (customerId != null && !"".equals(customerId)) {
										// Get stored device_id
										String deviceId = PreferenceManager.getDefaultSharedPreferences(mContext).getString("device_id", "");
										// An empty stored device_id means there is nothing to
										// associate, so no request is sent.
										if (deviceId != null && !"".equals(deviceId)) {
											// Associate device id with customer
											new RestDataAssociateDeviceAsync(mContext, apiService, customerId, deviceId).execute();
										}
									}

								} catch (Exception e) {
									// Any exception in this block, including a missing "success"
									// member, is only printed. No CustomerUpdated is posted in
									// that case.
									e.printStackTrace();
								}
							} else {
								try {
									// A null error body becomes "". Gson parses an empty string to
									// null, so the event then carries a null error.
									String errorText = (profileResponse.errorBody() != null) ? profileResponse.errorBody().string() : "";
									RxJavaErrorBean error = new Gson().fromJson(errorText, RxJavaErrorBean.class);
									BusProvider.getInstance().post(new CustomerUpdated(false, error != null ? error.getError() : null, null, null));
								} catch (IOException | JsonSyntaxException e) {
									e.printStackTrace();
									// Unreadable or malformed error bodies still post a failure
									// event, so listeners are told the fetch failed.
									BusProvider.getInstance().post(new CustomerUpdated(false, null, null, null));
								}
							}
						}

						@Override
						public void onError(Throwable e) {
							dismissDialog();
							// A network failure is reported with the app's login_error text, not
							// the exception message.
							BusProvider.getInstance().post(new CustomerUpdated(false, mContext.getString(R.string.login_error), null, null));
							Log.e(TAG, String.valueOf(e.getMessage()));
						}
					});
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	private void showDialog(boolean toShow, String message) {
		// mContext must be an Activity. The cast runs before the request is made, so any other
		// Context throws, execute's catch logs it, and nothing is sent.
		if (toShow && !((Activity) mContext).isFinishing()) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	private void dismissDialog() {
		// Guards the case where showDialog created no dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
