/*
 * Lets the user pick where food and drink are delivered in the stadium, then sends them to the
 * delivery-option screen or the menu. Selection state lives in the static StadiaCache fields, in
 * this class's static section and block indices, and in default SharedPreferences, which hold the
 * stored match or season ticket seat and the closest venue. onCreateView reads the arguments and
 * wires the buttons. onResume checks connectivity, may show a dialog for an unfinished order, and
 * then calls buildLayout. buildLayout chooses between a stored-seat card and a section/block list,
 * turns cached ids into list positions, and builds the recycler views, whose clicks come back
 * through recyclerViewListClicked.
 */
package com.ixvorix.chelsea.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.adapter.StadiumBlockAdapter;
import com.ixvorix.chelsea.adapter.StadiumSectionAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.interfaces.RecyclerViewClickListener;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;
import com.ixvorix.chelsea.rest.RestMatchTicketSeatGetCustomerSeatAsync;
import com.ixvorix.chelsea.rest.RestSeasonTicketSeatRemoveCustomerSeatAsync;
import com.ixvorix.chelsea.rest.bean.StadiumBlock;
import com.ixvorix.chelsea.rest.bean.StadiumSection;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;
import com.ixvorix.chelsea.utils.WiFiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Implements RecyclerViewClickListener so the section and block adapters, which are given `this`,
 * report item clicks to recyclerViewListClicked together with the adapter's name.
 */
public class EatDrinkFragment extends Fragment implements RecyclerViewClickListener {

    private static final String TAG = "EatDrinkFragment";

    /**
     * Argument key for a boolean. When it is true, buildLayout shows the section/block list even
     * if a seat is stored, and it keeps the previous cached selection instead of resetting it.
     * btnEatChooseOtherVenues sets it when it navigates back to this same fragment.
     */
    public static final String MAP_FRAGMENT_KEY = "map_fragment";

    @BindView(R.id.btnEatContinue)
    MaterialButton btnEatContinue;
    @BindView(R.id.ivAdvertClose)
    ImageView ivAdvertClose;
    @BindView(R.id.btnEatChooseOtherVenues)
    MaterialButton btnEatChooseOtherVenues;
    @BindView(R.id.tvVenueMessage)
    TextView tvVenueMessage;
    @BindView(R.id.rlEat)
    RelativeLayout rlEat;
    @BindView(R.id.rlEatButtons)
    RelativeLayout rlEatButtons;
    @BindView(R.id.btnEatRemoveMatchTicketSeat)
    MaterialButton btnEatRemoveMatchTicketSeat;
    @BindView(R.id.llWithoutSectionModeButtons)
    LinearLayout llWithoutSectionModeButtons;
    @BindView(R.id.tvVenueHeader)
    TextView tvVenueHeader;
    @BindView(R.id.tvVenueInfo)
    TextView tvVenueInfo;
    @BindView(R.id.tvSeatInfoHeader)
    TextView tvSeatInfoHeader;
    @BindView(R.id.tvSeatInfo)
    TextView tvSeatInfo;
    @BindView(R.id.btnLocation)
    MaterialButton btnLocation;
    @BindView(R.id.btnEatCancel)
    MaterialButton btnCancel;
    @BindView(R.id.rvSection)
    RecyclerView rvSection;
    @BindView(R.id.rvBlock)
    RecyclerView rvBlock;
    @BindView(R.id.rlAdBottom)
    RelativeLayout rlAdBottom;
    @BindView(R.id.ivAdvertBottom)
    ImageView ivAdvertBottom;
    @BindView(R.id.vvAdvertBottom)
    VideoView vvAdvertBottom;
    @BindView(R.id.btnEatChangeSeasonTicketSeat)
    MaterialButton btnEatChangeSeasonTicketSeat;
    @BindView(R.id.btnEatEnterMatchTicketSeat)
    MaterialButton btnEatEnterMatchTicketSeat;
    // seat mode layout
    @BindView(R.id.clEat)
    ConstraintLayout clEat;

    private View rootView;
    /**
     * Both adapters are rebuilt whenever the selection changes, because the selected position is
     * passed to their constructors rather than changed in place.
     */
    private StadiumSectionAdapter sectionAdapter = null;
    private StadiumBlockAdapter blockAdapter = null;
    /**
     * Built once in onCreate and shared by getFiServLink and the REST helper classes started from
     * the seat buttons.
     */
    private ApiService apiService;
    private Unbinder unbinder;
    /**
     * Holds the subscriptions from getFiServLink and the REST helpers so they all end when
     * onDestroyView disposes it. A new one is created for each view, because a disposed
     * CompositeDisposable disposes anything added to it afterwards.
     */
    private CompositeDisposable disposable;

