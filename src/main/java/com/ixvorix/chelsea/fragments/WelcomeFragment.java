/*
 * Runs the sign-in screen. It checks an email and password form and logs in through the customer
 * API, or it runs a Facebook or Google sign-in and asks for a birth date before creating the
 * customer from that social profile. Both paths end the same way: a ProfileBean with the returned
 * customer id goes into the local database, StadiaCache is reset, a "crm_get" call fetches the
 * full record and merges it into that profile, and StadiaHome opens. Network calls are RxJava
 * Singles on the io scheduler that report on the main thread. Each one joins the shared
 * CompositeDisposable, so onDestroyView can cancel them.
 */
package com.ixvorix.chelsea.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.StadiaHome;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.CustomerLogin;
import com.ixvorix.chelsea.bean.CustomerUpdated;
import com.ixvorix.chelsea.bean.UserContact;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.rest.RestDataAssociateDeviceAsync;
import com.ixvorix.chelsea.rest.bean.RxJavaErrorBean;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.PhoneUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;
import com.ixvorix.chelsea.utils.WiFiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Fragment for the welcome and login screen. onAttach must run before onCreateView, because the
 * view setup reads mActivity and mContext for the Facebook SDK, Google sign-in, analytics and
 * dialogs.
 */
public class WelcomeFragment extends Fragment {

    private static final String TAG = "WelcomeFragment";

    /**
     * Argument and Intent extra key that is read from the fragment arguments and passed on to the
     * register screen and to StadiaHome.
     */
    public static final String GOTO_CART_PARAM = "goto_cart";
    /**
     * Stays false unless the arguments hold GOTO_CART_PARAM. It also picks resetUserCacheWOCart
     * over resetUserCache after a successful login or creation.
     */
    private boolean goToCart = false;

    private LoginButton authButton = null;
    /**
     * Receives Facebook login results. onActivityResult forwards every result to it, so the
     * LoginButton callback registered in onCreateView can fire.
     */
    CallbackManager callbackManager;

    /**
     * Holds only the most recent progress dialog. showDialog replaces the reference, so
     * dismissDialog reaches only the last one shown.
     */
    private ProgressDialog dialog = null;
    private View rootView;

    @BindView(R.id.etEmail)
    TextInputEditText etEmail;

    @BindView(R.id.etPassword)
    TextInputEditText etPassword;

    @BindView(R.id.emailWrapper)
    TextInputLayout emailWrapper;

    @BindView(R.id.passwordWrapper)
    TextInputLayout passWrapper;

    @BindView(R.id.tvRegister)
    TextView tvRegister;

    @BindView(R.id.tvContinueInApp)
    TextView tvContinueInApp;

    @BindView(R.id.tvTermsAndConditions)
    TextView tvTermsAndConditions;

    @BindView(R.id.cbTermsAndConditions)
    MaterialCheckBox cbTermsAndConditions;

    private Activity mActivity;
    private Context mContext;

    private Unbinder unbinder;
    /**
     * Collects every API subscription made here. onDestroyView disposes it, and onResume creates a
     * fresh one if it was disposed.
     */
    private CompositeDisposable disposable;
    private ApiService apiService;

    private Tracker trackerMain = null;

    private AlertDialog alertPermission = null;

    /**
     * Request code for the Google sign-in Intent. onActivityResult checks for it before it hands
     * the result to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 0;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Request code passed with the GET_ACCOUNTS permission request from the alertPermission
     * dialog's positive button.
     */
    public static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 50015;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the Retrofit ApiService in onCreate, so it is ready before any click handler or
        // the device id step below uses it.
        apiService = ApiClient.getClient().create(ApiService.class);
        // Asks PhoneUtils to create or refresh the device id only when it is missing. Later
        // "crm_create" calls and device association read it from the default shared preferences
        // under "device_id".
        if (PhoneUtils.deviceIdIsMissing(requireContext())) {
            PhoneUtils.generateOrUpdateDeviceId(requireContext(), apiService);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

        // The Facebook SDK is set up before the CallbackManager is created and before the
        // LoginButton further down is configured against it.
        FacebookSdk.sdkInitialize(mActivity);
        callbackManager = CallbackManager.Factory.create();

        // Google Authentication
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();
        // Builds the client from default sign-in options with email and profile requested.
        // googleLogin later uses it to sign out and to get the sign-in Intent.
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);

        // Obtain a Tracker instance for this screen.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(mActivity);
        // Each view creation builds a new Tracker from the XML config and sends one "Welcome"
        // screen view. The click handlers reuse this tracker for their events.
        trackerMain = analytics.newTracker(R.xml.tracker);
        trackerMain.setScreenName("Welcome");
        trackerMain.send(new HitBuilders.ScreenViewBuilder().build());

