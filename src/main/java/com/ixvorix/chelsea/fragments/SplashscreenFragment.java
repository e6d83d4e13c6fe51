/*
 * Splash screen that waits briefly, loads startup data from the backend when the device is online,
 * and then chooses the next screen. After a 200 ms delay, the fragment may set up social-login
 * clients on a first launch. It then calls getGeneralData, which runs six requests in parallel and
 * stores their results in static fields of StadiaCache and HttpUtils. When offline, it skips
 * straight to buildLayout. buildLayout reads the locally stored profile and the
 * "appOpenForFirstTime" preference to decide between the welcome destination and the StadiaHome
 * activity. apiService is created in onCreate, disposable in onCreateView, and mGoogleApiClient in
 * the delayed task, so the lifecycle order matters to every request and to the sign-out path.
 */
package com.ixvorix.chelsea.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.StadiaHome;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.GeneralAppDataBean;
import com.ixvorix.chelsea.bean.ScheduleData;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.rest.RestDataAssociateDeviceAsync;
import com.ixvorix.chelsea.rest.bean.StadiumBlockSale;
import com.ixvorix.chelsea.rest.bean.StadiumSection;
import com.ixvorix.chelsea.rest.bean.StadiumSectionAddSeasonTicketSeat;
import com.ixvorix.chelsea.rest.bean.StandMap;
import com.ixvorix.chelsea.rest.bean.Venue;
import com.ixvorix.chelsea.rest.bean.homescreen.HomeDataBean;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.PhoneUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.SWUtil;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;
import com.ixvorix.chelsea.utils.WiFiUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.observers.ResourceSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Holds no data of its own beyond the fields below; every parsed result is written into shared
 * static caches that other screens read after navigation.
 */
public class SplashscreenFragment extends Fragment {
    /**
     * Tracks only the zipped startup subscription, so onDestroy can cancel its callbacks. The four
     * follow-up requests started after it are not added here.
     */
    private CompositeDisposable disposable;
    private View rootView;
    /**
     * Created in onCreate, before any delayed task or request builder below can use it.
     */
    private ApiService apiService;
    private static final String TAG = "SplashscreenFragment";

