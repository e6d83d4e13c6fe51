/*
 * Builds the account screen: the locally stored profile or a create-profile link, the saved
 * season-ticket seat, and a list of notification types fetched from the server, with each row
 * wired to a navigation action. onCreateView reads the profile from the local database once,
 * installs the seat controls only when a usable customer id is stored, then starts two network
 * requests tracked in a CompositeDisposable that onDestroyView disposes. Seat display is driven by
 * SharedPreferences keys at view creation and afterwards by CustomerSeatData events, which arrive
 * only between onResume and onPause. Logging out deletes local profile and order data, clears seat
 * keys and static caches, and signs out of Facebook and Google.
 */
package com.ixvorix.chelsea.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.WelcomeActivity;
import com.ixvorix.chelsea.adapter.RVNotificationTypesAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.NotificationType;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.CustomerSeatData;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.rest.RestDataUpdateNotificationAsync;
import com.ixvorix.chelsea.rest.RestSeasonTicketSeatRemoveCustomerSeatAsync;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.SWUtil;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Fragment whose bound view fields are valid only between ButterKnife.bind in onCreateView and
 * unbind in onDestroyView; several of them also share state with the static StadiaCache,
 * StadiaSettings and HttpUtils fields.
 */
public class ProfileFragment extends Fragment {

    private final boolean hasTrackChanged = false;
    private static final String TAG = "ProfileFragment";
    /**
     * Created once in onCreate, so it outlives view recreation; it is passed to the seat-removal
     * and notification-update tasks as well as used by the two requests here.
     */
    private ApiService apiService;
    /**
     * Recreated for every view in onCreateView and disposed in onDestroyView, so pending requests
     * started for a destroyed view stop delivering results to its unbound widgets.
     */
    private CompositeDisposable disposable;
    private Unbinder unbinder;

    /**
     * The seat, terms, about, feedback and help handlers dereference their views without null
     * checks, so those ids must exist in fragment_profile; the other views are checked for null
     * before use.
     */
    @BindView(R.id.llProfileHeader)
    LinearLayout llProfileHeader;
    @BindView(R.id.tvRoundInitials)
    TextView tvRoundInitials;
    @BindView(R.id.tvProfileName)
    TextView tvName;
    @BindView(R.id.tvProfileEmail)
    TextView tvEmail;
    @BindView(R.id.tvEditProfile)
    TextView tvEditProfile;
    @BindView(R.id.tvCreateProfile)
    TextView tvCreateProfile;
    @BindView(R.id.tvEditPassword)
    TextView tvEditPassword;
    @BindView(R.id.llSeating)
    LinearLayout llSeating;
    @BindView(R.id.tvAddYourSeasonTicketSeat)
    TextView tvAddYourSeasonTicketSeat;
    @BindView(R.id.tvCustomerSeatInfo)
    TextView tvCustomerSeatInfo;
    @BindView(R.id.tvChangeSeat)
    TextView tvChangeSeat;
    @BindView(R.id.tvRemoveSeat)
    TextView tvRemoveSeat;
    @BindView(R.id.rvNotificationTypes)
    RecyclerView rvNotificationTypes;
    @BindView(R.id.tvNoNotificationTypes)
    TextView tvNoNotificationTypes;

    @BindView(R.id.pbNotifications)
    ProgressBar pbNotifications;

    @BindView(R.id.tvLogout)
    TextView tvLogout;

    @BindView(R.id.tvTerms)
    TextView tvTerms;
    @BindView(R.id.tvAbout)
    TextView tvAbout;
    @BindView(R.id.tvFeedback)
    TextView tvFeedback;
    @BindView(R.id.tvHelp)
    TextView tvHelp;

    /**
     * Kept so each click handler can find the NavController and so onResume has an anchor for the
     * Snackbar.
     */
    private View rootView;
    /**
     * Confirmation dialog for logout; its positive button runs deleteProfile and the cleanup that
     * follows it.
     */
    private AlertDialog deleteDialog = null;

    /**
     * Built in onCreate and used only by deleteProfile to sign out and revoke access.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Refreshed in every onStart; null means no Google account is signed in, and deleteProfile
     * then skips the Google sign-out.
     */
    private GoogleSignInAccount googleAccount;

