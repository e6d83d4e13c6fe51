/*
 * Shows the user's venue (location, name, and either its image or its logo) and lets the user pick
 * a delivery or collection option before moving on to the menu. Each time the fragment resumes it
 * calls the API's fnb endpoint, replaces the shared StadiaCache timeslot and delivery-option
 * arrays and the venue-closed flag, and then buildLayout fills the list and the header. Taps on
 * list rows come back through recyclerViewListClicked, which stores the row position and swaps in
 * a new adapter. proceed reads the option at that position from the cache, writes its id,
 * description, delivery flag and timeslot back into StadiaCache, and passes the away-fan argument
 * on to the menu.
 */
package com.ixvorix.chelsea.fragments;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.adapter.DeliveryOptionAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.interfaces.RecyclerViewClickListener;
import com.ixvorix.chelsea.rest.bean.DeliveryOption;
import com.ixvorix.chelsea.rest.bean.Timeslot;
import com.ixvorix.chelsea.rest.bean.Venue;
import com.ixvorix.chelsea.utils.PaymentUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;
import com.ixvorix.chelsea.utils.WiFiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class DeliveryOptionFragment extends Fragment implements RecyclerViewClickListener {
    //Static Strings
    private static final String TAG = "DeliveryOptionFragment";

    private View rootView = null;
    private ApiService apiService;
    private DeliveryOptionAdapter deliveryOptionsAdapter = null;
    /**
     * Set from the fnb response; while true, proceed does nothing and buildLayout greys out the
     * proceed button.
     */
    private boolean venueClosed = false;
    private CompositeDisposable disposable;
    private boolean isAwayFan = false;

    /**
     * A position (an index into the sparse array's key order), not an option id; the default 0
     * means the option with the lowest id.
     */
    private int selctedDeliveryOption = 0;

    private Unbinder unbinder;
    @BindView(R.id.btnDeliveryProceed)
    MaterialButton btnProceed;
    @BindView(R.id.btnDeliveryCancel)
    MaterialButton btnCancel;
    @BindView(R.id.tvDelHeader)
    TextView tvDelHeader;
    @BindView(R.id.tvDelBlock)
    TextView tvDelBlock;
    @BindView(R.id.tvDelVenue)
    TextView tvDelVenue;
    @BindView(R.id.ivDelLogo)
    ImageView ivDelLogo;
    @BindView(R.id.ivVenueImg)
    ImageView ivVenueImg;
    @BindView(R.id.rvDelivery)
    RecyclerView rvDelivery;
    @BindView(R.id.pbDeliveryOptions)
    ProgressBar pbDeliveryOptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance, so it outlives view recreation, unlike the
        // disposable below.
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_delivery_option, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // A fresh container for each view; onDestroyView disposes it, so a pending request is tied
        // to this view's lifetime.
        disposable = new CompositeDisposable();
        Bundle bundle = getArguments();
        if (bundle != null) {
            isAwayFan = bundle.getBoolean("awayFan", false);
        }
        // Venue details are shown only for an id above zero; otherwise both text fields are
        // blanked.
        int vid = PaymentUtils.getUserVenueId();
        if (vid > 0) {
            Venue venue = StadiaCache.getVenueById(vid);
            if (tvDelBlock != null)
                tvDelBlock.setText(venue.getLocation());
            if (tvDelVenue != null)
                tvDelVenue.setText(venue.getName());
            if (ivDelLogo != null) {
                // The venue image takes priority over the logo. If both are blank, neither image
                // view's visibility is changed.
                if (venue.getImg() != null && !"".equals(venue.getImg().trim())) {
                    String logo = venue.getImg();
                    if (logo.contains("http://")) {
                        logo = logo.replace("http://", "https://");
                    }
                    Picasso.get().load(logo).into(ivVenueImg);
                    ivDelLogo.setVisibility(View.GONE);
                    ivVenueImg.setVisibility(View.VISIBLE);
                } else {
                    if (venue.getLogo() != null && !"".equals(venue.getLogo().trim())) {
                        String logo = venue.getLogo();
                        if (logo.contains("http://")) {
                            logo = logo.replace("http://", "https://");
                        }
                        Picasso.get().load(logo).into(ivDelLogo);
                        ivDelLogo.setVisibility(View.VISIBLE);
                        ivVenueImg.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            tvDelBlock.setText("");
            tvDelVenue.setText("");
        }
        return rootView;
    }

    @OnClick(R.id.btnDeliveryProceed)
    public void proceed() {
        if (!venueClosed) {
            DeliveryOption option = null;
            if (rvDelivery != null && StadiaCache.deliveryOptions != null) {
                // valueAt indexes the options in ascending id order, the same array and order that
                // is handed to the adapter.
                option = StadiaCache.deliveryOptions.valueAt(selctedDeliveryOption);
            }
            if (option != null) {
                StadiaCache.deliveryTypeId = option.getId();
                StadiaCache.deliveryType = option.getDesc();
                StadiaCache.hasDelivery = option.isDelivery();
                // The timeslot comes from the option's first listed id. For example, timeslots [7,
                // 3] select timeslots.get(7), which is null if id 7 is absent. An option with no
                // timeslots falls back to the lowest-id timeslot.
                if (StadiaCache.timeslots.size() > 0) {
                    if (option.getTimeslots().size() > 0) {
                        int timeslotId = option.getTimeslots().get(0);
                        StadiaCache.selTimeslot = StadiaCache.timeslots.get(timeslotId);
                    } else {
                        StadiaCache.selTimeslot = StadiaCache.timeslots.valueAt(0);
                    }
                }
            }
            // Navigation runs whenever the venue is open, even if no option was resolved above.
            Bundle bundle = new Bundle();
            if (isAwayFan) {
                bundle.putBoolean("awayFan", true);
            }
            Navigation.findNavController(rootView).navigate(R.id.action_deliveryOptionFragment_to_menuFragment,bundle);
        }
    }

    @OnClick(R.id.btnDeliveryCancel)
    public void cancel() {
        //Nav Controller
        Navigation.findNavController(rootView).navigate(R.id.action_global_to_homeFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views before dispose fires doOnDispose, which is why
        // dismissProgressBar checks for null.
        try {
            unbinder.unbind();
            disposable.dispose();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Being offline only shows a message; the request below is still issued. If the Snackbar
        // fails, a Toast is shown instead.
        if (!WiFiUtils.isOnline(getContext(), false)) {
            try {
                Snackbar.make(rootView, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs on every resume, so returning to this screen refetches and replaces the cached
        // options.
        getDeliveryOptions();
    }

    /**
     * Three states: the venue is closed, options are available, or no options came back (error
     * header). Only the middle state enables proceed.
     */
    public void buildLayout() {
        if (venueClosed) {
            tvDelHeader.setText(getString(R.string.venue_closed));
            btnProceed.setEnabled(false);
            btnProceed.setBackgroundColor(getResources().getColor(R.color.gray_500));
        } else if (StadiaCache.deliveryOptions != null && StadiaCache.deliveryOptions.size() > 0) {
            initDeliveryRecyclerView();
            // The header follows the stored position. The position is not reset after a refetch,
            // so it carries over between reloads.
            changeHeaderAndTime(StadiaCache.deliveryOptions.valueAt(selctedDeliveryOption));
            btnProceed.setEnabled(true);
            btnProceed.setBackgroundColor(getResources().getColor(R.color.primary_color));
        } else {
            tvDelHeader.setText(getString(R.string.del_error));
            btnProceed.setEnabled(false);
            btnProceed.setBackgroundColor(getResources().getColor(R.color.gray_500));
        }
    }

    private void initDeliveryRecyclerView() {
        rvDelivery.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvDelivery.setLayoutManager(linearLayoutManager);
        // The adapter receives the selected position so it can mark that row.
        deliveryOptionsAdapter = new DeliveryOptionAdapter(this, StadiaCache.deliveryOptions, selctedDeliveryOption);
        rvDelivery.setAdapter(deliveryOptionsAdapter);
    }

    private void changeHeaderAndTime(DeliveryOption deliveryOption) {
        if (deliveryOption != null) {
            try {
                // Delivery options get the delivery header; all others get the collection header.
                if (deliveryOption.isDelivery()) {
                    tvDelHeader.setText(getString(R.string.del_header));
                } else {
                    tvDelHeader.setText(getString(R.string.col_header));
                }
            } catch (Exception e) {
                Log.e("SCChelsea", "changeHeaderAndTime: " + e.getMessage());
            }
        }
    }

    private void getDeliveryOptions() {
        try {
            final Map<String, Object> params = new HashMap<>();
            params.put("a", "now");
            params.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
            params.put("bid", String.valueOf(StadiaCache.userBlockId));
            // vid is sent as an empty string when the user's block has no sales-venue mapping.
            String venueId = "";
            if (StadiaCache.blockSalesVenues != null && StadiaCache.blockSalesVenues.containsKey(StadiaCache.userBlockId)) {
                venueId = StadiaCache.blockSalesVenues.get(StadiaCache.userBlockId);
            }
            params.put("vid", venueId);
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext())));
            showProgressBar(true);
            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // where the views are touched.
            disposable.add(apiService.fnb(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnDispose(this::dismissProgressBar)
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(@NonNull Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                // Compared case-insensitively. When it is not "true", the caches
                                // and venueClosed keep their previous values, but the layout below
                                // is still rebuilt from them.
                                if ("true".equalsIgnoreCase(response.body().get("success").getAsString())) {
                                    venueClosed = response.body().get("venue_closed").getAsBoolean();
                                    // The arrays are replaced before parsing. An entry that fails
                                    // to parse is skipped on its own, and a repeated id overwrites
                                    // the earlier entry.
                                    StadiaCache.timeslots = new SparseArray<>();
                                    JsonArray jsonTimeSlots = response.body().getAsJsonArray("timeslots");
                                    for (int i = 0; i < jsonTimeSlots.size(); ++i) {
                                        try {
                                            JsonObject timeslotJson = (JsonObject) jsonTimeSlots.get(i);
                                            StadiaCache.timeslots.put(timeslotJson.get("id").getAsInt(), new Timeslot(timeslotJson));
                                        } catch (Exception e) {
                                            Log.e("SCChelsea", "RestDataDeliveryOptionAsync: " + e.getMessage());
                                        }
                                    }
                                    StadiaCache.deliveryOptions = new SparseArray<>();
                                    JsonArray jsonDeliveryOptions = response.body().getAsJsonArray("delivery_options");
                                    for (int i = 0; i < jsonDeliveryOptions.size(); ++i) {
                                        try {
                                            JsonObject deliveryOptionJson = (JsonObject) jsonDeliveryOptions.get(i);
                                            StadiaCache.deliveryOptions.put(deliveryOptionJson.get("id").getAsInt(), new DeliveryOption(deliveryOptionJson));
                                        } catch (Exception e) {
                                            Log.e("SCChelsea", "RestDataDeliveryOptionAsync: " + e.getMessage());
                                        }
                                    }
                                }
                                // rvDelivery is null once the view has been unbound, so the layout
                                // is built only while the views are bound.
                                if (rvDelivery != null) {
                                    buildLayout();
                                }
                            } else {
                                // A non-2xx response only logs the error body; the layout is left
                                // as it was.
                                Log.i(TAG, response.errorBody().toString());
                            }
                            dismissProgressBar();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            dismissProgressBar();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    })
            );
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Only shows the bar; passing false does nothing, and hiding is done by dismissProgressBar.
     */
    private void showProgressBar(boolean showProgress) {
        if (showProgress)
            pbDeliveryOptions.setVisibility(View.VISIBLE);
    }

    /**
     * Called both on completion and from doOnDispose. Its null check covers the case after
     * unbinding.
     */
    private void dismissProgressBar() {
        if (pbDeliveryOptions != null && pbDeliveryOptions.getVisibility() == View.VISIBLE)
            pbDeliveryOptions.setVisibility(View.GONE);
    }

    @Override
    public void recyclerViewListClicked(View view, int position, String adapterName) {
        // Clicks from other adapters are ignored. The header text is not refreshed here; it
        // changes only on the next buildLayout.
        if (adapterName.equalsIgnoreCase("DeliveryOptionAdapter")) {
            selctedDeliveryOption = position;
            deliveryOptionsAdapter = new DeliveryOptionAdapter(this, StadiaCache.deliveryOptions, selctedDeliveryOption);
            // swapAdapter with false keeps the existing row views while the new adapter marks the
            // new position.
            rvDelivery.swapAdapter(deliveryOptionsAdapter, false);
        }
    }
}
