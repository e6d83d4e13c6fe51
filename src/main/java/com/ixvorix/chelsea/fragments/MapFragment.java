/*
 * Shows a stadium map image above a list of stands and their venues, using a static cache that is
 * filled from the network only when no map URL is cached yet. When the view is created, it
 * computes a capped image height and makes touches on the zoomable image win over the scroll view.
 * It then either requests the data or renders from the cache. The request result is posted on the
 * event bus as MapData, which reaches onMapData while the fragment is registered (between onStart
 * and onStop) and triggers rendering. Tapping a venue stores its section and block ids in the
 * cache and opens the food and drink screen.
 */
package com.ixvorix.chelsea.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.MapData;
import com.ixvorix.chelsea.custom.TouchImageView;
import com.ixvorix.chelsea.rest.bean.StandMap;
import com.ixvorix.chelsea.rest.bean.VenueMap;
import com.ixvorix.chelsea.utils.PhoneUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

public class MapFragment extends Fragment {

    private static final String TAG = "MapFragment";

    @BindView(R.id.ivMap)
    TouchImageView ivMap;
    @BindView(R.id.llMapStands)
    LinearLayout llMapStands;
    @BindView(R.id.svMap)
    ScrollView svMap;

    private ApiService apiService;
    private Unbinder unbinder;
    private CompositeDisposable disposable;
    private View rootView;

    /**
     * Pixel height set once in onCreateView, then used as the image view's minimum and maximum
     * height and as Picasso's resize height.
     */
    private int mapHeight = 0;
    /**
     * Last progress dialog shown by getMap; it stays null when no dialog was requested.
     */
    private ProgressDialog dialog = null;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and reused by every getMap call.
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // If the map layout fails to inflate, the message is logged and the empty layout is used
        // instead; binding below still runs against whichever layout was inflated.
        try {
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
        } catch (Exception e) {
            Log.e("SCChelsea", "MapFragment: " + e.getMessage());
            rootView = inflater.inflate(R.layout.fragment_map_empty, container, false);
        }
        unbinder = ButterKnife.bind(this, rootView);
        // A fresh container for each view, disposed in onDestroyView, so a request started for
        // this view is cancelled when the view goes away.
        disposable = new CompositeDisposable();

        int displayWidth = PhoneUtils.getDisplayWidth(getActivity());
        if (displayWidth > 0) {
            // Scales width by 720/1040 and adds 100, multiplying before dividing to keep integer
            // precision: width 720 gives 518400/1040 = 498, plus 100 = 598. Width 1040 gives 820,
            // which is capped to 720.
            mapHeight = ((displayWidth * 720 / 1040) + 100);
            if (mapHeight > 720) {
                mapHeight = 720;
            }
        } else {
            // A non-positive display width falls back to the cap.
            mapHeight = 720;
        }
        ivMap.setMinimumHeight(mapHeight);
        ivMap.setMaxHeight(mapHeight);

        // Returning false on down and move passes those events on to the image view's own touch
        // handling. Returning true on up and any other action consumes them before that handling
        // runs.
        ivMap.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Disallow ScrollView to intercept touch events.
                    svMap.requestDisallowInterceptTouchEvent(true);
                    return false;

                case MotionEvent.ACTION_UP:
                    // Allow ScrollView to intercept touch events.
                    svMap.requestDisallowInterceptTouchEvent(false);
                    return true;