    /**
     * Read from the "awayFan" argument. It hides the other-venues button, is forwarded to delivery
     * options and Fiserv payment, and picks the destination after a match seat is removed.
     */
    private boolean isAwayFan = false;
    /**
     * Read from the "withoutSeat" argument. It only changes the match-day branch of btnLocation,
     * where blocks are counted after StadiaCache.ignoredBlocks is filtered out.
     */
    private boolean isWithoutSeat = false;
    private Bundle args;
    private boolean fromMapFragment = false;
    /**
     * Built on the first resume that finds a saved order and reused on later resumes, so the same
     * dialog object is shown again rather than a new one being stacked.
     */
    private AlertDialog alertOpenOrder = null;
    /**
     * Stays true until the first initBlockRecyclerView call. While it is true, the restored
     * userBlockIndex is kept; after that, choosing another section resets the block to the first
     * one.
     */
    private boolean initialSectionClick = true;

    // currently selected section / block positions
    public static int userSectionIndex = 0;
    /**
     * Static, like userSectionIndex, so the selected positions outlive this fragment instance and
     * are shared with any new instance, including the one opened from btnEatChooseOtherVenues. The
     * button handlers copy both into StadiaCache before navigating.
     */
    public static int userBlockIndex = 0;

    public EatDrinkFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrofit creates the service from the shared client; the same instance is used for every
        // request this fragment makes.
        apiService = ApiClient.getClient().create(ApiService.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eat_drink, container, false);
        // Binding must happen before any view field is used below; the returned Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        // onDestroyView disposes the previous composite, so a fresh one is needed each time the
        // view is recreated.
        disposable = new CompositeDisposable();

        // Each key is optional; a missing key or missing arguments leave the flag at its default
        // of false.
        args = getArguments();
        if (args != null) {
            if (args.containsKey("awayFan")) {
                isAwayFan = args.getBoolean("awayFan");
            }
            if (args.containsKey("withoutSeat")) {
                isWithoutSeat = args.getBoolean("withoutSeat");
            }
            // if the user is coming from map fragment
            // this is a bool flag
            if (args.containsKey(MAP_FRAGMENT_KEY)) {
                fromMapFragment = args.getBoolean(MAP_FRAGMENT_KEY);
            }
        }

        // not matchday / will change the btnEatContinue/btnLocation to "Browse menu"
        if (!StadiaCache.matchday) {
            if (btnLocation != null) {
                btnLocation.setText(getResources().getString(R.string.browse_menu));
            }
            if (btnEatContinue != null) {
                btnEatContinue.setText(getResources().getString(R.string.browse_menu));
            }
            // browseMenu is set here from the match-day flag, but the click handlers set it again
            // just before navigating, and buildLayout may later replace these button labels
            // depending on hasSales.
            StadiaCache.browseMenu = true;
        } else {
            StadiaCache.browseMenu = false;
        }

