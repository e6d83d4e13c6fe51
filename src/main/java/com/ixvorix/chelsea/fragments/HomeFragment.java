/*
 * Shows the home screen: the next match's teams and logos, the food-and-drink sales status, a
 * notice button and an open-orders button. Each resume first draws from the values held in
 * StadiaCache, then asks the server for home-screen and matchday data in parallel and redraws only
 * if the home data changed. For a known customer it also starts the seat lookups that fill the
 * stored section ids, which the food-and-drink button later reads. The buttons move on through the
 * Navigation component, and the food-and-drink button first needs a stored profile.
 */
package com.ixvorix.chelsea.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.WelcomeActivity;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.GeneralAppDataBean;
import com.ixvorix.chelsea.bean.ScheduleData;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.rest.RestMatchTicketSeatGetCustomerSeatAsync;
import com.ixvorix.chelsea.rest.RestSeasonTicketSeatGetCustomerSeatAsync;
import com.ixvorix.chelsea.rest.bean.homescreen.HomeDataBean;
import com.ixvorix.chelsea.rest.bean.homescreen.SalesDataBean;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.ResourceSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import retrofit2.Response;

public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    private Unbinder unbinder;
    private View rootView = null;
    @BindView(R.id.tvHomeTeam1)
    TextView tvHomeTeam1;
    @BindView(R.id.tvHomeTeam2)
    TextView tvHomeTeam2;
    @BindView(R.id.ivNextHomeLogo)
    ImageView ivNextHomeLogo;
    @BindView(R.id.ivNextAwayLogo)
    ImageView ivNextAwayLogo;
    @BindView(R.id.tvHomeFB)
    TextView tvHomeFB;
    @BindView(R.id.tvHomeFB1)
    TextView tvHomeFB1;
    @BindView(R.id.btnCTA)
    Button btnCTA;
    @BindView(R.id.btnOpenOrders)
    Button btnOpenOrders;
    @BindView(R.id.btnAwayFans)
    Button btnAwayFans;
    @BindView(R.id.btnNotice)
    Button btnNotice;
    private ApiService apiService;

    /**
     * Holds the network subscriptions started while a view exists, so disposing it in
     * onDestroyView stops their callbacks from touching released views.
     */
    private CompositeDisposable disposable;
    /**
     * Built once in onCreate and shown by gotoFB when no profile is stored in the database.
     */
    private AlertDialog alertProfile = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same client is shared by the two seat lookups in onResume and by both home-screen
        // requests.
        apiService = ApiClient.getClient().create(ApiService.class);

        if (alertProfile == null) {
            alertProfile = new MaterialAlertDialogBuilder(requireContext()).create();
            // Not cancelable, so the user must choose either Cancel or Register.
            alertProfile.setCancelable(false);

            alertProfile.setTitle(getString(R.string.alert_account_title));
            alertProfile.setMessage(getString(R.string.alert_account_text));
            alertProfile.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> alertProfile.dismiss());

            // Register opens WelcomeActivity with the go-to-cart flag and finishes the host
            // activity, so Back does not return to this screen.
            alertProfile.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.register), (dialog, which) -> {
                alertProfile.dismiss();

                Intent intent = new Intent(getActivity(), WelcomeActivity.class);
                intent.putExtra(WelcomeFragment.GOTO_CART_PARAM, true);
                requireActivity().startActivity(intent);
                requireActivity().finish();
            });

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stadia_home, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // A new composite is made for each view because a disposed CompositeDisposable at once
        // disposes anything added to it later.
        disposable = new CompositeDisposable();


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so bus events reach the fragment only while
        // it is in the foreground.
        BusProvider.getInstance().register(this);

        String customer_id = ProfileUtils.getCustomerId(getContext());
        // A null, empty or "-1" id counts as no customer, so the open-orders button and the seat
        // lookups are skipped.
        if (customer_id != null && !customer_id.equals("") && !customer_id.equals("-1")) {
            if (btnOpenOrders != null && StadiaCache.lstOpenOrders.size() > 0) {
                btnOpenOrders.setVisibility(View.VISIBLE);
            } else {
                btnOpenOrders.setVisibility(View.GONE);
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The season seat is fetched only until "seasonSeatSectionId" is stored, while the
            // match seat is fetched again on every resume.
            if (!prefs.contains("seasonSeatSectionId")) {
                new RestSeasonTicketSeatGetCustomerSeatAsync(getActivity(), getContext(), false, apiService, disposable).execute();
            }
            new RestMatchTicketSeatGetCustomerSeatAsync(getActivity(), getContext(), false, apiService, disposable, 0, Navigation.findNavController(rootView)).execute();
        }


        // Cached data is drawn at once so the screen is not blank while the refresh below is in
        // flight.
        buildLayout();
        updateHomescreenData();

    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            unbinder.unbind();
            disposable.dispose();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        }
        rootView = null;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The placeholder teams are used when there is no next match; the sales status and the notice
     * are updated only when home data is already cached.
     */
    private void buildLayout() {

        // Next Match
        if (StadiaCache.nextMatch != null) {
            updateMatchData();
        } else {
            showNoMatch();
        }

        if (StadiaCache.homeData != null) {
            if (StadiaCache.homeData.getSalesData() != null) {
                updateMatchdayStatus(StadiaCache.homeData.getSalesData());
            }

            // The notice button shows only when the cached notice has a title, and its text is
            // that title.
            if (StadiaCache.homeData.getNotice() != null && StadiaCache.homeData.getNotice().getTitle() != null && btnNotice != null) {
                btnNotice.setVisibility(View.VISIBLE);
                btnNotice.setText(StadiaCache.homeData.getNotice().getTitle());
            } else {
                btnNotice.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Picks where food-and-drink ordering starts. The match seat's section wins and the season
     * seat's is the fallback; -1 means unset and any id of zero or less counts as missing. For
     * example, a match id of 0 and a season id of 12 give 12, which opens the eat-and-drink graph.
     */
    @OnClick(R.id.btnCTA)
    public void gotoFB() {
        IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(requireContext());
        ProfileBean profile = dbHelper.getProfile(dbHelper.getReadableDatabase());
        dbHelper.close();

        if (profile != null) {
            //get matchday section id
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int sectionId = prefs.getInt("matchSeatSectionId", -1);
            if (sectionId <= 0) {
                //get seasonSeat section id
                sectionId = prefs.getInt("seasonSeatSectionId", -1);
            }

            Bundle myBundle = new Bundle();
            // With a known section the user goes straight to ordering. Otherwise they are sent to
            // add a seat first, with TO_EAT_DRINK set so that screen carries on to ordering.
            if (sectionId > 0) {
                // browseMenu is false only while a next match exists and sales are open, and then
                // the destination gets these extra flags.
                if (!StadiaCache.browseMenu) {
                    myBundle.putBoolean("withoutSectionMode", true);
                }
                Navigation.findNavController(rootView).navigate(R.id.eat_drink_graph, myBundle);
            } else {
                if (!StadiaCache.browseMenu) {
                    myBundle.putString("seatTicketType", "match");
                }
                myBundle.putBoolean(AddSeasonTicketSeatFragment.TO_EAT_DRINK, true);
                Navigation.findNavController(rootView).navigate(R.id.action_homeFragment_to_addSeasonTicketSeatFragment, myBundle);
            }
        } else {
            alertProfile.show();
        }

    }

    @OnClick(R.id.btnAwayFans)
    public void gotoFBAwayFans() {
        // The away-fans screen receives the same match ticket type and open-orders flag used
        // elsewhere in this fragment.
        Bundle myBundle = new Bundle();
        myBundle.putString("seatTicketType", "match");
        myBundle.putBoolean("pastOrdersFromOpenOrdersButton", true);
        Navigation.findNavController(rootView).navigate(R.id.action_homeFragment_to_awayFansFragment, myBundle);

    }

    @OnClick(R.id.btnOpenOrders)
    public void gotoPastOrders() {
        Bundle myBundle = new Bundle();
        myBundle.putBoolean("pastOrdersFromOpenOrdersButton", true);
        Navigation.findNavController(rootView).navigate(R.id.action_homeFragment_to_pastOrderFragment, myBundle);
    }

    /**
     * The notice content is passed as the web view's URL. This reads the cached notice without a
     * null check, which relies on the button being visible only when a notice with a title is
     * cached.
     */
    @OnClick(R.id.btnNotice)
    public void goToNotice() {
        Bundle myBundle = new Bundle();
        myBundle.putString("webview_url", StadiaCache.homeData.getNotice().getContent());
        myBundle.putString("webview_title", StadiaCache.homeData.getNotice().getTitle());
        Navigation.findNavController(rootView).navigate(R.id.action_global_webviewFragment, myBundle);
    }

    /**
     * Placeholder for when no next match is known: the club name and logo against a generic shield
     * and away-team label.
     */
    public void showNoMatch() {
        if (ivNextHomeLogo != null) {
            ivNextHomeLogo.setImageResource(R.drawable.ic_logo);
        }
        if (tvHomeTeam1 != null) {
            tvHomeTeam1.setText(R.string.chelsea);
        }
        if (tvHomeTeam2 != null) {
            tvHomeTeam2.setText(R.string.away_team);
        }
        if (ivNextAwayLogo != null) {
            ivNextAwayLogo.setImageResource(R.drawable.ic_baseline_shield_24);
        }
    }

    /**
     * Each team name fades in over 1000 ms with an anticipate interpolator; fillAfter keeps the
     * final full opacity.
     */
    public void updateMatchData() {
        if (tvHomeTeam1 != null) {
            tvHomeTeam1.setText(StadiaCache.nextMatch.getHomeName());

            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1f);
            fadeIn.setInterpolator(new AnticipateInterpolator());
            fadeIn.setDuration(1000);
            fadeIn.setFillAfter(true);
            tvHomeTeam1.startAnimation(fadeIn);
        }
        if (tvHomeTeam2 != null) {
            tvHomeTeam2.setText(StadiaCache.nextMatch.getGuestName());

            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1f);
            fadeIn.setInterpolator(new AnticipateInterpolator());
            fadeIn.setDuration(1000);
            fadeIn.setFillAfter(true);
            tvHomeTeam2.startAnimation(fadeIn);
        }
        // A logo is loaded only when its logo field is non-null, but the image comes from the
        // matching URL getter, resized to schedule_logo_size and centred inside.
        if (StadiaCache.nextMatch.getHomeLogo() != null) {
            Picasso.get().load(StadiaCache.nextMatch.getHomeLogoUrl()).resizeDimen(R.dimen.schedule_logo_size, R.dimen.schedule_logo_size).centerInside().into(ivNextHomeLogo);
        }
        if (StadiaCache.nextMatch.getGuestLogo() != null) {
            Picasso.get().load(StadiaCache.nextMatch.getGuestLogoUrl()).resizeDimen(R.dimen.schedule_logo_size, R.dimen.schedule_logo_size).centerInside().into(ivNextAwayLogo);
        }
    }

    /**
     * Switches the sales panel between open and closed. The CTA text comes from the server and the
     * button stays enabled in both states.
     */
    public void updateMatchdayStatus(SalesDataBean data) {
        if (tvHomeFB != null) {
            if (data.getOpen()) {
                tvHomeFB.setText(R.string.fb_open);
                if (tvHomeFB1 != null) {
                    tvHomeFB1.setVisibility(View.GONE);
                }
                btnCTA.setText(data.getButton());
                btnCTA.setEnabled(true);
                // The away-fans button appears only while sales are open and the cached home data
                // supplies its home-screen button text.
                if (btnAwayFans != null && StadiaCache.homeData.getAwayFanInfo() != null && StadiaCache.homeData.getAwayFanInfo().getHomeScreenButton() != null) {
                    btnAwayFans.setText(StadiaCache.homeData.getAwayFanInfo().getHomeScreenButton());
                    btnAwayFans.setVisibility(View.VISIBLE);
                } else {
                    btnAwayFans.setVisibility(View.GONE);

                }
            } else {
                tvHomeFB.setText(R.string.fb_closed);
                if (tvHomeFB1 != null) {
                    // When sales are closed, the server's note explains why beneath the closed
                    // label.
                    tvHomeFB1.setText(data.getNote());
                    tvHomeFB1.setVisibility(View.VISIBLE);
                }
                btnCTA.setText(data.getButton());
                btnCTA.setEnabled(true);
                if (btnAwayFans != null) {
                    btnAwayFans.setVisibility(View.GONE);
                }
                // Closed sales put gotoFB into browse mode, so it leaves out the
                // withoutSectionMode and seatTicketType extras.
                StadiaCache.browseMenu = true;
            }
        }
    }

    /**
     * Single.zip waits until both requests have answered and combines them into one bean on the
     * main thread. If either request fails, onError only logs, and none of the cached values
     * change.
     */
    private void updateHomescreenData() {
        //Homescreen data
        disposable.add(Single.zip(
                getHomeScreenData(), //Single 1
                getMatchday(), //Single 2
                (home_screen, matchday) -> {
                    // Return a new GeneralAppDataBean object with data from both Singles
                    GeneralAppDataBean generalAppDataBean = new GeneralAppDataBean();
                    generalAppDataBean.setHomeData(home_screen);
                    generalAppDataBean.setMatchdayData(matchday);
                    return generalAppDataBean;
                }
        ).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ResourceSingleObserver<GeneralAppDataBean>() {
            @Override
            public void onSuccess(GeneralAppDataBean entity) {
                if (entity.getHomeData().isSuccessful()) {

                    Gson gson = new Gson();
                    HomeDataBean newHomeData = gson.fromJson(entity.getHomeData().body(), HomeDataBean.class);

                    // Comparing with the cached bean avoids redrawing and restarting the fade
                    // animations when nothing changed.
                    if (!newHomeData.equals(StadiaCache.homeData)) {
                        StadiaCache.homeData = newHomeData;
                        // match_data is read from the raw JSON, and only its first entry becomes
                        // the next match. An empty array clears nextMatch and turns on browse
                        // mode; buildLayout may then set browse mode again if sales are closed.
                        JsonArray lstMatchData = entity.getHomeData().body().get("match_data").getAsJsonArray();
                        if (lstMatchData.size() > 0) {
                            StadiaCache.nextMatch = new ScheduleData((JsonObject) lstMatchData.get(0));
                            StadiaCache.browseMenu = false;
                        } else {
                            StadiaCache.nextMatch = null;
                            StadiaCache.browseMenu = true;
                        }
                        buildLayout();
                    }
                } else {
                    Log.e(TAG, entity.getHomeData().errorBody().toString());
                }


                // Each matchday value changes only when its key is in the response, so a missing
                // key keeps the previous value.
                if (entity.getMatchdayData().isSuccessful()) {
                    if (entity.getMatchdayData().body().has("matchday")) {
                        StadiaCache.matchday = entity.getMatchdayData().body().get("matchday").getAsBoolean();
                    }
                    if (entity.getMatchdayData().body().has("fnb_message")) {
                        StadiaCache.matchdayMessage = entity.getMatchdayData().body().get("fnb_message").getAsString();
                    }
                } else {
                    Log.e(TAG, entity.getMatchdayData().errorBody().toString());

                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }));
    }

    private Single<Response<JsonObject>> getHomeScreenData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("a", "home_screen");
        map.put("app_id", StadiaSettings.APP_ID);
        // String.valueOf turns a null customer id into "null", so the request is still sent for
        // guests.
        map.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext())));

        // Subscribing on a new thread runs the call off the main thread; the zip in
        // updateHomescreenData switches back to the main thread for the results.
        return apiService.fnb(map).subscribeOn(Schedulers.newThread());
    }

    private Single<Response<JsonObject>> getMatchday() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("a", "matchday");
        map.put("app_id", StadiaSettings.APP_ID);
        map.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext())));
        // Unlike the home-screen request, this one goes to the schedule endpoint and also sends
        // the stadium id as "sid".
        map.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));

        return apiService.schedule(map).subscribeOn(Schedulers.newThread());
    }
}