        // ButterKnife binds the @BindView fields and @OnClick handlers here. Any of those fields
        // is null before this call and after unbinder.unbind in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        disposable = new CompositeDisposable();

        Bundle args = getArguments();
        // A missing key leaves goToCart at its default of false. It does not overwrite a value
        // from an earlier pass.
        if (args != null && args.containsKey(GOTO_CART_PARAM)) {
            goToCart = args.getBoolean(GOTO_CART_PARAM);
        }

        // The terms text becomes a clickable HTML link only when a terms URL is set. Otherwise the
        // TextView keeps whatever the layout gives it.
        if (HttpUtils.TERMS_URL != null && !HttpUtils.TERMS_URL.equals("")) {
            tvTermsAndConditions.setClickable(true);
            tvTermsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
            String terms = getString(R.string.i_agree) + " <a href='" + HttpUtils.TERMS_URL + "'><b>" + getString(R.string.terms_and_conditions) + "</b></a>";
            tvTermsAndConditions.setText(Html.fromHtml(terms));
            tvTermsAndConditions.setLinkTextColor(ContextCompat.getColor(mActivity, R.color.white));
        }

        String regNow = String.format("%s <b>%s</b>", getString(R.string.dont_have_an_account), getString(R.string.register_now));
        tvRegister.setText(Html.fromHtml(regNow));

        authButton = rootView.findViewById(R.id.btnFacebook);
        // Setting the fragment sends the login activity result to this fragment's onActivityResult
        // rather than to the activity.
        authButton.setFragment(this);