        if (btnLocation != null) {
            // Copies this class's static positions into StadiaCache, turns them into section and
            // block ids, and navigates. Outside match day the menu is the only destination.
            btnLocation.setOnClickListener(view -> {
                if (!StadiaCache.matchday) { // ======= NON MATCH DAY ==========
                    StadiaCache.userSectionIndex = userSectionIndex;
                    StadiaCache.userBlockIndex = userBlockIndex;
                    if (StadiaCache.stadiumSections != null && StadiaCache.stadiumSections.size() > 0) {
                        StadiumSection stadiumSection = StadiaCache.stadiumSections.get(StadiaCache.userSectionIndex);
                        if (stadiumSection != null) {
                            StadiaCache.userSectionId = stadiumSection.getId();
                        }
                        StadiumBlock stadiumBlock = stadiumSection.getBlocks().get(StadiaCache.userBlockIndex);
                        if (stadiumBlock != null) {
                            StadiaCache.userBlockId = stadiumBlock.getId();
                        }
                    }
                    // on non match day we always browse the menu
                    StadiaCache.browseMenu = true;
                    Navigation.findNavController(rootView).navigate(R.id.action_eatDrinkFragment_to_menuFragment);
                } else { // MATCH DAY
                    // Match day: the same copying as above, except that the block can be looked up
                    // in a filtered list and the destination depends on whether the block has
                    // sales.
                    StadiaCache.userSectionIndex = userSectionIndex;
                    StadiaCache.userBlockIndex = userBlockIndex;
                    if (StadiaCache.stadiumSections != null && StadiaCache.stadiumSections.size() > 0) {
                        StadiumSection stadiumSection = StadiaCache.stadiumSections.get(StadiaCache.userSectionIndex);
                        if (stadiumSection != null) {
                            StadiaCache.userSectionId = stadiumSection.getId();
                        }
                        StadiumBlock stadiumBlock;
                        // Without a seat, the block position counts entries in the section's block
                        // list with the ignored blocks removed, falling back to the full list when
                        // the filter returns null. For example, with blocks [A, B, C], B ignored
                        // and index 1, the chosen block is C.
                        if (isWithoutSeat) {
                            if (StadiaCache.ignoredBlocks != null) {
                                ArrayList<StadiumBlock> stadiumBlocks = stadiumSection.getWithoutIgnoredBlocks(StadiaCache.ignoredBlocks);
                                if (stadiumBlocks == null) stadiumBlocks = stadiumSection.getBlocks();
                                // When the index is past the end of the list, stadiumBlock stays
                                // null, so StadiaCache.userBlockId keeps whatever value it had
                                // before.
                                if (stadiumBlocks != null && stadiumBlocks.size() > StadiaCache.userBlockIndex) {
                                    stadiumBlock = stadiumBlocks.get(StadiaCache.userBlockIndex);
                                } else {
                                    stadiumBlock = null;
                                }
                            } else {
                                if (stadiumSection.getBlocks() != null && stadiumSection.getBlocks().size() > StadiaCache.userBlockIndex) {
                                    stadiumBlock = stadiumSection.getBlocks().get(StadiaCache.userBlockIndex);
                                } else {
                                    stadiumBlock = null;
                                }
                            }
                        } else {
                            if (stadiumSection.getBlocks() != null && stadiumSection.getBlocks().size() > StadiaCache.userBlockIndex) {
                                stadiumBlock = stadiumSection.getBlocks().get(StadiaCache.userBlockIndex);
                            } else {
                                stadiumBlock = null;
                            }
                        }
                        if (stadiumBlock != null) {
                            StadiaCache.userBlockId = stadiumBlock.getId();
                        }
                    }
                    // Delivery options, timeslots and cart data are cleared before a new order
                    // starts, so the following screens do not reuse results from an earlier block.
                    StadiaCache.deliveryOptions = null;
                    StadiaCache.timeslots = null;
                    StadiaCache.resetCartData();

                    // blockSales is keyed by block id. A block with sales leads to ordering
                    // through delivery options with browseMenu false; any other block opens the
                    // menu for browsing only.
                    if (StadiaCache.blockSales.containsKey(StadiaCache.userBlockId)) {
                        StadiaCache.browseMenu = false;
                        Navigation.findNavController(rootView).navigate(R.id.action_eatDrinkFragment_to_deliveryOptionFragment);
                    } else {
                        StadiaCache.browseMenu = true;
                        Navigation.findNavController(rootView).navigate(R.id.action_eatDrinkFragment_to_menuFragment);
                    }
                }
            });
        }
        if (btnEatContinue != null) {
            // Works like btnLocation, with three differences: the non-match-day branch
            // range-checks both positions, the match-day branch passes the away-fan flag to
            // delivery options, and there is no filtering of ignored blocks.
            btnEatContinue.setOnClickListener(view -> {
                if (!StadiaCache.matchday) {

                    StadiaCache.userSectionIndex = userSectionIndex;
                    StadiaCache.userBlockIndex = userBlockIndex;

                    if (StadiaCache.stadiumSections != null && StadiaCache.stadiumSections.size() > 0) {
                        // A position outside the list, such as the -1 that buildLayout can leave
                        // behind, skips the id lookup, so the earlier userSectionId and
                        // userBlockId remain in place.
                        if (StadiaCache.userSectionIndex >= 0
                                && StadiaCache.userSectionIndex < StadiaCache.stadiumSections.size()) {
                            StadiumSection stadiumSection = StadiaCache.stadiumSections.get(StadiaCache.userSectionIndex);
                            if (stadiumSection != null) {
                                StadiaCache.userSectionId = stadiumSection.getId();
                            }
                            if (StadiaCache.userBlockIndex >= 0
                                    && StadiaCache.userBlockIndex < stadiumSection.getBlocks().size()) {
                                StadiumBlock stadiumBlock = stadiumSection.getBlocks().get(StadiaCache.userBlockIndex);
                                if (stadiumBlock != null) {
                                    StadiaCache.userBlockId = stadiumBlock.getId();
                                }
                            }
                        }
                    }
                    // on non match day we always browse the menu
                    StadiaCache.browseMenu = true;
                    Navigation.findNavController(rootView).navigate(R.id.action_eatDrinkFragment_to_menuFragment);
                } else {
                    // Match-day branch: the positions index the lists directly, and the
                    // block-sales check below then decides the destination.
                    StadiaCache.userSectionIndex = userSectionIndex;
                    StadiaCache.userBlockIndex = userBlockIndex;
                    if (StadiaCache.stadiumSections != null && StadiaCache.stadiumSections.size() > 0) {
                        StadiumSection stadiumSection = StadiaCache.stadiumSections.get(StadiaCache.userSectionIndex);
                        if (stadiumSection != null) {
                            StadiaCache.userSectionId = stadiumSection.getId();
                        }
                        StadiumBlock stadiumBlock = stadiumSection.getBlocks().get(StadiaCache.userBlockIndex);
                        if (stadiumBlock != null) {
                            StadiaCache.userBlockId = stadiumBlock.getId();
                        }
                    }
                    StadiaCache.deliveryOptions = null;
                    StadiaCache.timeslots = null;
                    StadiaCache.resetCartData();
                    if (StadiaCache.blockSales.containsKey(StadiaCache.userBlockId)) {
                        StadiaCache.browseMenu = false;
                        Bundle bundle = new Bundle();
                        // The flag is only added for away fans; other users get an empty bundle.
                        if (isAwayFan) {
                            bundle.putBoolean("awayFan", true);
                        }
                        Navigation.findNavController(rootView).navigate(R.id.action_eatDrinkFragment_to_deliveryOptionFragment, bundle);
                    } else {
                        StadiaCache.browseMenu = true;
                        Navigation.findNavController(rootView).navigate(R.id.action_eatDrinkFragment_to_menuFragment);
                    }
                }
            });
        }
        // Away fans cannot switch venues, so their button is hidden instead of being given a
        // listener.
        if (isAwayFan) {
            btnEatChooseOtherVenues.setVisibility(View.GONE);
        } else {
            if (btnEatChooseOtherVenues != null) {
                btnEatChooseOtherVenues.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    // Opening this fragment again with the map flag shows the section/block list
                    // even when a seat is stored, and keeps the current selection.
                    bundle.putBoolean(MAP_FRAGMENT_KEY, true);
                    Navigation.findNavController(rootView).navigate(R.id.action_eatDrinkFragment_to_eatDrinkFragment, bundle);
                });
            }
        }

        if (btnCancel != null) {
            btnCancel.setOnClickListener(view -> {
                // Returns to the previous destination on the navigation back stack.
                Navigation.findNavController(rootView).navigateUp();
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the bindings and disposing the pending requests together stops callbacks such
        // as getFiServLink's onSuccess from navigating from a view that no longer exists.
        unbinder.unbind();
        disposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bus registration lasts from here until onPause, so this fragment is registered only
        // while it is resumed.
        BusProvider.getInstance().register(this);

        // NETWORK
        if (!WiFiUtils.isOnline(getContext(), false)) {
            try {
                // Snackbar
                Snackbar.make(rootView, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
            btnLocation.setEnabled(false);
            btnEatContinue.setEnabled(false);
        } else {
            btnLocation.setEnabled(true);
            btnEatContinue.setEnabled(true);
        }

        // have alertDialog of open order
        if (StadiaCache.savedOrder != null) {
            if (alertOpenOrder == null) {
                alertOpenOrder = new MaterialAlertDialogBuilder(getActivity()).create();
                alertOpenOrder.setCancelable(false);
                alertOpenOrder.setTitle(getString(R.string.open_order));
                alertOpenOrder.setMessage(getString(R.string.open_order_text));
                // Discarding clears the cart through StadiaCache.resetCartData.
                alertOpenOrder.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
                    StadiaCache.resetCartData();
                    alertOpenOrder.dismiss();
                });
                // Finishing resumes payment with the provider the order used: Fiserv first needs a
                // web URL from the server, while Stripe goes straight to its screen. If neither
                // flag is set, the dialog simply closes.
                alertOpenOrder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.finish), (dialog, which) -> {
                    alertOpenOrder.dismiss();
                    if (StadiaCache.savedOrder.isHasFiserv()) {
                        getFiServLink(StadiaCache.savedOrder.getOrderId());
                    } else if (StadiaCache.savedOrder.isHasStripe()) {
                        Navigation.findNavController(rootView).navigate(R.id.action_global_stripePaymentFragment);
                    }
                });
            }
            // Prevents a second show() while the reused dialog is already visible.
            if (!alertOpenOrder.isShowing()) {
                alertOpenOrder.show();
            }
        }
        // Runs on every resume, so a seat added or removed on another screen is picked up when the
        // user returns.
        buildLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    // METHODS

    public void buildLayout() {
        // seat mode
        if (userHasSeat() && !fromMapFragment) {
            // Seat mode: a stored seat, without the map flag, shows the seat card (clEat) in place
            // of the selection list.
            rlEat.setVisibility(View.GONE);
            clEat.setVisibility(View.VISIBLE);

            // what kind of seat (match / season)
            boolean isMatchTicketSeat = false;
            int sectionId = 0;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A positive match-seat section id takes precedence and marks this as a match ticket
            // seat; otherwise the season seat section is used, with -1 when neither is stored. For
            // example, a match id of 0 and a season id of 12 give sectionId 12 and a season seat.
            sectionId = sharedPref.getInt("matchSeatSectionId", -1);
            if (sectionId <= 0) {
                sectionId = sharedPref.getInt("seasonSeatSectionId", -1);
            } else {
                isMatchTicketSeat = true;
            }
            if (isMatchTicketSeat) {
                ((ToolbarTitleListener) getActivity()).setToolbarTitle(getResources().getString(R.string.Match_ticket_seat));
            } else {
                ((ToolbarTitleListener) getActivity()).setToolbarTitle(getResources().getString(R.string.Season_ticket_seat));
            }

            // hide the sections rv if we have seat
            StadiaCache.userSectionId = sectionId;
            // Setting the index to -1 makes the resolution loop at the end of this method look up
            // the position of the stored section id.
            StadiaCache.userSectionIndex = -1;

            // Both lists are hidden in seat mode; the venue comes from the stored closest-venue
            // values instead of a user choice.
            rvSection.setEnabled(false);
            rvSection.setVisibility(View.GONE);

            // hide the blocks rv if we have seat
            rvBlock.setEnabled(false);
            rvBlock.setVisibility(View.GONE);

            // get the venue we are connected to
            StadiaCache.userBlockId = sharedPref.getInt("closestVenueBlockId", 0);
            // The block id comes from the closest venue, not from the seat. When the resolution
            // below finds this block, it also overwrites the section position with the block's own
            // section.
            StadiaCache.userBlockIndex = -1;

            // An empty string stands for "not set" for all three of these keys.
            String venueName = sharedPref.getString("closestVenueName", "");
            String inactiveMessage = sharedPref.getString("venueInactiveMessage", "");
            String noVenueMsg = sharedPref.getString("noVenueMessage", "");
            // show the venue we are connected to / is located closest to us
            if (!venueName.equals("")) {
                // A known venue is shown by name. An inactive message for it hides the continue
                // button so no order can start.
                tvVenueHeader.setVisibility(View.VISIBLE);
                tvVenueInfo.setVisibility(View.VISIBLE);
                tvVenueInfo.setText(venueName);
                // show venue message if closest venue is inactive
                if (!inactiveMessage.equals("")) {
                    tvVenueMessage.setVisibility(View.VISIBLE);
                    tvVenueMessage.setText(inactiveMessage);
                    // as venue is inactive, don't allow the user to proceed further
                    btnEatContinue.setVisibility(View.GONE);
                } else {
                    tvVenueMessage.setVisibility(View.GONE);
                    btnEatContinue.setVisibility(View.VISIBLE);
                }
            } else {
                // Without a venue, a stored no-venue message also hides the continue button; with
                // no message, the button stays visible.
                tvVenueHeader.setVisibility(View.GONE);
                tvVenueInfo.setVisibility(View.GONE);
                // but check if maybe no venues are active
                if (!noVenueMsg.equals("")) {
                    tvVenueMessage.setVisibility(View.VISIBLE);
                    tvVenueMessage.setText(noVenueMsg);
                    // as no venues are active, don't allow the user to proceed further
                    btnEatContinue.setVisibility(View.GONE);
                } else {
                    tvVenueMessage.setVisibility(View.GONE);
                    btnEatContinue.setVisibility(View.VISIBLE);
                }
            }

            tvSeatInfoHeader.setVisibility(View.VISIBLE);
            tvSeatInfo.setVisibility(View.VISIBLE);
            // Each seat field falls back from the match key to the season key on its own. Section
            // and row fall back on an empty string, and the seat number falls back when it is zero
            // or less.
            String sectionName = sharedPref.getString("matchSeatSectionName", "");
            if (sectionName.equals("")) {
                sectionName = sharedPref.getString("seasonSeatSectionName", "");
            }
            String rowName = sharedPref.getString("matchSeatRowName", "");
            if (rowName.equals("")) {
                rowName = sharedPref.getString("seasonSeatRowName", "");
            }
            int seatNumber = sharedPref.getInt("matchSeatNumber", -1);
            if (seatNumber <= 0) {
                seatNumber = sharedPref.getInt("seasonSeatNumber", -1);
            }
            // The text is only set for a positive seat number. For example, section "East", row
            // "F" and seat 14 give three lines: the section, then Row F, then Seat 14, using the
            // string resources for the labels.
            if (sectionName != null && rowName != null && seatNumber > 0) {
                tvSeatInfo.setText(sectionName + "\n" + getString(R.string.Row) + " " + rowName + "\n"
                        + getString(R.string.Seat) + " " + seatNumber);
            }
            // In seat mode the list-mode button bar is swapped for the seat-mode buttons.
            rlEatButtons.setVisibility(View.GONE);
            llWithoutSectionModeButtons.setVisibility(View.VISIBLE);

            // Removing a match seat clears its stored keys and cached ids and then tells the
            // server. On the next buildLayout, the season seat is shown if one is stored;
            // otherwise the selection list appears.
            if (isMatchTicketSeat) {
                btnEatRemoveMatchTicketSeat.setVisibility(View.VISIBLE);
                // listener
                btnEatRemoveMatchTicketSeat.setOnClickListener(view -> {
                    // we delete/reset saved shared pref for ticket
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                    editor.remove("matchSeatSectionId");
                    editor.remove("matchSeatSectionName");
                    editor.remove("matchSeatRowId");
                    editor.remove("matchSeatRowName");
                    editor.remove("matchSeatNumber");
                    editor.apply();
                    // cache
                    StadiaCache.userSectionId = 0;
                    StadiaCache.userSectionIndex = -1;
                    // reset seat number for add ticket seat ticket flow
                    StadiaCache.userSectionIdAddSeasonTicketSeat = 0;
                    // Resets the add-seat selection state so the add-seat screen starts without a
                    // preselected section or row. The REST call then removes the "match" seat and
                    // navigates to the away-fans screen or the add-seat screen.
                    StadiaCache.userRowIdAddSeasonTicketSeat = 0;
                    StadiaCache.userSectionIndexAddSeasonTicketSeat = -1;
                    StadiaCache.userRowIndexAddSeasonTicketSeat = -1;
                    // delete from api
                    // user wants to change their match ticket seat
                    new RestSeasonTicketSeatRemoveCustomerSeatAsync(
                            getActivity(),
                            getContext(),
                            apiService,
                            disposable,
                            rootView,
                            "match",
                            isAwayFan
                                    ? R.id.action_global_to_awayFansFragment
                                    : R.id.action_eatDrinkFragment_to_addSeasonTicketSeatFragment,
                            Navigation.findNavController(rootView)
                    ).execute();
                });
            } else {
                // With only a season seat, changing it is done from the profile screen, and a
                // match seat can be added as well.
                btnEatChangeSeasonTicketSeat.setVisibility(View.VISIBLE);
                btnEatChangeSeasonTicketSeat.setOnClickListener(view -> {
                    // change ticket seat
                    Navigation.findNavController(rootView).navigate(R.id.action_global_to_profileFragment);
                });
                // user has season ticket seat but no match ticket seat
                btnEatEnterMatchTicketSeat.setVisibility(View.VISIBLE);
                btnEatEnterMatchTicketSeat.setOnClickListener(view -> {
                    // validate first and then navigate to AddSeasonTicket screen
                    new RestMatchTicketSeatGetCustomerSeatAsync(
                            getActivity(),
                            getContext(),
                            true,
                            apiService,
                            disposable,
                            R.id.action_eatDrinkFragment_to_addSeasonTicketSeatFragment,
                            Navigation.findNavController(rootView)
                    ).execute();
                });
            }

        } else { // no seat, or coming from the map
            // In list mode without the map flag, the StadiaCache selection is cleared. This
            // class's static positions are not cleared, so the list still starts at their last
            // values.
            if (!fromMapFragment) {
                // reset the cached selection
                StadiaCache.userSectionId = 0;
                StadiaCache.userSectionIndex = -1;
                StadiaCache.userBlockId = 0;
                StadiaCache.userBlockIndex = -1;
            }
            // List mode: shows the selection layout and hides the seat card.
            rlEat.setVisibility(View.VISIBLE);
            clEat.setVisibility(View.GONE);
        }
        // resolve cached ids to list positions
        if (StadiaCache.stadiumSections != null && StadiaCache.stadiumSections.size() > 0) {
            // Ids are only turned into positions when the cached position is negative, meaning not
            // yet resolved; the search matches section ids in list order.
            if (StadiaCache.userSectionId > 0 && StadiaCache.userSectionIndex < 0) {
                for (int i = 0; i < StadiaCache.stadiumSections.size(); i++) {
                    StadiumSection stadiumSection = StadiaCache.stadiumSections.get(i);
                    if (stadiumSection.getId() == StadiaCache.userSectionId) {
                        StadiaCache.userSectionIndex = i;
                        userSectionIndex = i;
                        break;
                    }
                }
            }
            // Scans every section's blocks for the cached block id and sets both the section and
            // block positions from the match. For example, block id 57 at sections[2].blocks[4]
            // gives section 2 and block 4. break only leaves the inner loop, so a later duplicate
            // id would win.
            if (StadiaCache.userBlockId > 0 && StadiaCache.userBlockIndex < 0) {
                for (int i = 0; i < StadiaCache.stadiumSections.size(); i++) {
                    ArrayList<StadiumBlock> stadiumBlocks = StadiaCache.stadiumSections.get(i).getBlocks();
                    for (int j = 0; j < stadiumBlocks.size(); j++) {
                        if (stadiumBlocks.get(j).getId() == StadiaCache.userBlockId) {
                            // the block's index is within its own section
                            StadiaCache.userSectionIndex = i;
                            userSectionIndex = i;
                            StadiaCache.userBlockIndex = j;
                            userBlockIndex = j;
                            break;
                        }
                    }
                }
            }
            // The lists are only built when visible, which means in list mode.
            if (rvSection != null && rvSection.getVisibility() == View.VISIBLE) {
                initSectionRecyclerView();
            }
            // The labels show proceed/continue only when the selected block has sales on match
            // day; otherwise they offer menu browsing.
            if (hasSales()) {
                btnLocation.setText(getResources().getString(R.string.proceed));
                btnEatContinue.setText(getResources().getString(R.string.continue_button)); // continue
            } else {
                btnLocation.setText(getResources().getString(R.string.browse_menu));
                btnEatContinue.setText(getResources().getString(R.string.browse_menu));
            }
        } else {
            // With no sections loaded there is nothing to choose, so both proceed buttons are
            // disabled.
            btnLocation.setEnabled(false);
            btnEatContinue.setEnabled(false);
        }
    }

    /**
     * A seat counts as stored when the match seat number is positive, or else when the season seat
     * number is; -1 is the default for a missing key.
     */
    private boolean userHasSeat() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int seatNumber = sharedPref.getInt("matchSeatNumber", -1);
        if (seatNumber <= 0) {
            seatNumber = sharedPref.getInt("seasonSeatNumber", -1);
        }
        return seatNumber > 0;
    }

    /**
     * Returns true only on match day, and only when the block at the static section and block
     * positions has an entry in blockSales.
     */
    private boolean hasSales() {
        if (StadiaCache.matchday) {
            StadiumSection stadiumSection = null;
            if (StadiaCache.stadiumSections != null && rvSection != null) {
                stadiumSection = StadiaCache.stadiumSections.get(userSectionIndex);
            }
            if (stadiumSection != null) {
                StadiumBlock stadiumBlock = stadiumSection.getBlocks().get(userBlockIndex);
                if (stadiumBlock != null) {
                    return StadiaCache.blockSales.containsKey(stadiumBlock.getId()) ? true : false;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    // =============== SECTIONS & BLOCKS =================

    private void initSectionRecyclerView() {
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter contents
        // change.
        rvSection.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvSection.setLayoutManager(layoutManager);

        // specify an adapter
        sectionAdapter = new StadiumSectionAdapter(this, StadiaCache.stadiumSections, userSectionIndex);
        // The adapter gets this fragment as its click listener and the position to mark as
        // selected.
        rvSection.setAdapter(sectionAdapter);

        // post defers the work until after the layout pass, when the view holder for the position
        // exists. An item that is not laid out gives a null holder and no click, but the block
        // list is still built from userSectionIndex.
        rvSection.post(() -> {
            // select the current section (if it is laid out)
            RecyclerView.ViewHolder holder = rvSection.findViewHolderForAdapterPosition(userSectionIndex);
            if (holder != null) holder.itemView.performClick();
            // actual block
            initBlockRecyclerView(StadiaCache.stadiumSections.get(userSectionIndex).getBlocks());
        });
    }

    /**
     * Builds the block list for a section; the first call keeps the restored block position.
     */
    private void initBlockRecyclerView(ArrayList<StadiumBlock> stadiumBlocks) {
        rvBlock.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvBlock.setLayoutManager(layoutManager);

        // specify an adapter
        if (initialSectionClick) { // the initial click when sections load
            initialSectionClick = false;
        } else { // when user clicks on different section
            // set block as first
            userBlockIndex = 0;
        }
        blockAdapter = new StadiumBlockAdapter(this, stadiumBlocks, userBlockIndex);
        rvBlock.setAdapter(blockAdapter);

        // Deferred like the section list, so the restored block's item can be clicked once it is
        // laid out.
        rvBlock.post(() -> {
            RecyclerView.ViewHolder holder = rvBlock.findViewHolderForAdapterPosition(userBlockIndex);
            if (holder != null) holder.itemView.performClick();
        });
    }

    /**
     * Called on a section click; it swaps in a block adapter for the section at position instead
     * of rebuilding the layout manager.
     */
    public void updateRowRecyclerView(int position) {
        ArrayList<StadiumBlock> stadiumBlocks = StadiaCache.stadiumSections.get(position).getBlocks();
        // While initialSectionClick is still true, which is before the first initBlockRecyclerView
        // has run, the restored block position is kept.
        if (!initialSectionClick) { // the user has clicked on a new section
            userBlockIndex = 0; // select the first block
        }

        blockAdapter = new StadiumBlockAdapter(this, stadiumBlocks, userBlockIndex);
        // Passing false to swapAdapter keeps the existing item views so the new adapter can reuse
        // them.
        rvBlock.swapAdapter(blockAdapter, false);
    }

    @Override
    public void recyclerViewListClicked(View view, int position, String adapterName) {
        // Clicks are routed by the adapter's name, compared case-insensitively. A section click
        // stores the position, rebuilds the section adapter, refreshes the blocks and highlights
        // the tapped view.
        if (adapterName.equalsIgnoreCase("StadiumSectionAdapter")) {
            userSectionIndex = position;
            // rebuild the adapter so the new selection is shown
            sectionAdapter = new StadiumSectionAdapter(this, StadiaCache.stadiumSections, userSectionIndex);
            rvSection.swapAdapter(sectionAdapter, false);
            updateRowRecyclerView(position);
            // Colours the tapped view directly after the adapter swap, as an immediate highlight.
            view.setBackgroundColor(getContext().getResources().getColor(R.color.primary_color_transparent));
        }
        if (adapterName.equalsIgnoreCase("StadiumBlockAdapter")) {
            // A block click only changes the block position within the currently selected section
            // and rebuilds the block adapter to show it.
            userBlockIndex = position;
            ArrayList<StadiumBlock> stadiumBlocks = StadiaCache.stadiumSections.get(userSectionIndex).getBlocks();
            blockAdapter = new StadiumBlockAdapter(this, stadiumBlocks, userBlockIndex);
            rvBlock.swapAdapter(blockAdapter, false);
        }
    }

    /**
     * Asks the server for a payment page for the saved order. A "url" in a successful response is
     * passed as "fiserv_url" to the Fiserv payment screen; a missing url, a failed response or an
     * error is only logged.
     */
    private void getFiServLink(int orderId) {
        try {
            HashMap<String, Object> getBody = new HashMap<>();
            getBody.put("a", "gateway_webview");
            getBody.put("app_id", StadiaSettings.APP_ID);
            getBody.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext())));
            getBody.put("order_id", orderId);

            // Adding the subscription to the composite means it is cancelled in onDestroyView,
            // before its result could navigate from a destroyed view.
            disposable.add(
                    apiService.order(getBody)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                                @Override
                                public void onSuccess(Response<JsonObject> response) {
                                    // A successful response without a "url" field leaves the user
                                    // on this screen with nothing shown.
                                    if (response.isSuccessful()) {
                                        if (response.body().has("url")) {
                                            String url = response.body().get("url").getAsString();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("fiserv_url", url);
                                            bundle.putBoolean("awayFan", isAwayFan);
                                            Navigation.findNavController(rootView).navigate(R.id.action_global_fiServPaymentFragment, bundle);
                                        }
                                    } else {
                                        Log.i(TAG, response.errorBody().toString());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // String.valueOf turns a null exception message into the text
                                    // "null" for the log.
                                    Log.e(TAG, String.valueOf(e.getMessage()));
                                }
                            })

            );
        } catch (Exception e) {
            // Catches exceptions thrown while the request body is built or the call is set up,
            // such as from ProfileUtils; they are only logged.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