    /**
     * Built only when the app is opened for the first time. buildLayout reads it only on that same
     * first-open path, when the profile logout check succeeds.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the device-id check below, because generateOrUpdateDeviceId is handed
        // this service.
        apiService = ApiClient.getClient().create(ApiService.class);

        // The device id is generated only when the stored one is missing, so later launches skip
        // the call.
        if (PhoneUtils.deviceIdIsMissing(requireContext())) {
            //Device Id is missing from application Shared Preferences
            PhoneUtils.generateOrUpdateDeviceId(requireContext(), apiService);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the zipped request so its observer does not call buildLayout or write the caches
        // after the fragment is gone. It relies on onCreateView having already created the
        // container.
        disposable.dispose();
        super.onDestroy();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_splashscreen, container, false);
        // Created with the view rather than in onCreate; getGeneralData adds to it and onDestroy
        // disposes it.
        disposable = new CompositeDisposable();

        // A Handler built with no arguments uses the looper of the current thread, which is the
        // main thread here. The body therefore runs on the UI thread about 200 ms after the view
        // is returned.
        new Handler().postDelayed(() -> {
            try {
                // Defaults to true, so a fresh install with no stored flag counts as a first open.
                // buildLayout is the code that clears the flag.
                final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
                boolean firstTimeOpen = defaultSharedPreferences.getBoolean("appOpenForFirstTime", true);

                if (firstTimeOpen) {
                    // The Google client and the Facebook SDK are prepared only on a first open,
                    // which is the only case in which buildLayout may sign the user out of them.
                    mGoogleApiClient = new GoogleApiClient.Builder(requireActivity())
                            .addApi(Plus.API)
                            .addScope(Plus.SCOPE_PLUS_LOGIN).build();
                    FacebookSdk.sdkInitialize(requireActivity());
                }

            } catch (Exception e) {
                // A failure while setting up the SDKs is only logged. Execution still continues to
                // the online check, so the user is routed onward either way.
                Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
            }

            // Online: routing happens later, from the zip callbacks in getGeneralData. Offline:
            // routing happens immediately, with whatever the caches already hold.
            if (WiFiUtils.isOnline(requireContext(), false)) {
                getGeneralData();
            } else {
                buildLayout();
            }
        }, 200);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Picks the next screen from the stored profile and the first-open flag. No profile: the flag
     * is cleared and the app goes to welcome. Profile on a first open: the flag is cleared, an
     * optional full logout runs, and the app goes to welcome. Profile on a later open with a
     * non-empty email: StadiaHome starts and this activity finishes. Profile with no email: the
     * app goes to welcome.
     */
    private void buildLayout() {
        IxvoRixDatabaseHelper helper = new IxvoRixDatabaseHelper(requireActivity());
        // The profile is read once, and the helper is closed straight away, since nothing below
        // touches the database again.
        SQLiteDatabase db = helper.getReadableDatabase();
        ProfileBean profileBean = helper.getProfile(db);
        helper.close();

        // A null bean means no profile row is stored, which routes to the final else branch.
        final boolean profileUpdated = profileBean != null;
        if (profileUpdated) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            String pushDeviceId = defaultSharedPreferences.getString("device_id", "");
            boolean firstTimeOpen = defaultSharedPreferences.getBoolean("appOpenForFirstTime", true);

            // The device is linked to the profile only when the profile id is non-null, not empty
            // and not "-1", and a push device id is stored. For example, id "-1" or an empty
            // "device_id" skips the request.
            if (profileBean.getId() != null && !"".equals(profileBean.getId()) && !profileBean.getId().equals("-1") && !"".equals(pushDeviceId)) {
                RestDataAssociateDeviceAsync restDataAssociateDeviceAsync = new RestDataAssociateDeviceAsync(getContext(), apiService, profileBean.getId(), pushDeviceId);
                restDataAssociateDeviceAsync.execute();
            }

            if (firstTimeOpen) {
                // A single editor collects the cleared flag and any logout removals, so all of
                // them are written together by one apply.
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putBoolean("appOpenForFirstTime", false);

                // Only when this returns true are the social sessions and the stored seat data
                // wiped. Otherwise only the first-open flag is saved.
                if (ProfileUtils.logoutFromEverywhere(requireContext())) {
                    try {
                        // A Facebook logout failure is logged and does not stop the Google
                        // sign-out or the preference cleanup.
                        LoginManager.getInstance().logOut();
                    } catch (Exception e) {
                        Log.d("SCChelsea", "ProfileFragment.deleteProfile: FB Error: " + e.getMessage());
                    }

                    // Account clearing and revocation run only on a connected client. The second
                    // check disconnects only if the client is still connected afterwards.
                    if (mGoogleApiClient.isConnected()) {
                        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                        Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
                    }

                    if (mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();
                    }

                    try {
                        // Marks the account as deleted and removes both seat groups: the match
                        // seat and the season seat. The season keys are the ones
                        // getSeasonTicketSeatData writes, so a later successful seat request can
                        // store them again.
                        editor.putBoolean(requireContext().getString(R.string.pref_deletedAccount), true);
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

                        // apply writes asynchronously. The navigation below does not wait for the
                        // disk write.
                        editor.apply();

                        NavController navController = Navigation.findNavController(rootView);
                        // The activity's launch extras are forwarded to the welcome destination on
                        // every path to welcome.
                        navController.navigate(R.id.action_splashscreenFragment_to_welcomeFragment, requireActivity().getIntent().getExtras());
                    } catch (Exception e) {
                        if (SWUtil.logSW) Log.e("SCChelsea", "SplashActivity.IntentLauncher.run(). Error: " + e.getMessage());
                    }
                } else {
                    // Even without a logout, the editor must still be applied, or the first-open
                    // flag would stay true and this branch would run again on the next launch.
                    editor.apply();
                    NavController navController = Navigation.findNavController(rootView);
                    navController.navigate(R.id.action_splashscreenFragment_to_welcomeFragment, requireActivity().getIntent().getExtras());
                }
            } else {
                // On later opens, a stored email is what separates a signed-in user from one who
                // never finished setup.
                if (profileBean.getEmail() != null && !"".equals(profileBean.getEmail())) {
                    Intent intentStadiaMainScreen = new Intent(requireActivity(), StadiaHome.class);
                    requireActivity().startActivity(intentStadiaMainScreen);
                    // Finishing the hosting activity keeps the splash screen out of the back stack
                    // once home is shown.
                    requireActivity().finish();
                } else {
                    NavController navController = Navigation.findNavController(rootView);
                    navController.navigate(R.id.action_splashscreenFragment_to_welcomeFragment, requireActivity().getIntent().getExtras());
                }
            }
        } else {
            // Without a profile there is nothing to log out, so only the flag is cleared before
            // going to welcome.
            PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit().putBoolean("appOpenForFirstTime", false).apply();
            NavController navController = Navigation.findNavController(rootView);
            navController.navigate(R.id.action_splashscreenFragment_to_welcomeFragment, requireActivity().getIntent().getExtras());
        }
    }

    /**
     * Loads six startup responses at once and turns them into cache entries. zip emits only after
     * all six Singles succeed. If any one fails, onError runs instead and none of the results are
     * used. Each source subscribes on its own new thread, so the requests run concurrently, and
     * results are delivered on the main thread.
     */
    private void getGeneralData() {
        try {
            disposable.add(Single.zip(
                    getHomeScreenData(),
                    getTermsAndConditions(),
                    getOpenOrders(),
                    getMatchday(),
                    getStadiumSections(),
                    getMap(),
                    (homeData, termsResponce, openOrdersResponce, matchdayResponce, stadiumSectionsResp, mapResp) -> {
                        // Bundles the six raw Retrofit responses unparsed. Each one is still
                        // checked for HTTP success separately in onSuccess.
                        GeneralAppDataBean generalAppDataBean = new GeneralAppDataBean();
                        generalAppDataBean.setHomeData(homeData);
                        generalAppDataBean.setTermsAndConditions(termsResponce);
                        generalAppDataBean.setOpenOrders(openOrdersResponce);
                        generalAppDataBean.setMatchdayData(matchdayResponce);
                        generalAppDataBean.setStadiumSections(stadiumSectionsResp);
                        generalAppDataBean.setMap(mapResp);
                        return generalAppDataBean;
                    }
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ResourceSingleObserver<GeneralAppDataBean>() {
                        @Override
                        public void onSuccess(GeneralAppDataBean generalAppDataBean) {
                            // Navigation is requested before any response is parsed. The caches
                            // below are filled afterwards, on the same main-thread callback.
                            buildLayout();

                            if (generalAppDataBean != null) {
                                // Each response is handled independently: a non-2xx status logs
                                // its error body and leaves that cache section unchanged, while
                                // the others are still processed.
                                if (generalAppDataBean.getHomeData().isSuccessful()) {
                                    JsonObject homeData = generalAppDataBean.getHomeData().body();
                                    Gson gson = new Gson();
                                    // The whole body is mapped to HomeDataBean. Separately, the
                                    // first element of "match_data" becomes nextMatch. An empty
                                    // array leaves nextMatch as it was.
                                    StadiaCache.homeData = gson.fromJson(homeData, HomeDataBean.class);

                                    JsonArray matchData = homeData.get("match_data").getAsJsonArray();
                                    if ( matchData.size() > 0) {
                                        JsonObject match = matchData.get(0).getAsJsonObject();
                                        StadiaCache.nextMatch = new ScheduleData(match);
                                    }

                                } else {
                                    Log.i(TAG, generalAppDataBean.getHomeData().errorBody().toString());
                                }

                                if (generalAppDataBean.getTermsAndConditions().isSuccessful()) {
                                    JsonObject termsAndConditions = generalAppDataBean.getTermsAndConditions().body();

                                    // Stored in a static field, so the terms link is available to
                                    // any later screen without another request.
                                    HttpUtils.TERMS_URL = termsAndConditions.get("URL").getAsString();

                                } else {
                                    Log.i(TAG, generalAppDataBean.getTermsAndConditions().errorBody().toString());
                                }

                                if (generalAppDataBean.getMatchdayData().isSuccessful()) {
                                    JsonObject matchdayData = generalAppDataBean.getMatchdayData().body();

                                    // Both keys are optional. A missing key leaves the previous
                                    // cached value in place.
                                    if (matchdayData.has("matchday")) {
                                        StadiaCache.matchday = matchdayData.get("matchday").getAsBoolean();
                                    }

                                    if (matchdayData.has("fnb_message")) {
                                        StadiaCache.matchdayMessage = matchdayData.get("fnb_message").getAsString();
                                    }

                                } else {
                                    Log.i(TAG, generalAppDataBean.getMatchdayData().errorBody().toString());
                                }

                                if (generalAppDataBean.getOpenOrders().isSuccessful()) {
                                     JsonObject openOrdersData = generalAppDataBean.getOpenOrders().body();
                                     // Order ids arrive as strings and are converted to integers.
                                     // For example, ["105","106"] becomes [105, 106].
                                     JsonArray ordersArray = openOrdersData.get("orders").getAsJsonArray();

                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<ArrayList<String>>(){}.getType();
                                    List<String> openOrdersList  = gson.fromJson(ordersArray, listType);

                                    // The cached list is replaced only when at least one order is
                                    // returned. An empty array leaves any previous list untouched.
                                    if (openOrdersList.size() > 0) {
                                        StadiaCache.lstOpenOrders = new ArrayList<>();
                                        for (String order: openOrdersList) {
                                            StadiaCache.lstOpenOrders.add(Integer.parseInt(order));
                                        }
                                    }
                                } else {
                                    Log.i(TAG, generalAppDataBean.getOpenOrders().errorBody().toString());
                                }

                                if (generalAppDataBean.getStadiumSections().isSuccessful()) {
                                    // Sections are collected into a fresh list that replaces
                                    // StadiaCache.stadiumSections at the end, even when "data" is
                                    // absent and the list is empty.
                                    ArrayList<StadiumSection> lstStadiumSections = new ArrayList<>();
                                    JsonObject jsonResponse = generalAppDataBean.getStadiumSections().body();

                                    if (jsonResponse.has("data")) {
                                        JsonArray data = jsonResponse.getAsJsonArray("data");
                                        for (int i = 0; i < data.size(); i++) {
                                            JsonObject sectionJson = (JsonObject) data.get(i);
                                            StadiumSection stadiumSection = new StadiumSection(sectionJson);
                                            lstStadiumSections.add(stadiumSection);
                                        }
                                    }

                                    // Block sales are grouped by block id. The first entry for a
                                    // block creates its list and records its venue id. Later
                                    // entries append ", venueId" to that record, so block 7 seen
                                    // with venues 3 then 5 stores "3,5". These maps are not
                                    // cleared here, so entries add to whatever they already hold.
                                    if (jsonResponse.has("blocks")) {
                                        JsonArray blocks = jsonResponse.getAsJsonArray("blocks");
                                        for (int i = 0; i < blocks.size(); i++) {
                                            // Each block is parsed in its own try, so one
                                            // malformed entry is logged and skipped without losing
                                            // the rest.
                                            try {
                                                JsonObject blockJson = (JsonObject) blocks.get(i);
                                                StadiumBlockSale stadiumBlockSale = new StadiumBlockSale(blockJson);
                                                if (!StadiaCache.blockSales.containsKey(stadiumBlockSale.getBlockId())) {
                                                    StadiaCache.blockSales.put(stadiumBlockSale.getBlockId(), new ArrayList<>());
                                                    StadiaCache.blockSalesVenues.put(stadiumBlockSale.getBlockId(), String.valueOf(stadiumBlockSale.getVenueId()));
                                                } else {
                                                    String blockSalesVenuesValue = StadiaCache.blockSalesVenues.get(stadiumBlockSale.getBlockId());
                                                    blockSalesVenuesValue+="," + stadiumBlockSale.getVenueId();
                                                    StadiaCache.blockSalesVenues.put(stadiumBlockSale.getBlockId(), blockSalesVenuesValue);
                                                }

                                                // Safe to call get here, because the branch above
                                                // guarantees a list exists for this block id.
                                                StadiaCache.blockSales.get(stadiumBlockSale.getBlockId()).add(stadiumBlockSale);
                                            } catch (Exception e) {
                                                Log.e("SCChelsea", "RestDataStadiumSectionControllerAsync: " + e.getMessage());
                                            }
                                        }
                                    }

                                    if (jsonResponse.has("venues")) {
                                        JsonArray venues = jsonResponse.getAsJsonArray("venues");
                                        for (int i = 0; i < venues.size(); i++) {
                                            try {
                                                JsonObject venueJson = (JsonObject) venues.get(i);
                                                Venue venue = new Venue(venueJson);
                                                // Venues are keyed by the integer "id" of the raw
                                                // JSON. A repeated id overwrites the earlier venue.
                                                StadiaCache.venues.put(venueJson.get("id").getAsInt(), venue);
                                            } catch (Exception e) {
                                                Log.e("SCChelsea", "RestDataStadiumSectionControllerAsync: " + e.getMessage());
                                            }
                                        }
                                    }

                                    StadiaCache.stadiumSections = lstStadiumSections;

                                } else {
                                    Log.i(TAG, generalAppDataBean.getStadiumSections().errorBody().toString());
                                }

                                if (generalAppDataBean.getMap().isSuccessful()) {

                                    // "success" is read as a string and compared without case, so
                                    // both a JSON true and the string "TRUE" count as success.
                                    boolean mapSuccess = "true".equalsIgnoreCase(generalAppDataBean.getMap().body().get("success").getAsString());
                                    if (mapSuccess) {
                                        if (generalAppDataBean.getMap().body().has("map")) {
                                            JsonObject map = generalAppDataBean.getMap().body().get("map").getAsJsonObject();
                                            if (map.has("url")) {
                                                // The URL is cached only when both "map" and its
                                                // "url" key are present. Otherwise the previous
                                                // mapUrl stays.
                                                if (map.get("url").getAsString() != null) {
                                                    StadiaCache.mapUrl = map.get("url").getAsString();
                                                }
                                            }
                                        }

                                        if (generalAppDataBean.getMap().body().has("venues")) {
                                            if (generalAppDataBean.getMap().body().get("venues").getAsJsonArray() != null) {
                                                JsonArray jsonVenues =  generalAppDataBean.getMap().body().get("venues").getAsJsonArray();
                                                Gson gsonBuilder = new Gson();

                                                // mapStand is replaced with a new list. Each venue
                                                // element is mapped to StandMap by Gson on its own.
                                                StadiaCache.mapStand = new ArrayList<>();
                                                for (int i = 0; i < jsonVenues.size(); i++) {
                                                    StandMap venue = gsonBuilder.fromJson(jsonVenues.get(i).toString(), StandMap.class);
                                                    StadiaCache.mapStand.add(venue);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Log.i(TAG, generalAppDataBean.getMap().errorBody().toString());
                                }

                                // These four requests start only after a successful zip. They run
                                // independently of one another, and each writes its own cache
                                // field or preferences when it completes.
                                getIgnoredBlocks();
                                getSeasonTicketSeatData();
                                getStadiumSeatings();
                                getStadiumAwaySeatings();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Even when a startup request fails, the user is still routed onward,
                            // using whatever the caches already contain.
                            buildLayout();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Each request builder below sends a map whose "a" entry names the backend action. The
     * customer id is sent as a string. subscribeOn(newThread) is what lets zip run the six calls
     * in parallel.
     */
    private Single<Response<JsonObject>> getHomeScreenData() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "home_screen");
        jsonMap.put("app_id", StadiaSettings.APP_ID);
        jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext())));

        return apiService.fnb(jsonMap).subscribeOn(Schedulers.newThread());
    }

    /**
     * Takes no customer id, only the action and the app id.
     */
    private Single<Response<JsonObject>> getTermsAndConditions() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "privacy_link");
        jsonMap.put("app_id", StadiaSettings.APP_ID);

        return apiService.general(jsonMap).subscribeOn(Schedulers.newThread());
    }

    private Single<Response<JsonObject>> getOpenOrders() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "open_orders");
        jsonMap.put("app_id", StadiaSettings.APP_ID);
        jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext())));
        return apiService.order(jsonMap).subscribeOn(Schedulers.newThread());
    }


    private Single<Response<JsonObject>> getMatchday() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "matchday");
        jsonMap.put("app_id", StadiaSettings.APP_ID);
        jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext())));
        // The stadium id is sent as "sid", alongside the customer id.
        jsonMap.put("sid",  String.valueOf(StadiaSettings.STADIUM_ID));
        return apiService.schedule(jsonMap).subscribeOn(Schedulers.newThread());
    }

    private Single<Response<JsonObject>> getStadiumSections() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "section");
        jsonMap.put("sid",  String.valueOf(StadiaSettings.STADIUM_ID));
        jsonMap.put("app_id", StadiaSettings.APP_ID);
        jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext())));
        return apiService.stadium(jsonMap).subscribeOn(Schedulers.newThread());
    }

    /**
     * Uses the same stadium endpoint as the sections request, telling the two apart only by the
     * "a" value.
     */
    private Single<Response<JsonObject>> getMap() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "map");
        jsonMap.put("sid",  String.valueOf(StadiaSettings.STADIUM_ID));
        jsonMap.put("app_id", StadiaSettings.APP_ID);
        jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(requireActivity())));
        return apiService.stadium(jsonMap).subscribeOn(Schedulers.newThread());
    }

    /**
     * Loads the list of block ids to ignore. On success, the integer array under "ignore" replaces
     * StadiaCache.ignoredBlocks entirely. For example, [12, 40] yields a two-element list.
     */
    private void getIgnoredBlocks() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "ignore_blocks");
        jsonMap.put("app_id", StadiaSettings.APP_ID);
        jsonMap.put("type", "view_all");

        try {
            // Runs on the io scheduler and reports on the main thread, independently of the zipped
            // requests.
            apiService.stadium(jsonMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> jsonObjectResponse) {
                            if(jsonObjectResponse.isSuccessful()) {
                                List<Integer> ignoredBlocks = new ArrayList<>();
                                JsonArray jsonResponse = jsonObjectResponse.body().getAsJsonArray("ignore");
                                for(int i=0;i<jsonResponse.size();i++) {
                                    int blockId =  jsonResponse.get(i).getAsInt();
                                    ignoredBlocks.add(blockId);
                                }
                                StadiaCache.ignoredBlocks = ignoredBlocks;
                            } else {
                                Log.i(TAG, jsonObjectResponse.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
                        }
                    });
        } catch(Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Fetches the customer's season-ticket seat and stores it in the default preferences, under
     * the same keys that buildLayout removes on a logout.
     */
    private void getSeasonTicketSeatData() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "get_customer_season_seat");
        jsonMap.put("app_id", StadiaSettings.APP_ID);
        jsonMap.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext())));
        // The application context is captured before the request, so the preference write does not
        // depend on the fragment still being attached when the response arrives.
        final Context context = requireContext().getApplicationContext();

        try {
            apiService.stadium(jsonMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> jsonObjectResponse) {
                            if(jsonObjectResponse.isSuccessful()) {
                                // Preferences are written only when "success" is "true", in any
                                // case, and the body has no "error" key.
                                if (jsonObjectResponse.body().has("success") && "true".equalsIgnoreCase(jsonObjectResponse.body().get("success").getAsString())) {
                                    if (!jsonObjectResponse.body().has("error")) {
                                        // Defaults cover absent fields. If "seat" is missing
                                        // entirely, zeros and empty strings are stored,
                                        // overwriting any earlier seat.
                                        String seatSectionName = "";
                                        String seatRowName = "";
                                        int seatSectionId = 0;
                                        int seatRowId= 0;
                                        int seatSeatNumber = 0;
                                        if (jsonObjectResponse.body().has("seat")) {
                                            JsonObject seat = jsonObjectResponse.body().get("seat").getAsJsonObject();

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
                                                seatSeatNumber = seat.get("seat_number").getAsInt();
                                            }
                                        }
                                        try {
                                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                                            SharedPreferences.Editor editor = defaultSharedPreferences.edit();

                                            editor.putInt("seasonSeatSectionId", seatSectionId);
                                            editor.putString("seasonSeatSectionName", seatSectionName);
                                            editor.putInt("seasonSeatRowId", seatRowId);
                                            editor.putString("seasonSeatRowName", seatRowName);
                                            editor.putInt("seasonSeatNumber", seatSeatNumber);

                                            editor.apply();
                                        } catch (Exception e) {
                                            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
                                        }
                                    }
                                }

                                // Any "error" message is logged whatever the success flag says.
                                if (jsonObjectResponse.body().has("error")) {
                                    Log.i(TAG, jsonObjectResponse.body().get("error").getAsString());
                                }
                            } else {
                                Log.i(TAG, jsonObjectResponse.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Loads the seating sections used for adding a season-ticket seat. Each entry of "data"
     * becomes one StadiumSectionAddSeasonTicketSeat. The result replaces the cached list, even
     * when it is empty.
     */
    private void getStadiumSeatings() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "seating");
        jsonMap.put("app_id", StadiaSettings.APP_ID);

        try {
            apiService.stadium(jsonMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> jsonObjectResponse) {
                            if(jsonObjectResponse.isSuccessful()) {
                                ArrayList<StadiumSectionAddSeasonTicketSeat> seatingSections = new ArrayList<>();
                                StadiumSectionAddSeasonTicketSeat stadiumSection;

                                JsonArray data = jsonObjectResponse.body().getAsJsonArray("data");

                                for (int i = 0; i < data.size(); i++) {
                                    stadiumSection = new StadiumSectionAddSeasonTicketSeat((JsonObject) data.get(i));
                                    seatingSections.add(stadiumSection);
                                }

                                StadiaCache.stadiumSectionsAddSeasonTicketSeat = seatingSections;

                            } else {
                                Log.i(TAG, jsonObjectResponse.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Same request and parsing as getStadiumSeatings, but with the away-seating action. The result
     * goes to the separate away-fans cache field.
     */
    private void getStadiumAwaySeatings() {
        Map<String, Object> jsonMap = new HashMap<>();

        jsonMap.put("a", "away_seating");
        jsonMap.put("app_id", StadiaSettings.APP_ID);

        try {
            apiService.stadium(jsonMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> jsonObjectResponse) {
                            if(jsonObjectResponse.isSuccessful()) {
                                ArrayList<StadiumSectionAddSeasonTicketSeat> seatingSections = new ArrayList<>();
                                StadiumSectionAddSeasonTicketSeat stadiumSection;

                                JsonArray data = jsonObjectResponse.body().getAsJsonArray("data");

                                for (int i = 0; i < data.size(); i++) {
                                    stadiumSection = new StadiumSectionAddSeasonTicketSeat((JsonObject) data.get(i));
                                    seatingSections.add(stadiumSection);
                                }

                                StadiaCache.stadiumSectionsAwayFans = seatingSections;

                            } else {
                                Log.i(TAG, jsonObjectResponse.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