    /**
     * When true, the next onResume shows an account-updated message once and then clears the flag.
     */
    private boolean showUpdateSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the sign-in client and the API service here rather than per view, because the
        // fragment instance can outlive several views.
        super.onCreate(savedInstanceState);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        // The Facebook SDK is initialised here so that LoginManager.logOut in deleteProfile can
        // run.
        FacebookSdk.sdkInitialize(getContext());
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds the view fields; everything below depends on those
        // bindings, so this order must be kept.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        disposable = new CompositeDisposable();

        // The dialog is created once per view; the negative button only dismisses it.
        deleteDialog = new MaterialAlertDialogBuilder(getActivity()).create();
        deleteDialog.setTitle(getString(R.string.logout));
        deleteDialog.setMessage(getString(R.string.delete_account_alert));
        deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (dialog, which) -> {
            // Close popup.
            deleteDialog.dismiss();
        });
        deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), (dialog, which) -> {

            // Cleanup and navigation happen only when deleteProfile reports that the profile row
            // was deleted; on false the user stays on this screen.
            if (deleteProfile()) {
                try {
                    // Sets the deleted-account flag and removes all five match-seat keys and all
                    // five season-seat keys, so a later setupCustomerSeatData finds no seat.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putBoolean(getContext().getString(R.string.pref_deletedAccount), true);

                    editor.remove("matchSeatSectionId");
                    editor.remove("matchSeatSectionName");
                    editor.remove("matchSeatRowId");
                    editor.remove("matchSeatRowName");
                    editor.remove("matchSeatNumber");

                    editor.remove("seasonSeatSectionId");
                    editor.remove("seasonSeatSectionName");
                    editor.remove("seasonSeatRowId");
                    editor.remove("seasonSeatRowName");
                    editor.remove("seasonSeatNumber");

                    editor.apply();
                } catch (Exception e) {
                    if (SWUtil.logSW) {
                        Log.e("SCChelsea", "ProfileFragment.delete profile. Error: " + e.getMessage());
                    }
                }

                Navigation.findNavController(rootView).navigate(R.id.action_global_to_homeFragment);
            }
        });

        // The helper is closed right after the read; a null profile means no local account, which
        // selects the signed-out layout below.
        IxvoRixDatabaseHelper databaseHelper = new IxvoRixDatabaseHelper(getContext());
        ProfileBean profile = databaseHelper.getProfile(databaseHelper.getReadableDatabase());
        databaseHelper.close();
        if (profile != null) {

            if (llProfileHeader != null) {
                llProfileHeader.setVisibility(View.VISIBLE);
            }
            if (llSeating != null) {
                llSeating.setVisibility(View.VISIBLE);
            }
            if (tvEditProfile != null) {
                tvEditProfile.setVisibility(View.VISIBLE);
            }
            if (tvEditPassword != null) {
                tvEditPassword.setVisibility(View.VISIBLE);
            }
            if (tvLogout != null) {
                tvLogout.setVisibility(View.VISIBLE);
            }
            if (tvCreateProfile != null) {
                tvCreateProfile.setVisibility(View.GONE);
            }

            if (tvRoundInitials != null) {
                // Takes at most the first character of each name; Math.min keeps an empty name
                // from throwing, so "Ana" and "" give "A", while "Ana" and "Lee" give "AL".
                tvRoundInitials.setText((profile.getName().substring(0, Math.min(1, profile.getName().length()))) + (profile.getLastName().substring(0, Math.min(1, profile.getLastName().length()))));
            }
            if (tvName != null) {
                tvName.setText(profile.getName() + " " + profile.getLastName());
            }
            if (tvEmail != null) {
                // ORs the underline flag into the existing paint flags so the other flags stay
                // set.
                tvEmail.setPaintFlags(tvEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvEmail.setText(profile.getEmail());
            }
            if (tvEditProfile != null) {
                // Edit profile and edit password open the same destination and are told apart only
                // by the USER_UPDATE_KEY value in the bundle.
                tvEditProfile.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(RegisterAccountFragment.PREVIOUS_SCREEN_KEY, "ProfileFragment");
                    bundle.putString(RegisterAccountFragment.USER_UPDATE_KEY, RegisterAccountFragment.USER_INFO_UPDATE);

                    Navigation.findNavController(rootView).navigate(R.id.action_profileFragment_to_updateAccountFragment, bundle);
                });
            }
            if (tvEditPassword != null) {
                tvEditPassword.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(RegisterAccountFragment.PREVIOUS_SCREEN_KEY, "ProfileFragment");
                    bundle.putString(RegisterAccountFragment.USER_UPDATE_KEY, RegisterAccountFragment.USER_PASS_UPDATE);

                    Navigation.findNavController(rootView).navigate(R.id.action_profileFragment_to_updateAccountFragment, bundle);
                });
            }
            if (tvLogout != null) {
                // Logout does not act at once; it opens the confirmation dialog built above.
                tvLogout.setOnClickListener(view -> deleteDialog.show());
            }
        } else {
            if (llProfileHeader != null) {
                llProfileHeader.setVisibility(View.GONE);
            }
            if (llSeating != null) {
                llSeating.setVisibility(View.GONE);
            }
            if (tvEditProfile != null) {
                tvEditProfile.setVisibility(View.GONE);
            }
            if (tvEditPassword != null) {
                tvEditPassword.setVisibility(View.GONE);
            }
            if (tvLogout != null) {
                tvLogout.setVisibility(View.GONE);
            }
            if (tvCreateProfile != null) {
                tvCreateProfile.setVisibility(View.VISIBLE);
            }

            if (tvCreateProfile != null) {
                // Starts WelcomeActivity and finishes the host activity, so Back does not return
                // to this signed-out screen.
                tvCreateProfile.setOnClickListener((view) -> {
                    Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                });
            }
        }

        // A null, empty or "-1" customer id counts as no customer, and then no seat click handlers
        // are installed.
        String customer_id = ProfileUtils.getCustomerId(getContext());
        if (customer_id != null && !customer_id.equals("") && !customer_id.equals("-1")) {

            // Sets the initial seat rows from preferences before the handlers are attached; bus
            // events can change them later.
            setupCustomerSeatData();

            // Resetting the ids to 0 and the indices to -1 makes the seat picker open with nothing
            // selected.
            tvAddYourSeasonTicketSeat.setOnClickListener(view -> {
                try {
                    StadiaCache.userSectionIdAddSeasonTicketSeat = 0;
                    StadiaCache.userRowIdAddSeasonTicketSeat = 0;
                    StadiaCache.userSectionIndexAddSeasonTicketSeat = -1;
                    StadiaCache.userRowIndexAddSeasonTicketSeat = -1;
                    Bundle bundle = new Bundle();
                    bundle.putString("seatTicketType", "season");
                    Navigation.findNavController(rootView).navigate(R.id.action_global_to_addSeasonTicketSeatFragment, bundle);
                } catch (Exception e) {
                    Log.e("SCChelsea", "ProfileFragment: " + e.getMessage());
                }
            });

            // Unlike add, change keeps the StadiaCache ids copied by setupCustomerSeatData, so the
            // picker can open on the current seat.
            tvChangeSeat.setOnClickListener(view -> {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("seatTicketType", "season");
                    Navigation.findNavController(rootView).navigate(R.id.action_global_to_addSeasonTicketSeatFragment, bundle);
                } catch (Exception e) {
                    Log.e("SCChelsea", "ProfileFragment: " + e.getMessage());
                }
            });

            // Clears the season-seat keys and caches and updates the rows locally before the
            // server request, so the screen shows no seat even while the removal is pending.
            tvRemoveSeat.setOnClickListener(view -> {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.remove("seasonSeatSectionId");
                editor.remove("seasonSeatSectionName");
                editor.remove("seasonSeatRowId");
                editor.remove("seasonSeatRowName");
                editor.remove("seasonSeatNumber");
                editor.apply();

                StadiaCache.userSectionId = 0;
                StadiaCache.userSectionIndex = -1;

                StadiaCache.userSectionIdAddSeasonTicketSeat = 0;
                StadiaCache.userRowIdAddSeasonTicketSeat = 0;
                StadiaCache.userSectionIndexAddSeasonTicketSeat = -1;
                StadiaCache.userRowIndexAddSeasonTicketSeat = -1;

                tvAddYourSeasonTicketSeat.setVisibility(View.VISIBLE);
                tvChangeSeat.setVisibility(View.GONE);
                tvRemoveSeat.setVisibility(View.GONE);
                tvCustomerSeatInfo.setVisibility(View.GONE);

                // The task gets this view's disposable and NavController, so its request is
                // cancelled together with the view; "season" and 0 are passed as the seat type and
                // value.
                new RestSeasonTicketSeatRemoveCustomerSeatAsync(getActivity(),
                        getContext(),
                        apiService,
                        disposable,
                        rootView,
                        "season",
                        0,
                        Navigation.findNavController(rootView)).execute();
            });
        }

        tvTerms.setOnClickListener(view -> {
            if (HttpUtils.TERMS_URL.contains("http://")) {
                HttpUtils.TERMS_URL = HttpUtils.TERMS_URL.replace("http://", "https://");
            }
            // The web view screen takes its title and URL from these two bundle keys.
            Bundle bundle = new Bundle();
            bundle.putString("webview_title", getString(R.string.terms_and_conditions));
            bundle.putString("webview_url", HttpUtils.TERMS_URL);
            Navigation.findNavController(rootView).navigate(R.id.action_global_webviewFragment, bundle);
        });

        tvAbout.setOnClickListener(view -> {
            Navigation.findNavController(rootView).navigate(R.id.action_profileFragment_to_aboutFragment);
        });

        tvFeedback.setOnClickListener(view -> {
            Navigation.findNavController(rootView).navigate(R.id.action_profileFragment_to_feedbackFragment);
        });

        // Help opens the web view destination without a bundle, unlike terms.
        tvHelp.setOnClickListener(view -> {
            Navigation.findNavController(rootView).navigate(R.id.action_global_webviewFragment);
        });

        // Both requests run again on each view creation; TERMS_URL is updated asynchronously, so a
        // terms tap before the response uses the value already stored.
        getNotificationTypes();

        getTermsAndConditions();

        return rootView;
    }

    /**
     * Runs before onResume, so googleAccount is current whenever the logout dialog can be used.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        googleAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with the unregister in onPause, so seat events reach this
        // fragment only while it is resumed.
        BusProvider.getInstance().register(this);

        if (showUpdateSuccess) {
            try {
                // If the Snackbar cannot be made or shown, a Toast shows the same text; the flag
                // is cleared either way, so the message appears once.
                Snackbar.make(rootView, R.string.account_updated, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast toast = Toast.makeText(getActivity(), R.string.account_updated, Toast.LENGTH_SHORT);
                toast.show();
            }
            showUpdateSuccess = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Starts from the no-seat layout and switches to the seat layout only when the section id, row
     * id and seat number are all above zero.
     */
    public void setupCustomerSeatData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Missing keys read as -1 for ids and "" for names; because the name defaults are never
        // null, a seat with empty names still passes the check below.
        int savedSeasonTicketSeatSectionId = pref.getInt("seasonSeatSectionId", -1);
        String savedSeasonTicketSeatSectionName = pref.getString("seasonSeatSectionName", "");
        int savedSeasonTicketSeatRowId = pref.getInt("seasonSeatRowId", -1);
        String savedSeasonTicketSeatRowName = pref.getString("seasonSeatRowName", "");
        int savedSeasonTicketSeatNumber = pref.getInt("seasonSeatNumber", -1);

        tvAddYourSeasonTicketSeat.setVisibility(View.VISIBLE);
        tvCustomerSeatInfo.setVisibility(View.GONE);
        tvChangeSeat.setVisibility(View.GONE);
        tvRemoveSeat.setVisibility(View.GONE);

        if (savedSeasonTicketSeatSectionId > 0 && savedSeasonTicketSeatSectionName != null && savedSeasonTicketSeatRowId > 0
                && savedSeasonTicketSeatRowName != null && savedSeasonTicketSeatNumber > 0) {

            // Copies the saved ids into the cache that the change-seat picker reads.
            StadiaCache.userSectionIdAddSeasonTicketSeat = savedSeasonTicketSeatSectionId;
            StadiaCache.userRowIdAddSeasonTicketSeat = savedSeasonTicketSeatRowId;

            tvAddYourSeasonTicketSeat.setVisibility(View.GONE);
            tvChangeSeat.setVisibility(View.VISIBLE);
            tvRemoveSeat.setVisibility(View.VISIBLE);
            tvCustomerSeatInfo.setVisibility(View.VISIBLE);
            // For example section "East", row "C" and seat 45 display as "East, Row C, Seat 45",
            // using the localized Row and Seat words.
            tvCustomerSeatInfo.setText(savedSeasonTicketSeatSectionName + ", " + getString(R.string.Row) + " "
                    + savedSeasonTicketSeatRowName + ", " + getString(R.string.Seat) + " " + savedSeasonTicketSeatNumber);
        }
    }

    /**
     * Bus handler that updates only the visible seat rows from the event; it neither writes
     * preferences nor touches StadiaCache.
     */
    @Subscribe
    public void onCustomerSeatData(CustomerSeatData data) {
        // isResult true means the event carries a seat; false restores the add-seat layout.
        if (data.isResult()) { //has seat
            tvAddYourSeasonTicketSeat.setVisibility(View.GONE);
            tvChangeSeat.setVisibility(View.VISIBLE);
            tvRemoveSeat.setVisibility(View.VISIBLE);
            tvCustomerSeatInfo.setVisibility(View.VISIBLE);
            tvCustomerSeatInfo.setText(data.getSeatSectionName() + ", "
                    + getString(R.string.Row) + " " + data.getSeatRowName() + ", "
                    + getString(R.string.Seat) + " " + data.getSeatNumber());
        } else {
            tvAddYourSeasonTicketSeat.setVisibility(View.VISIBLE);
            tvChangeSeat.setVisibility(View.GONE);
            tvRemoveSeat.setVisibility(View.GONE);
            tvCustomerSeatInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Runs when leaving the screen, so notification changes made in the adapter are sent once
        // per visit rather than per toggle.
        super.onDestroyView();

        if (StadiaSettings.NOTIF_CHANGED) {
            // Uses a fresh CompositeDisposable because this view's disposable is disposed just
            // below and would cancel the update.
            RestDataUpdateNotificationAsync task = new RestDataUpdateNotificationAsync(getContext(), apiService, new CompositeDisposable());
            task.execute();

            // Clearing the flag stops the same changes being sent again when the next view is
            // destroyed.
            StadiaSettings.NOTIF_CHANGED = false;
        }

        // Any exception from unbinding or disposing is logged, and the fragment continues with its
        // teardown.
        try {
            unbinder.unbind();
            disposable.dispose();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * Returns only whether the profile row was deleted; the order cleanup, cache reset and
     * sign-outs below run in every case and do not change the result.
     */
    private boolean deleteProfile() {
        IxvoRixDatabaseHelper databaseHelper = new IxvoRixDatabaseHelper(getContext());
        boolean deleteSuccess = databaseHelper.deleteProfile(databaseHelper.getWritableDatabase());
        // The order table is emptied only when emptying the order items succeeded first.
        if (databaseHelper.emptyOrderItemsTable(databaseHelper.getWritableDatabase())) {
            databaseHelper.emptyOrderTable(databaseHelper.getWritableDatabase());
        }
        databaseHelper.close();

        // Clears the cached user data and the static payment method held by the payment fragment.
        StadiaCache.resetUserCacheWOCart();
        StripePaymentFragment.stripePaymentMethod = null;

        try {
            // A Facebook logout failure is logged and does not stop the rest of the cleanup.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Log.d("SCChelsea", "ProfileFragment.deleteProfile: FB Error: " + e.getMessage());
        }

        // Sign-out and revoke are started without waiting for their results.
        if (googleAccount != null) {
            mGoogleSignInClient.signOut();
            mGoogleSignInClient.revokeAccess();
        }

        return deleteSuccess;
    }

    /**
     * Asks the general endpoint for the privacy link and stores the "URL" field of a successful
     * response in the static TERMS_URL; errors are ignored, leaving the earlier URL in place.
     */
    private void getTermsAndConditions() {
        try {
            HashMap<String, Object> postDataParams = new HashMap<>();
            postDataParams.put("a", "privacy_link");
            postDataParams.put("app_id", StadiaSettings.APP_ID);

            disposable.add(apiService.general(postDataParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                HttpUtils.TERMS_URL = response.body().get("URL").getAsString();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            //do nothing
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Shows the progress bar, requests the notification types, then fills the list or shows the
     * no-types text depending on how many types were parsed.
     */
    private void getNotificationTypes() {
        try {
            HashMap<String, Object> postDataParams = new HashMap<>();
            postDataParams.put("a", "types");
            postDataParams.put("app_id", StadiaSettings.APP_ID);

            if (rvNotificationTypes != null && pbNotifications != null) {
                rvNotificationTypes.setVisibility(View.GONE);
                pbNotifications.setVisibility(View.VISIBLE);
            }

            disposable.add(apiService.notification(postDataParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            // The progress bar is hidden first, before the response is parsed.
                            if (rvNotificationTypes != null && pbNotifications != null) {
                                rvNotificationTypes.setVisibility(View.VISIBLE);
                                pbNotifications.setVisibility(View.GONE);
                            }

                            ArrayList<NotificationType> notificationList = new ArrayList<>();
                            if (response.isSuccessful()) {
                                // The success field is compared ignoring case, so "true" and
                                // "TRUE" both accept the types array; any other value leaves the
                                // list empty.
                                if (response.body().get("success").getAsString() != null && "true".equalsIgnoreCase(response.body().get("success").getAsString())) {
                                    JsonArray innerObjects = response.body().get("types").getAsJsonArray();
                                    for (int i = 0; i < innerObjects.size(); i++) {
                                        JsonObject jsonObject = innerObjects.get(i).getAsJsonObject();
                                        NotificationType notificationType = new NotificationType(jsonObject);
                                        notificationList.add(notificationType);
                                    }
                                }
                            } else {
                                // A non-2xx response is only logged and, with the list still
                                // empty, ends in the no-types text below.
                                Log.i(TAG, response.errorBody().toString());
                            }

                            // An empty list, whether from a failure, a false success flag or an
                            // empty array, hides the recycler and shows the no-types message.
                            if (notificationList.size() > 0) {
                                if (rvNotificationTypes != null) {
                                    rvNotificationTypes.setVisibility(View.VISIBLE);
                                    rvNotificationTypes.setHasFixedSize(true);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                                    rvNotificationTypes.setLayoutManager(layoutManager);

                                    // The saved per-type settings are read from the local database
                                    // on every load and handed to the adapter with the server
                                    // list.
                                    IxvoRixDatabaseHelper databaseHelper = new IxvoRixDatabaseHelper(getActivity());
                                    SQLiteDatabase database = databaseHelper.getReadableDatabase();
                                    HashMap<String, Boolean> settingsMap = databaseHelper.getAllNotificationValues(database);
                                    databaseHelper.close();

                                    RVNotificationTypesAdapter adapter = new RVNotificationTypesAdapter(notificationList, settingsMap, getActivity());
                                    rvNotificationTypes.setAdapter(adapter);
                                }

                                if (tvNoNotificationTypes != null) {
                                    tvNoNotificationTypes.setVisibility(View.GONE);
                                }
                            } else {
                                if (rvNotificationTypes != null) {
                                    rvNotificationTypes.setVisibility(View.GONE);
                                }
                                if (tvNoNotificationTypes != null) {
                                    tvNoNotificationTypes.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network error the progress bar is hidden and the recycler shown
                            // as it was, without the no-types text; the error is only logged.
                            if (rvNotificationTypes != null && pbNotifications != null) {
                                rvNotificationTypes.setVisibility(View.VISIBLE);
                                pbNotifications.setVisibility(View.GONE);
                            }

                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