        // Asks Facebook only for public_profile and email. saveProfileFB reads its name, email, id
        // and picture fields from the graph response these grant.
        authButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        authButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success a Graph "me" request fetches profile fields. The callback creates a
                // customer only when the local database has no profile yet; if a profile already
                // exists, nothing further happens.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        (object, graphResponse) -> {
                            if (object != null) {
                                IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(mContext);
                                ProfileBean customer = db.getProfile(db.getReadableDatabase());
                                // The helper is closed right after the read, before saveProfileFB
                                // opens the date picker.
                                db.close();
                                if (customer == null) {
                                    saveProfileFB(object);
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Names the fields saveProfileFB reads. picture.type(large) returns a nested
                // picture object whose data object holds the url.
                parameters.putString("fields", "id, name, email, gender, birthday, first_name, last_name, link, picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Snackbar.make throws when rootView has no suitable parent, so every message in
                // this class falls back to a Toast in that case.
                try {
                    Snackbar.make(rootView, R.string.fb_cancel, Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(mActivity, getString(R.string.fb_cancel), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                try {
                    Snackbar.make(rootView, R.string.fb_error, Snackbar.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(mActivity, getString(R.string.fb_error), Toast.LENGTH_SHORT).show();
                }
                Log.d("SCChelsea", "WelcomeFragment. FB Error: " + exception.getMessage());
            }
        });


        // An offline state at view creation only shows a short notice. The buttons stay usable.
        if (!WiFiUtils.isOnline(mContext, false)) {
            try {
                Snackbar.make(rootView, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(mActivity, getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }

        // Builds the permission dialog once per fragment instance. Nothing in this method shows
        // it.
        if (alertPermission == null) {
            alertPermission = new MaterialAlertDialogBuilder(mActivity).create();
            alertPermission.setCancelable(true);
            alertPermission.setTitle(getString(R.string.permission_header));
            alertPermission.setMessage(getString(R.string.get_accounts_text));

            // The OK button requests GET_ACCOUNTS from the activity with request code 50015 and
            // then closes the dialog if it is still showing.
            alertPermission.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.ok),
                    (dialogInterface, which) -> {
                        ActivityCompat.requestPermissions(mActivity,
                                new String[]{Manifest.permission.GET_ACCOUNTS},
                                MY_PERMISSIONS_REQUEST_GET_ACCOUNTS);
                        if (alertPermission != null && alertPermission.isShowing()) {
                            alertPermission.dismiss();
                        }
                    });
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity and context for the many calls below that run outside the view
        // lifecycle, such as the async API callbacks.
        this.mActivity = requireActivity();
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is registered on the event bus only between onResume and onPause, matching
        // the unregister in onPause.
        BusProvider.getInstance().register(this);
        // Adding to a disposed CompositeDisposable disposes the new subscription at once, so a
        // fresh container is made here whenever the old one was disposed.
        if (disposable == null || disposable.isDisposed()) {
            disposable = new CompositeDisposable();
        }

        // The profile tracker is started and stopped only when it has been assigned. The null
        // check keeps resume and pause safe when it has not.
        if (mProfileTracker != null) {
            mProfileTracker.startTracking();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        if (mProfileTracker != null) {
            mProfileTracker.stopTracking();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, and disposing cancels pending API calls, so their
        // callbacks no longer touch the released view. Any exception here is only logged.
        try {
            unbinder.unbind();
            disposable.dispose();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results are matched by RC_SIGN_IN and handled first. The same result still goes
        // on to the Facebook CallbackManager below, which handles only its own request codes.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the status code
            // is logged.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            saveProfileGoogle(account);

        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            // A failed sign-in still calls saveProfileGoogle, with null. Its first getter call on
            // the null account throws, and its outer catch shows the account_error message.
            saveProfileGoogle(null);
        }
    }

    @OnClick(R.id.btnLogin)
    public void login() {
        // Form validation runs first. The terms checkbox is checked only after it passes, so the
        // terms snackbar appears only for a well-formed email and a non-empty password.
        if (validateFields()) {
            if (cbTermsAndConditions.isChecked()) {
                checkAndLoginCustomer();
            } else {
                Snackbar.make(rootView, getString(R.string.terms_error), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void checkAndLoginCustomer() {
        // Hides the soft keyboard before any snackbar, so the message is not covered.
        hideKeyboard();

        String email = "";
        String pass = "";
        String errorMessage = "";

        if (etEmail != null) {
            email = etEmail.getText().toString();
        }
        if (etPassword != null) {
            pass = etPassword.getText().toString();
        }

        // Repeats the emptiness checks on the raw text, one line per missing field. With both
        // fields empty, errorMessage is the email error, a newline, the password error and a
        // newline.
        if (email.length() == 0) {
            errorMessage += getString(R.string.email_error) + "\n";
        }

        if (pass.length() == 0) {
            errorMessage += getString(R.string.password_error) + "\n";
        }

        if (errorMessage.trim().length() > 0) {
            try {
                // substring drops the final newline. In the example above, the two messages show
                // on two lines with no blank line after them.
                Snackbar
                        .make(rootView, errorMessage.substring(0, (errorMessage.length() - 1)), Snackbar.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                Toast.makeText(mActivity, errorMessage.substring(0, (errorMessage.length() - 1)), Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                HashMap<String, Object> params = new HashMap<>();
                // The "crm_login" action with APP_ID, username and password is the request body
                // for apiService.auth in loginUser.
                params.put("a", "crm_login");
                params.put("app_id", StadiaSettings.APP_ID);
                params.put("username", email);
                params.put("password", pass);
                loginUser(params);
            } catch (Exception e) {
                Log.d("SCChelsea", String.valueOf(e.getMessage()));
                try {
                    Snackbar.make(rootView, R.string.login_error, Snackbar.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Toast.makeText(mActivity, R.string.login_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @OnClick(R.id.tvRegister)
    public void register() {
        // Sends a UX/Register analytics event with the label "Manual Register" before navigating
        // to the register screen.
        trackerMain.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("Register")
                .setLabel("Manual Register")
                .build());

        Bundle args = new Bundle();
        // Forwards the cart flag, so the register screen can pass it on in the same way.
        args.putBoolean(GOTO_CART_PARAM, goToCart);

        Navigation.findNavController(rootView).navigate(R.id.action_welcomeFragment_to_registerFragment, args);
    }

    @OnClick(R.id.tvContinueInApp)
    public void continueWithoutLogin() {
        // Logs the same Register action with the label "Continue Register". It then opens
        // StadiaHome without the goto_cart extra and finishes the host activity, so Back does not
        // return here.
        trackerMain.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction("Register")
                .setLabel("Continue Register")
                .build());

        Intent goToHome = new Intent(mActivity, StadiaHome.class);
        mActivity.startActivity(goToHome);
        mActivity.finish();
    }

    /**
     * Handles the result of an email and password login. On success it saves a profile holding
     * only the contact id and then loads the full record; on failure it shows the server's error,
     * or the generic login_error when none is given.
     */
    private void onProfileSaved(CustomerLogin info) {
        if (info.isLogedIn()) {
            // Post event to Google Analytics
            trackerMain.send(new HitBuilders.EventBuilder()
                    .setCategory("UX")
                    .setAction("Welcome")
                    .setLabel("CRM Log In")
                    .build());

            ProfileBean customer = new ProfileBean();
            // The stored profile starts with only the contact id. getCustomerDetails reads this
            // row back and fills in the other fields before updating it.
            customer.setId(info.getContact().getContactID());

            IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(mContext);
            db.addProfile(db.getWritableDatabase(), customer);
            db.close();
            getCustomerDetails(info.getContact().getContactID());
        } else {
            String errorMessage = getString(R.string.login_error);
            // A null or empty server error keeps the localized login_error text.
            if (info.getError() != null && !"".equals(info.getError())) {
                errorMessage = info.getError();
            }
            try {
                // The server's error text is compared case-insensitively. The text "Email not
                // verified" swaps the snackbar for a dialog whose Verify button opens the verify
                // account screen with the typed email as the "email" argument.
                if (errorMessage.equalsIgnoreCase("Email not verified")) {
                    MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(mActivity);
                    adb.setTitle(getString(R.string.login));
                    adb.setMessage(getString(R.string.confirmation_required));
                    adb.setNegativeButton(getString(R.string.ok), (dialog, which) -> dialog.cancel());
                    adb.setPositiveButton(getString(R.string.verify), (dialog, which) -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("email", etEmail.getText().toString());
                        Navigation.findNavController(rootView).navigate(R.id.action_welcomeFragment_to_verifyAccountFragment, bundle);
                    });
                    adb.create().show();
                } else {
                    Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the merged profile from getCustomerDetails. It opens the home screen when the
     * update succeeded and shows the carried error text when it did not.
     */
    private void onCustomerLoggedIn(CustomerUpdated info) {
        if (info.isUpdated()) {
            goToHome();
        } else {
            Snackbar.make(rootView, info.getError(), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the Facebook graph JSON into "crm_create" parameters and then asks for a birth date.
     * Each field is read only if present, and a JSONException is logged with that field left at
     * its empty default.
     */
    private void saveProfileFB(JSONObject object) {
        String firstName = "";
        String lastName = "";
        try {
            String email;
            String fbId;

            if (object.has("first_name")) {
                try {
                    firstName = object.getString("first_name");
                } catch (JSONException e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. FB Error: " + e.getMessage());
                }
            }
            if (object.has("last_name")) {
                try {
                    lastName = object.getString("last_name");
                } catch (JSONException e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. FB Error: " + e.getMessage());
                }
            }

            String fullName = "";
            if (object.has("name")) {
                try {
                    fullName = object.getString("name");
                } catch (JSONException e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. FB Error: " + e.getMessage());
                }
            }

            email = "";
            if (object.has("email")) {
                try {
                    email = object.getString("email");
                } catch (JSONException e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. FB Error: " + e.getMessage());
                }
            }

            fbId = "";
            if (object.has("id")) {
                try {
                    fbId = object.getString("id");
                } catch (JSONException e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. FB Error: " + e.getMessage());
                }
            }

            String image = "";
            if (object.has("picture")) {
                try {
                    // The picture value is read as a string and parsed again as JSON, twice, to
                    // walk picture, then data, then url. Any failure leaves image empty.
                    JSONObject photo = new JSONObject(object.getString("picture"));
                    if (photo.has("data")) {
                        JSONObject data = new JSONObject(photo.getString("data"));
                        if (data.has("url")) {
                            image = data.getString("url");
                        }
                    }
                } catch (Exception e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. FB Error: " + e.getMessage());
                }
            }

            // When the given first or last name is empty, both are rebuilt from the full name: the
            // first word becomes firstName and the rest, joined by single spaces, becomes
            // lastName. For example, "First Middle Last" gives "First" and "Middle Last".
            if (firstName == null || "".equals(firstName) || "".equals(lastName)) {
                lastName = "";
                String[] names = fullName.split(" ");
                // names is empty only when fullName is made of spaces alone, because split drops
                // trailing empty strings. An empty fullName splits to one empty element, which
                // makes firstName empty.
                if (names.length > 0) {
                    firstName = names[0];
                    for (int i = 1; i < names.length; i++) {
                        lastName += names[i] + " ";
                    }
                    lastName = lastName.trim();
                } else {
                    firstName = fullName;
                }
            }

            HashMap<String, Object> params = new HashMap<>();

            params.put("a", "crm_create");
            params.put("app_id", StadiaSettings.APP_ID);

            params.put("source", "FB");
            // Sends the stored device id, or an empty string when the preference is missing.
            params.put("device_id", PreferenceManager.getDefaultSharedPreferences(mContext).getString("device_id", ""));
            params.put("fb_id", fbId);
            params.put("email", email != null ? email : "");
            params.put("first_name", firstName);
            params.put("last_name", lastName);
            params.put("fb_picture", image);

            // The request is not sent yet. showDatePicker adds "birthdate" and then calls
            // createUserSocial once the chosen date passes the age check.
            showDatePicker(params);

        } catch (Exception e) {
            Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment.saveProfileFB:Error: " + e.getMessage());
            try {
                Snackbar.make(rootView, R.string.account_error, Snackbar.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(mActivity, R.string.account_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the same "crm_create" request as the Facebook path but from a Google account. It uses
     * source "GOOGLE", "google_id" and "profile_picture" where the Facebook path uses "FB",
     * "fb_id" and "fb_picture".
     */
    private void saveProfileGoogle(GoogleSignInAccount account) {
        String firstName = "";
        String lastName = "";
        try {
            String email;
            String gId;

            if (account.getGivenName() != null && !account.getGivenName().isEmpty()) {
                try {
                    firstName = account.getGivenName();
                } catch (Exception e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. GP Error: " + e.getMessage());
                }
            }
            if (account.getFamilyName() != null && !account.getFamilyName().isEmpty()) {
                try {
                    lastName = account.getFamilyName();
                } catch (Exception e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. GP Error: " + e.getMessage());
                }
            }

            String fullName = "";
            if (account.getDisplayName() != null && !account.getDisplayName().isEmpty()) {
                try {
                    fullName = account.getDisplayName();
                } catch (Exception e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. GP Error: " + e.getMessage());
                }
            }

            email = "";
            try {
                // getEmail may return null. The params step below replaces a null email with an
                // empty string.
                email = account.getEmail();
            } catch (Exception e) {
                Log.e("SCChelsea", "WelcomeFragment GP: " + e.getMessage());
            }

            gId = "";
            if (account.getId() != null && !account.getId().isEmpty()) {
                try {
                    gId = account.getId();
                } catch (Exception e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. GP Error: " + e.getMessage());
                }
            }

            String image = "";
            if (account.getPhotoUrl() != null) {
                try {
                    image = account.getPhotoUrl().toString();
                } catch (Exception e) {
                    Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment. GP Error: " + e.getMessage());
                }
            }

            // Unlike the Facebook path, the full name is split here only when both the given and
            // family names are empty. One present name is kept even if the other is missing.
            if ((firstName == null || "".equals(firstName)) && "".equals(lastName)) {
                lastName = "";
                String[] names = fullName.split(" ");
                if (names.length > 0) {
                    firstName = names[0];
                    for (int i = 1; i < names.length; i++) {
                        lastName += names[i] + " ";
                    }
                    lastName = lastName.trim();
                } else {
                    firstName = fullName;
                }
            }

            HashMap<String, Object> params = new HashMap<>();

            params.put("a", "crm_create");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("device_id", PreferenceManager.getDefaultSharedPreferences(mContext).getString("device_id", ""));
            params.put("source", "GOOGLE");
            params.put("google_id", gId);
            params.put("email", email != null ? email : "");
            params.put("first_name", firstName);
            params.put("last_name", lastName);
            params.put("profile_picture", image);

            // As with Facebook, the request waits for a birth date from showDatePicker.
            showDatePicker(params);

        } catch (Exception e) {
            Log.d("SCChelsea", java.text.DateFormat.getDateTimeInstance().format(new Date()) + " WelcomeFragment.saveProfileGoogle:Error: " + e.getMessage());
            try {
                Snackbar.make(rootView, R.string.account_error, Snackbar.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(mActivity, R.string.account_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.btnFacebook)
    public void facebookLogin() {
        // The layout button click is handed to the Facebook LoginButton's own click, which starts
        // its login flow.
        authButton.performClick();
    }

    @OnClick(R.id.btnGoogle)
    public void googleLogin() {

        // A cached Google account is signed out first, so getLastSignedInAccount no longer returns
        // it. The sign-out finishes asynchronously, and the code below does not wait for it.
        if (GoogleSignIn.getLastSignedInAccount(mContext) != null) {
            mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, task -> Log.d(TAG, "Google Sign-In: Signed out."));
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Does nothing when the activity has no focused view, since there is no window token to hide
     * the keyboard from.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = mActivity.getCurrentFocus();
        if (null == focusedView) {
            return;
        }
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Returns true only when the email is non-empty and matches Patterns.EMAIL_ADDRESS and the
     * password is non-empty. Errors go on the wrapping TextInputLayouts, and when both fields
     * fail, focus ends on the password field because it is checked last.
     */
    boolean validateFields() {
        boolean result = false;

        if (isEmpty(etEmail)) {
            etEmail.requestFocus();
            emailWrapper.setError(getString(R.string.email_error));
            result = false;
        } else {
            // A non-empty email that fails the pattern gets email_invalid_error instead of
            // email_error. Either error is cleared with null once the email is valid.
            if (isEmail(etEmail)) {
                emailWrapper.setError(null);
                result = true;
            } else {
                etEmail.requestFocus();
                emailWrapper.setError(getString(R.string.email_invalid_error));
                result = false;
            }
        }

        if (isEmpty(etPassword)) {
            etPassword.requestFocus();
            passWrapper.setError(getString(R.string.password_error));
            result = false;
        } else {
            passWrapper.setError(null);
        }

        return result;
    }

    /**
     * Counts only zero length as empty. A password of spaces passes.
     */
    boolean isEmpty(TextInputEditText etText) {
        return TextUtils.isEmpty(etText.getText().toString());
    }

    boolean isEmail(TextInputEditText etText) {
        CharSequence email = etText.getText().toString();
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    ProfileTracker mProfileTracker;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens a date picker set to today with a maximum date of today. The chosen date must make the
     * user at least 18 before it is stored as "birthdate" and the social account is created.
     */
    private void showDatePicker(final HashMap<String, Object> params) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        //date picker dialog
        DatePickerDialog picker = new DatePickerDialog(mContext,
                (view, selectedYear, monthOfYear, dayOfMonth) -> {
                    @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    // Calendar months run from 0, as do the picker's, so they pass straight
                    // through. SimpleDateFormat prints MM from 1, so picker month 0 becomes "01".
                    Calendar birthDate = new GregorianCalendar(selectedYear, monthOfYear, dayOfMonth);
                    Calendar start = new GregorianCalendar();
                    // latest birth date allowed for an adult
                    start.add(Calendar.YEAR, -18);
                    if (start.before(birthDate)) {
                        // A rejected date opens a fresh picker with the same params and shows the
                        // under-18 message. The user stays in this loop until an allowed date is
                        // chosen.
                        showDatePicker(params);
                        Toast.makeText(mContext, getString(R.string.error_18_account), Toast.LENGTH_SHORT).show();
                    } else {
                        String fd = sdf.format(birthDate.getTimeInMillis());
                        // The formatted date is added to the same map built by saveProfileFB or
                        // saveProfileGoogle, in yyyy-MM-dd form with Locale.US digits.
                        params.put("birthdate", fd);

                        createUserSocial(params);
                    }
                },
                year, month, day);
        picker.setTitle(getString(R.string.date_of_birth));
        // Dates after today cannot be chosen.
        picker.getDatePicker().setMaxDate(cal.getTimeInMillis());

        // Performs a click on the picker's first touchable view before the dialog is shown.
        View btn = picker.getDatePicker().getTouchables().get(0);
        btn.performClick();

        picker.show();
    }

    public void goToHome() {
        Intent i = new Intent(mActivity, StadiaHome.class);
        // Unlike continueWithoutLogin, this passes the cart flag to StadiaHome as an extra, then
        // finishes the host activity.
        i.putExtra(GOTO_CART_PARAM, goToCart);
        mActivity.startActivity(i);
        mActivity.finish();
    }

    /**
     * Shows the given message, or the generic account_error text when it is null. It uses a Toast
     * if Snackbar.make throws.
     */
    public void showError(String message) {
        if (message != null) {
            try {
                Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                Snackbar.make(rootView, R.string.account_error, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(mActivity, R.string.account_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only true creates and shows a new non-cancelable "logging in" dialog; false does nothing.
     * Hiding is done by dismissDialog.
     */
    private void showDialog(boolean show) {
        if (show) {
            dialog = new ProgressDialog(mContext);
            dialog.setMessage(getString(R.string.logging_in));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sends the "crm_create" request built from a social profile. On success it stores the
     * returned customer_id as the local profile and moves on to getCustomerDetails; on an HTTP
     * error it shows the server's error text through showError.
     */
    private void createUserSocial(final HashMap<String, Object> params) {
        try {
            disposable.add(apiService.customer(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                // Reads customer_id as a string. An empty id stops the flow here
                                // with no message.
                                String customerId = response.body().get("customer_id").getAsString();

                                if (customerId != null && !"".equals(customerId)) {
                                    ProfileBean customer = new ProfileBean();
                                    customer.setId(customerId);
                                    if (response.body().has("stripe_customer_id")) {
                                        String stripeCustomerId = response.body().get("stripe_customer_id").getAsString();
                                        // The optional "stripe_customer_id" is stored only when it
                                        // is non-blank and not the literal text "null".
                                        if (stripeCustomerId != null && stripeCustomerId.trim().length() > 0 && !"null".equalsIgnoreCase(stripeCustomerId)) {
                                            customer.setStripeCustomerId(stripeCustomerId);
                                        }
                                    }

                                    IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(mContext);
                                    db.addProfile(db.getWritableDatabase(), customer);
                                    db.close();
                                    // The cart flag chooses resetUserCacheWOCart over
                                    // resetUserCache.
                                    if (goToCart) {
                                        StadiaCache.resetUserCacheWOCart();
                                    } else {
                                        StadiaCache.resetUserCache();
                                    }

                                    getCustomerDetails(customerId);
                                }
                            } else {
                                try {
                                    String errorBody = "";
                                    if (response.errorBody() != null) {
                                        errorBody = response.errorBody().string();
                                    }
                                    // Gson parses the error body into RxJavaErrorBean. An empty
                                    // body gives null, and showError then uses the generic
                                    // account_error.
                                    RxJavaErrorBean error = new Gson().fromJson(errorBody, RxJavaErrorBean.class);
                                    showError(error != null ? error.getError() : null);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                Log.e(TAG, response.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport failures are only logged; the user sees no message.
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Calls apiService.auth with the "crm_login" params, behind a progress dialog. An
     * authenticated response with a customer_id goes to onProfileSaved, an unauthenticated one
     * shows wrong_password, and an HTTP error is passed to onProfileSaved as a failed
     * CustomerLogin.
     */
    private void loginUser(final HashMap<String, Object> params) {
        try {
            final UserContact userContact = new UserContact();
            showDialog(true);
            disposable.add(apiService.auth(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            // The login dialog is dismissed before onProfileSaved can call
                            // getCustomerDetails, which opens its own dialog and replaces the
                            // dialog reference.
                            dismissDialog();
                            if (response.isSuccessful()) {
                                // Needs an "authenticated" key that is present, not null and true.
                                // Anything else counts as a wrong password.
                                if (response.body().has("authenticated") &&
                                        response.body().get("authenticated") != null &&
                                        response.body().get("authenticated").getAsBoolean()) {

                                    if (response.body().has("customer_id") && response.body().get("customer_id") != null) {
                                        String customerId = response.body().get("customer_id").getAsString();
                                        userContact.setContactID(customerId);
                                        // The contact's email is the username typed into the form,
                                        // read back from params.
                                        userContact.setEmailAddress(params.get("username").toString());

                                        try {
                                            onProfileSaved(new CustomerLogin(true, null, userContact, null));
                                        } catch (Exception ex) {
                                            Log.e(TAG, String.valueOf(ex.getMessage()));
                                            Snackbar snackbar = Snackbar.make(rootView, R.string.general_error_short, Snackbar.LENGTH_LONG);
                                            // If handling the saved profile throws, a long
                                            // snackbar offers a retry that runs
                                            // checkAndLoginCustomer again with the current field
                                            // values.
                                            snackbar.setAction(R.string.try_again, view -> {
                                                checkAndLoginCustomer();
                                            });
                                            snackbar.show();
                                        }
                                    }
                                    // Resets the cache for every authenticated response, including
                                    // one without customer_id, and runs after onProfileSaved has
                                    // started the details request.
                                    if (goToCart) {
                                        StadiaCache.resetUserCacheWOCart();
                                    } else {
                                        StadiaCache.resetUserCache();
                                    }
                                } else {
                                    try {
                                        Snackbar.make(rootView, getString(R.string.wrong_password), Snackbar.LENGTH_SHORT).show();
                                    } catch (Exception ex) {
                                        Toast.makeText(mActivity, getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                try {
                                    String errorBody = "";
                                    if (response.errorBody() != null) {
                                        errorBody = response.errorBody().string();
                                    }
                                    RxJavaErrorBean error = new Gson().fromJson(errorBody, RxJavaErrorBean.class);
                                    // A failed HTTP response is wrapped as a not-logged-in
                                    // CustomerLogin. The server's error text, or null, then picks
                                    // the message or the verify dialog in onProfileSaved.
                                    onProfileSaved(new CustomerLogin(false, error != null ? error.getError() : null, userContact, null));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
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
     * Fetches the full customer record with "crm_get" and merges it into the profile row already
     * stored locally, then calls onCustomerLoggedIn to open the home screen. It also links the
     * device id to the returned user id.
     */
    private void getCustomerDetails(final String customerId) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "crm_get");
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", customerId);

            // The dialog stays until the response or error arrives; both callbacks dismiss it
            // first.
            showDialog(true);

            disposable.add(apiService.customer(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            dismissDialog();
                            if (response.isSuccessful()) {
                                try {
                                    String id = "";
                                    // Requires "success" to read as "true" in any case and a
                                    // "customer" object. Otherwise nothing is updated and no
                                    // navigation happens.
                                    if ("true".equalsIgnoreCase(response.body().get("success").getAsString()) && response.body().has("customer")) {
                                        JsonObject c = response.body().get("customer").getAsJsonObject();

                                        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(mContext);
                                        // The profile saved earlier by onProfileSaved or
                                        // createUserSocial is read back, so fields the server
                                        // leaves out keep their stored values.
                                        ProfileBean customer = db.getProfile(db.getReadableDatabase());
                                        // user_id replaces the stored id and becomes the id used
                                        // for device association below.
                                        if (c.has("user_id")) {
                                            id = c.get("user_id").getAsString();
                                            customer.setId(id);
                                        }

                                        // Each field is overwritten only when its key is present.
                                        // A JSON null becomes an empty string.
                                        if (c.has("first_name")) {
                                            customer.setName(!c.get("first_name").isJsonNull() ? c.get("first_name").getAsString() : "");
                                        }
                                        if (c.has("middle_name")) {
                                            customer.setMiddleName(!c.get("middle_name").isJsonNull() ? c.get("middle_name").getAsString() : "");
                                        }
                                        if (c.has("last_name")) {
                                            customer.setLastName(!c.get("last_name").isJsonNull() ? c.get("last_name").getAsString() : "");
                                        }
                                        if (c.has("initials")) {
                                            customer.setInitials(!c.get("initials").isJsonNull() ? c.get("initials").getAsString() : "");
                                        }
                                        if (c.has("birthdate")) {
                                            customer.setBirthdate(!c.get("birthdate").isJsonNull() ? c.get("birthdate").getAsString() : "");
                                        }

                                        if (c.has("phone_prefix")) {
                                            // A JSON null phone_prefix becomes "+44" instead of an
                                            // empty string.
                                            customer.setPhonePrefix(!c.get("phone_prefix").isJsonNull() ? c.get("phone_prefix").getAsString() : "+44");
                                        }
                                        if (c.has("phone_id")) {
                                            customer.setPhoneId(!c.get("phone_id").isJsonNull() ? c.get("phone_id").getAsString() : "");
                                        }
                                        if (c.has("phone_raw")) {
                                            customer.setPhone(!c.get("phone_raw").isJsonNull() ? c.get("phone_raw").getAsString() : "");
                                        }
                                        if (c.has("phone_formatted")) {
                                            customer.setPhoneFormatted(!c.get("phone_formatted").isJsonNull() ? c.get("phone_formatted").getAsString() : "");
                                        }
                                        if (c.has("phone_number")) {
                                            customer.setPhoneNumber(!c.get("phone_number").isJsonNull() ? c.get("phone_number").getAsString() : "");
                                        }

                                        if (c.has("address_id")) {
                                            customer.setAddressId(!c.get("address_id").isJsonNull() ? c.get("address_id").getAsString() : "");
                                        }
                                        if (c.has("line1")) {
                                            customer.setLine1(!c.get("line1").isJsonNull() ? c.get("line1").getAsString() : "");
                                        }
                                        if (c.has("city")) {
                                            customer.setCity(!c.get("city").isJsonNull() ? c.get("city").getAsString() : "");
                                        }
                                        if (c.has("zip")) {
                                            customer.setZip(!c.get("zip").isJsonNull() ? c.get("zip").getAsString() : "");
                                        }
                                        if (c.has("country")) {
                                            customer.setCountry(!c.get("country").isJsonNull() ? c.get("country").getAsString() : "");
                                        }
                                        if (c.has("gender")) {
                                            customer.setGender(!c.get("gender").isJsonNull() ? c.get("gender").getAsString() : "");
                                        }
                                        if (c.has("email")) {
                                            customer.setEmail(!c.get("email").isJsonNull() ? c.get("email").getAsString() : "");
                                        }

                                        // The row is written back before onCustomerLoggedIn starts
                                        // StadiaHome and finishes the activity.
                                        db.updateProfile(db.getWritableDatabase(), customer);
                                        db.close();

                                        onCustomerLoggedIn(new CustomerUpdated(true, null, customer, id));
                                    }

                                    // Associate Device
                                    if (id != null && !"".equals(id)) {
                                        String deviceId = PreferenceManager.getDefaultSharedPreferences(mContext).getString("device_id", "");
                                        if (deviceId != null && !"".equals(deviceId)) {
                                            RestDataAssociateDeviceAsync assocDevice = new RestDataAssociateDeviceAsync(mContext, apiService, id, deviceId);
                                            assocDevice.execute();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String errorBody = "";
                                try {
                                    if (response.errorBody() != null) {
                                        errorBody = response.errorBody().string();
                                    }
                                    RxJavaErrorBean error = new Gson().fromJson(errorBody, RxJavaErrorBean.class);
                                    // A failed HTTP response is posted on the BusProvider bus as a
                                    // not-updated CustomerUpdated with the server's error text,
                                    // instead of being shown here.
                                    BusProvider.getInstance().post(new CustomerUpdated(false, error != null ? error.getError() : null, null, null));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            // A transport failure posts a CustomerUpdated carrying the localized
                            // login_error text, read through mContext.
                            BusProvider.getInstance().post(new CustomerUpdated(false, WelcomeFragment.this.mContext.getString(R.string.login_error), null, null));
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