                default:
                    return true;
            }
        });

        // With no cached URL, the data is fetched with a blocking dialog. Otherwise the view is
        // built straight from the cache without a network call.
        if (StadiaCache.mapUrl == null) {
            getMap(true);
        } else {
            loadMapData();
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A MapData event posted while the fragment is stopped does not reach onMapData.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The steps share one try block, so if unbind throws, dispose and dismissDialog are
        // skipped and only the message is logged.
        try {
            unbinder.unbind();
            disposable.dispose();
            dismissDialog();

        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getLocalizedMessage()));
        }
    }

    /**
     * Can run repeatedly: the image is requested only while the view has no drawable, and the
     * stand list is cleared before being rebuilt.
     */
    private void loadMapData() {

        try {
            // Picasso sets the placeholder at once, so a second call during a pending load sees a
            // drawable and does not start another request.
            boolean mapImageLoaded = ivMap != null && ivMap.getDrawable() != null;
            if (!mapImageLoaded && ivMap != null) {
                try {
                    if (StadiaCache.mapUrl != null) {
                        String mapUrl = StadiaCache.mapUrl;
                        // replace rewrites every occurrence of the scheme in the string, not only
                        // the leading one.
                        if (mapUrl.contains("http://")) {
                            mapUrl = mapUrl.replace("http://", "https://");
                        }
                        // A width of 0 lets Picasso scale the image to mapHeight while keeping its
                        // aspect ratio.
                        Picasso.get().load(mapUrl).placeholder(R.drawable.progress_animation)
                            .resize(0, mapHeight).into(ivMap);
                    } else {
                        // With no cached URL, the bundled map drawable is shown instead.
                        ivMap.setImageResource(R.drawable.map);
                    }
                } catch (Exception e) {
                    // If loading fails, the bundled drawable is tried; a failure there is logged
                    // as well.
                    try {
                        ivMap.setImageResource(R.drawable.map);
                    } catch (Exception ex) {
                        Log.e("SCChelsea", "MapFragment: " + ex.getMessage());
                    }
                    Log.e("SCChelsea", "MapFragment: " + e.getMessage());
                }
            }

            // Shown on every call, including each one made from onMapData.
            Toast.makeText(getActivity(), R.string.map_info, Toast.LENGTH_SHORT).show();

            // A null or empty stand list leaves the current list views untouched.
            if (StadiaCache.mapStand != null && StadiaCache.mapStand.size() > 0) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                llMapStands.removeAllViews();
                for (int i = 0; i < StadiaCache.mapStand.size(); i++) {
                    StandMap standMap = StadiaCache.mapStand.get(i);
                    // Each stand is a heading TextView, followed by one row per venue, all added
                    // directly to the same vertical layout.
                    TextView textView = (TextView) inflater.inflate(R.layout.item_map_stand, null);
                    textView.setText(standMap.getName());
                    llMapStands.addView(textView);

                    ArrayList<VenueMap> venues = standMap.getVenues();
                    if (venues != null && venues.size() > 0) {
                        for (int j = 0; j < venues.size(); j++) {
                            VenueMap venueMap = venues.get(j);
                            LinearLayout llVenueMap = (LinearLayout) inflater
                                .inflate(R.layout.item_map_venue, null);
                            TextView tvVenueLocation = llVenueMap.findViewById(R.id.tvVenueLocation);
                            if (tvVenueLocation != null) {
                                tvVenueLocation.setText(venueMap.getVenue_map_location());
                            }
                            TextView tvVenueName = llVenueMap.findViewById(R.id.tvVenueName);
                            if (tvVenueName != null) {
                                tvVenueName.setText(venueMap.getVenue_name());
                            }
                            ImageView ivVenueLogo = llVenueMap.findViewById(R.id.ivVenueLogo);
                            if (ivVenueLogo != null) {
                                // A null or empty logo URL leaves the logo view as inflated.
                                if (venueMap.getVenue_logo_url() != null && !"".equals(venueMap
                                    .getVenue_logo_url())) {
                                    String logoUrl = venueMap.getVenue_logo_url();
                                    if (logoUrl.contains("http://")) {
                                        logoUrl = logoUrl.replace("http://", "https://");
                                    }
                                    Picasso.get().load(logoUrl).fit().centerInside()
                                        .into(ivVenueLogo);
                                }
                            }

                            // The tag packs both ids as "section;block", for example section 12
                            // and block 3 give "12;3", and the click listener splits it back
                            // apart.
                            llVenueMap.setTag(
                                venueMap.getVenue_section_id() + ";" + venueMap.getVenue_block_id());
                            llVenueMap.setOnClickListener(view -> {
                                // "12;3" yields sectionId 12 and blockId 3. A part that is not a
                                // number logs an error and leaves that id 0, and a tag without ';'
                                // leaves both ids 0.
                                String tag = view.getTag().toString();
                                if (tag != null && !"".equals(tag)) {
                                    String[] sectionBlock = tag.split(";");
                                    int sectionId = 0;
                                    int blockId = 0;
                                    if (sectionBlock.length > 1) {
                                        try {
                                            sectionId = Integer.parseInt(sectionBlock[0]);
                                        } catch (NumberFormatException e) {
                                            Log.e("SCChelsea", "MapFragment: " + e
                                                .getMessage());
                                        }
                                        try {
                                            blockId = Integer.parseInt(sectionBlock[1]);
                                        } catch (NumberFormatException e) {
                                            Log.e("SCChelsea", "MapFragment: " + e
                                                .getMessage());
                                        }
                                    }

                                    // The chosen ids go into the shared cache for the next screen,
                                    // and the matching index fields are reset to -1.
                                    StadiaCache.userSectionId = sectionId;
                                    StadiaCache.userSectionIndex = -1;
                                    StadiaCache.userBlockId = blockId;
                                    StadiaCache.userBlockIndex = -1;

                                    Bundle bundle = new Bundle();
                                    // The boolean flag tells EatDrinkFragment that it was opened
                                    // from this map.
                                    bundle.putBoolean(EatDrinkFragment.MAP_FRAGMENT_KEY, true);
                                    Navigation.findNavController(rootView)
                                        .navigate(R.id.action_global_to_eatDrinkFragment, bundle);
                                }
                            });
                            llMapStands.addView(llVenueMap);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("SCChelsea", "MapFragment: " + ex.getMessage());
        }
    }

    /**
     * A false flag shows an error snackbar, but whatever is already cached is still rendered, such
     * as stands with the bundled map image.
     */
    @Subscribe
    public void onMapData(MapData data) {
        if (!data.isMapLoaded()) {
            Snackbar.make(rootView, R.string.map_error, Snackbar.LENGTH_SHORT).show();
        }
        loadMapData();
    }

    private void getMap(boolean withDialog) {
        try {
            // Request parameters: action "map", stadium id, app id and the current customer id,
            // with the numeric ids sent as strings.
            HashMap<String, Object> params = new HashMap<>();
            params.put("a", "map");
            params.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getActivity())));

            // The dialog is shown before subscribing and dismissed in both onSuccess and onError.
            showDialog(withDialog);
            disposable.add(apiService.stadium(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                    @Override
                    public void onSuccess(final Response<JsonObject> jsonObjectResponse) {
                        if (jsonObjectResponse.isSuccessful()) {
                            if ("true".equalsIgnoreCase(jsonObjectResponse.body().get("success").getAsString())) {
                                if (jsonObjectResponse.body().has("map")) {
                                    JsonObject mapJson = jsonObjectResponse.body().get("map").getAsJsonObject();
                                    if (mapJson.has("url") && mapJson.get("url").getAsString() != null) {
                                        // The cached URL is overwritten only when the response
                                        // carries one, so an earlier URL survives a response
                                        // without it.
                                        StadiaCache.mapUrl = mapJson.get("url").getAsString();
                                    }
                                }
                                if (jsonObjectResponse.body().has("venues") &&
                                    jsonObjectResponse.body().get("venues").getAsJsonArray() != null) {

                                    JsonArray venuesJsonArray = jsonObjectResponse.body().get("venues")
                                        .getAsJsonArray();
                                    Gson gson = new Gson();

                                    // The stand list is replaced with a new list, built by
                                    // deserializing each array element into a StandMap.
                                    StadiaCache.mapStand = new ArrayList<>();
                                    for (int i = 0; i < venuesJsonArray.size(); i++) {
                                        StadiaCache.mapStand.add(gson.fromJson(venuesJsonArray.get(i).toString(),
                                            StandMap.class));
                                    }
                                }
                            }
                        }
                        // Posted even for an unsuccessful HTTP response. The flag is true whenever
                        // any URL is cached, including one from an earlier fetch.
                        BusProvider.getInstance().post(new MapData(StadiaCache.mapUrl != null));
                        dismissDialog();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        dismissDialog();
                        // Always reports failure, so onMapData shows the error snackbar and
                        // renders from the cache.
                        BusProvider.getInstance().post(new MapData(false));
                        Log.e(TAG, String.valueOf(e.getMessage()));
                    }
                }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Creates a new non-cancelable dialog only when asked, replacing the previous reference.
     */
    private void showDialog(final boolean withDialog) {
        if (withDialog) {
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getActivity().getString(R.string.loading));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already hidden.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
