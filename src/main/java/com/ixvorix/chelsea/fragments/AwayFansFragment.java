/*
 * Lets a user pick a stadium section and row from two lists, enter a seat number, and submit that
 * seat to the server. The choice is kept in two places: the static userSectionIndex and
 * userRowIndex, set by list clicks, and the StadiaCache fields they are copied into on submit. On
 * submit, the indexes are turned into section and row ids from
 * StadiaCache.stadiumSectionsAwayFans. The seat is then sent through
 * RestSeasonTicketSeatAddCustomerSeatAsync, and a bus event handled in onCustomerSeatData moves on
 * to the next screen. The order is onCreate (API service), then onCreateView (bind, read
 * arguments, wire buttons), then onResume (register on the bus, check the network, build the
 * lists), then onPause (unregister from the bus).
 */
package com.ixvorix.chelsea.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.otto.Subscribe;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.adapter.StadiumRowAddSeasonTicketSeatAdapter;
import com.ixvorix.chelsea.adapter.StadiumSectionAddSeasonTicketSeatAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.CustomerSeatData;
import com.ixvorix.chelsea.interfaces.RecyclerViewClickListener;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;
import com.ixvorix.chelsea.rest.RestMatchTicketSeatGetCustomerSeatAsync;
import com.ixvorix.chelsea.rest.RestSeasonTicketSeatAddCustomerSeatAsync;
import com.ixvorix.chelsea.rest.bean.StadiumRowAddSeasonTicketSeat;
import com.ixvorix.chelsea.rest.bean.StadiumSectionAddSeasonTicketSeat;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.WiFiUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives clicks from both list adapters through recyclerViewListClicked, and tells the two apart
 * by the adapter name string.
 */
public class AwayFansFragment extends Fragment implements RecyclerViewClickListener {

    private static final String TAG = "AwayFansFragment";
    private View rootView = null;
    @BindView(R.id.btnCancelAddSeasonTicketSeat)
    MaterialButton btnCancelAddSeasonTicketSeat;
    @BindView(R.id.btnSetSeatAddSeasonTicketSeat)
    MaterialButton btnSetSeatAddSeasonTicketSeat;
    @BindView(R.id.tilSeatAddSeasonTicketSeat)
    TextInputLayout tilSeatAddSeasonTicketSeat;
    @BindView(R.id.etSeatAddSeasonTicketSeat)
    EditText etSeatAddSeasonTicketSeat;
    @BindView(R.id.tvAwayFansMessage)
    TextView tvAwayFansMessage;
    @BindView(R.id.rlAddSeasonTicketSeatButtons)
    RelativeLayout rlAddSeasonTicketSeatButtons;
    @BindView(R.id.rlAddMatchTicketSeatButtons)
    RelativeLayout rlAddMatchTicketSeatButtons;
    @BindView(R.id.btnSetSeat)
    MaterialButton btnSetSeat;



    private Unbinder unbinder;

    @BindView(R.id.rvSection)
    RecyclerView rvSection;
    @BindView(R.id.rvRow)
    RecyclerView rvRow;

    /**
     * Static, so the chosen positions are shared by every instance and outlive view recreation.
     * Both start at 0, which is the first section and the first row.
     */
    public static int userSectionIndex;
    public static int userRowIndex;

    /**
     * Only the exact value "season" gives the season flow. Any other argument value switches the
     * title, the visible button row and the post-save navigation to the match-ticket path.
     */
    private String seatTicketType = "season";

    private StadiumSectionAddSeasonTicketSeatAdapter sectionAdapter = null;
    private StadiumRowAddSeasonTicketSeatAdapter rowAdapter = null;

    private ApiService apiService;
    private CompositeDisposable disposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and shared by every REST call this fragment starts.
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_away_fans, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // A new container is made for each view, because onDestroyView disposes the old one, and
        // RxJava disposes anything added to an already disposed container at once.
        disposable = new CompositeDisposable();


        // Needs StadiaCache.homeData and its away-fan info to be loaded before this view is
        // created. Otherwise this line throws a NullPointerException.
        tvAwayFansMessage.setText(StadiaCache.homeData.getAwayFanInfo().getWelcomeMessage());

        /**************************************************************************************************************
         * Get Bundle Variables
         **************************************************************************************************************/
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the key is missing, the type stays "season".
            seatTicketType = bundle.getString("seatTicketType", "season");
        }

        /**************************************************************************************************************
         * Button Click Events
         **************************************************************************************************************/
        if (btnCancelAddSeasonTicketSeat != null) {
            btnCancelAddSeasonTicketSeat.setOnClickListener((view) -> {
                // Cancel simply pops back to the previous destination. It sends nothing to the
                // server.
                NavController navCtrl = Navigation.findNavController(rootView);
                navCtrl.navigateUp();
            });
        }
        if (btnSetSeatAddSeasonTicketSeat != null) {
            btnSetSeatAddSeasonTicketSeat.setOnClickListener((view) -> {
                /******************************************
                 * Set section id and row id
                 ******************************************/
                StadiaCache.userSectionIndexAddSeasonTicketSeat = userSectionIndex;
                // The static list choices are copied into the cache first, so that buildLayout can
                // restore them on a later resume.
                StadiaCache.userRowIndexAddSeasonTicketSeat = userRowIndex;

                // The ids are updated only when the index is in range. If the section list is null
                // or too short, the cached ids keep whatever values they held before.
                if (StadiaCache.stadiumSectionsAwayFans != null && StadiaCache.stadiumSectionsAwayFans.size() > StadiaCache.userSectionIndexAddSeasonTicketSeat) {
                    StadiumSectionAddSeasonTicketSeat stadiumSection = StadiaCache.stadiumSectionsAwayFans.get(StadiaCache.userSectionIndexAddSeasonTicketSeat);
                    if (stadiumSection != null) {
                        StadiaCache.userSectionIdAddSeasonTicketSeat = stadiumSection.getId();
                    }
                    if (stadiumSection != null && stadiumSection.getRows() != null && stadiumSection.getRows().size() > StadiaCache.userRowIndexAddSeasonTicketSeat) {
                        StadiumRowAddSeasonTicketSeat stadiumRow = stadiumSection.getRows().get(StadiaCache.userRowIndexAddSeasonTicketSeat);
                        if (stadiumRow != null) {
                            StadiaCache.userRowIdAddSeasonTicketSeat = stadiumRow.getId();
                        }
                    }
                }

                // Get seat number
                int seatNumber = 0;
                // An empty field leaves seatNumber at 0, which then fails the positive check
                // below.
                if (etSeatAddSeasonTicketSeat.getText().toString() != null && !etSeatAddSeasonTicketSeat.getText().toString().equals("")) {
                    seatNumber = Integer.parseInt(etSeatAddSeasonTicketSeat.getText().toString());
                }



                // All three values must be positive. Example: section id 12, row id 3 and a typed
                // "45" give the params section_id="12", row_id="3", seat_number="45". If any one
                // is zero, the same "enter your seat number" error is shown, whichever value
                // failed.
                if (StadiaCache.userSectionIdAddSeasonTicketSeat > 0 &&
                        StadiaCache.userRowIdAddSeasonTicketSeat > 0 &&
                        seatNumber > 0) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("section_id", String.valueOf(StadiaCache.userSectionIdAddSeasonTicketSeat));
                    params.put("row_id", String.valueOf(StadiaCache.userRowIdAddSeasonTicketSeat));
                    params.put("seat_number", String.valueOf(seatNumber));
                    // This fragment learns the outcome only through onCustomerSeatData, which
                    // receives bus events only while the fragment is resumed.
                    new RestSeasonTicketSeatAddCustomerSeatAsync(getActivity(), getContext(), apiService, disposable, seatTicketType, params).execute();
                } else {
                    tilSeatAddSeasonTicketSeat.setError(getString(R.string.Please_enter_your_seat_number));
                }
            });
        }
        if (btnSetSeat != null) {
            // This button sits in the match-ticket button row. Apart from a null check on
            // getText(), it repeats the season button's resolve-and-submit steps.
            btnSetSeat.setOnClickListener((view) -> {


                StadiaCache.userSectionIndexAddSeasonTicketSeat = userSectionIndex;
                StadiaCache.userRowIndexAddSeasonTicketSeat = userRowIndex;

                if (StadiaCache.stadiumSectionsAwayFans != null && StadiaCache.stadiumSectionsAwayFans.size() > StadiaCache.userSectionIndexAddSeasonTicketSeat) {
                    StadiumSectionAddSeasonTicketSeat stadiumSection = StadiaCache.stadiumSectionsAwayFans.get(StadiaCache.userSectionIndexAddSeasonTicketSeat);
                    if (stadiumSection != null) {
                        StadiaCache.userSectionIdAddSeasonTicketSeat = stadiumSection.getId();
                    }
                    if (stadiumSection != null && stadiumSection.getRows() != null && stadiumSection.getRows().size() > StadiaCache.userRowIndexAddSeasonTicketSeat) {
                        StadiumRowAddSeasonTicketSeat stadiumRow = stadiumSection.getRows().get(StadiaCache.userRowIndexAddSeasonTicketSeat);
                        if (stadiumRow != null) {
                            StadiaCache.userRowIdAddSeasonTicketSeat = stadiumRow.getId();
                        }
                    }
                }

                // Get seat number
                int seatNumber = 0;
                if (etSeatAddSeasonTicketSeat.getText() != null && !etSeatAddSeasonTicketSeat.getText().toString().equals("")) {
                    seatNumber = Integer.parseInt(etSeatAddSeasonTicketSeat.getText().toString());
                }

                // Show error if nothing selected
                if (StadiaCache.userSectionIdAddSeasonTicketSeat > 0 &&
                        StadiaCache.userRowIdAddSeasonTicketSeat > 0 &&
                        seatNumber > 0) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("section_id", String.valueOf(StadiaCache.userSectionIdAddSeasonTicketSeat));
                    params.put("row_id", String.valueOf(StadiaCache.userRowIdAddSeasonTicketSeat));
                    params.put("seat_number", String.valueOf(seatNumber));
                    new RestSeasonTicketSeatAddCustomerSeatAsync(getActivity(), getContext(), apiService, disposable, seatTicketType, params).execute();
                } else {
                    tilSeatAddSeasonTicketSeat.setError(getString(R.string.Please_enter_your_seat_number));
                }
            });
        }



        // The cast requires the hosting activity to implement ToolbarTitleListener, or it throws a
        // ClassCastException. Only one of the two button rows is ever visible.
        if (seatTicketType.equals("season")) {
            // Set the title
            ((ToolbarTitleListener) getActivity()).setToolbarTitle(getString(R.string.Add_Season_Ticket_Seat));

            // Set UI for season ticket seat
            rlAddSeasonTicketSeatButtons.setVisibility(View.VISIBLE);
            rlAddMatchTicketSeatButtons.setVisibility(View.GONE);
        } else {
            // Set the title
            ((ToolbarTitleListener) getActivity()).setToolbarTitle(getString(R.string.Add_Match_Ticket_Seat));

            // Set UI for match ticket seat
            rlAddSeasonTicketSeatButtons.setVisibility(View.GONE);
            rlAddMatchTicketSeatButtons.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Both calls share one try block, so a failure in unbind() skips dispose(). The error
            // is only logged.
            unbinder.unbind();
            disposable.dispose();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits bus delivery to the resumed state.
        BusProvider.getInstance().register(this);

        // When offline, only the season submit button is disabled. btnSetSeat in the match row
        // stays enabled.
        if (!WiFiUtils.isOnline(getContext(), false)) {
            try {
                // Snackbar.make throws when it cannot find a suitable parent for the view, so a
                // Toast is the fallback.
                Snackbar.make(rootView, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
            btnSetSeatAddSeasonTicketSeat.setEnabled(false);
        } else {
            btnSetSeatAddSeasonTicketSeat.setEnabled(true);
        }

        // The lists are rebuilt on every resume, so fresh adapters replace any from a previous
        // resume.
        buildLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * First turns the saved section and row ids back into list positions, but only when the cached
     * index is negative. It then builds both lists and, for season tickets, pre-fills the seat
     * number saved in preferences.
     */
    public void buildLayout() {
        /**************************************************************************************************************
         * Start - Set Section, Row Index by Id
         **************************************************************************************************************/
        if (StadiaCache.stadiumSectionsAwayFans != null && StadiaCache.stadiumSectionsAwayFans.size() > 0) {
            // Set the section, row index by Id
            if (StadiaCache.userSectionIdAddSeasonTicketSeat > 0 && StadiaCache.userSectionIndexAddSeasonTicketSeat < 0) {
                // A linear search by id. For example, with section ids [5, 8, 11] and a saved id
                // of 8, the index becomes 1.
                for (int i = 0; i < StadiaCache.stadiumSectionsAwayFans.size(); i++) {
                    StadiumSectionAddSeasonTicketSeat stadiumSection = StadiaCache.stadiumSectionsAwayFans.get(i);
                    if (stadiumSection.getId() == StadiaCache.userSectionIdAddSeasonTicketSeat) {
                        StadiaCache.userSectionIndexAddSeasonTicketSeat = i;
                        break;
                    }
                }
            }
            if (StadiaCache.userRowIdAddSeasonTicketSeat > 0 && StadiaCache.userRowIndexAddSeasonTicketSeat < 0) {
                // The rows of every section are scanned, and j is the position inside the section
                // whose row matched. The break exits only the inner loop, so later sections are
                // still scanned.
                for (int i = 0; i < StadiaCache.stadiumSectionsAwayFans.size(); i++) {
                    StadiumSectionAddSeasonTicketSeat stadiumSection = StadiaCache.stadiumSectionsAwayFans.get(i);
                    ArrayList<StadiumRowAddSeasonTicketSeat> stadiumRows = stadiumSection.getRows();
                    for (int j = 0; j < stadiumRows.size(); j++) {
                        StadiumRowAddSeasonTicketSeat stadiumRow = stadiumRows.get(j);
                        if (stadiumRow.getId() == StadiaCache.userRowIdAddSeasonTicketSeat) {
                            StadiaCache.userRowIndexAddSeasonTicketSeat = j;
                            break;
                        }
                    }
                }
            }
            // Called only when at least one section exists, which the lookups in
            // initSectionRecyclerView rely on. With a null or empty cache, the lists are left as
            // they were.
            initSectionRecyclerView();
        }
        /**************************************************************************************************************
         * End - Set Section, Row Index by Id
         **************************************************************************************************************/

        if (seatTicketType.equals("season")) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The default is -1, and only a positive stored value is written into the field.
            int seatNumber = prefs.getInt("seasonSeatNumber", -1);
            if (seatNumber > 0) {
                etSeatAddSeasonTicketSeat.setText(String.valueOf(seatNumber));
            }
        }
    }

    private void initSectionRecyclerView() {

        // Create the RecyclerViews
        rvSection.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvSection.setLayoutManager(layoutManager);

        // specify an adapter
        sectionAdapter = new StadiumSectionAddSeasonTicketSeatAdapter(AwayFansFragment.this, StadiaCache.stadiumSectionsAwayFans, userSectionIndex);
        rvSection.setAdapter(sectionAdapter);

        // When the cached index is at least 0, the rows come from the static userSectionIndex
        // position, which is not necessarily the cached one. Otherwise they come from the first
        // section.
        if (StadiaCache.userSectionIndexAddSeasonTicketSeat >= 0) {
            // Create row recycler view
            initRowRecyclerView(StadiaCache.stadiumSectionsAwayFans.get(userSectionIndex).getRows());
        } else {
            // Create row recycler view
            initRowRecyclerView(StadiaCache.stadiumSectionsAwayFans.get(0).getRows());
        }
    }

    private void initRowRecyclerView(ArrayList<StadiumRowAddSeasonTicketSeat> stadiumRows) {

        // Create the RecyclerViews
        rvRow.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvRow.setLayoutManager(layoutManager);

        // specify an adapter
        userRowIndex = 0;
        rowAdapter = new StadiumRowAddSeasonTicketSeatAdapter(AwayFansFragment.this, stadiumRows, userRowIndex);
        rvRow.setAdapter(rowAdapter);
    }

    public void updateRowRecyclerView(int sectionIndex) {
        // Recreate the adapter
        userRowIndex = 0;
        // Called after a section click, so sectionIndex must be a valid position in
        // StadiaCache.stadiumSectionsAwayFans.
        rowAdapter = new StadiumRowAddSeasonTicketSeatAdapter(AwayFansFragment.this, StadiaCache.stadiumSectionsAwayFans.get(sectionIndex).getRows(), userRowIndex);
        // Passing false to swapAdapter lets the existing row views be reused by the new adapter,
        // instead of being removed and recycled first.
        rvRow.swapAdapter(rowAdapter, false);
    }



    /**********************************************************************************************************************
     * Bus Events
     **********************************************************************************************************************/
    @Subscribe
    public void onCustomerSeatData(CustomerSeatData customerSeatData) {
        // Only a successful result acts. A failed result is ignored here.
        if (customerSeatData.isResult()) {
            try {
                if (seatTicketType != null && seatTicketType.equals("season")) {
                    NavController navController = Navigation.findNavController(rootView);
                    // Season seats go straight to the profile screen, with a confirmation
                    // snackbar.
                    navController.navigate(R.id.action_global_to_profileFragment);
                    Snackbar.make(rootView, R.string.Your_season_ticket_seat_has_been_added, Snackbar.LENGTH_SHORT).show();
                } else {
                    // Get match ticket seat
                    new RestMatchTicketSeatGetCustomerSeatAsync(getActivity(), getContext(), false, apiService, disposable, R.id.action_global_to_eatDrinkFragment, Navigation.findNavController(rootView), true).execute();
                    Snackbar.make(rootView, R.string.Your_match_ticket_seat_has_been_added, Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("SCChelsea", "AddSeasonTicketSeatFragment: " + e.getMessage());
            }
        }
    }



    /**********************************************************************************************************************
     * Recycler View Click Listener
     **********************************************************************************************************************/
    @Override
    public void recyclerViewListClicked(View v, int position, String adapter) {
        // The adapters are identified by these name strings, compared ignoring case. The strings
        // must match exactly what each adapter passes.
        if (adapter.equalsIgnoreCase("StadiumSectionAddSeasonTicketSeatAdapter")) {

            // Set the selected section position
            userSectionIndex = position;
            // Mark the selected only
            sectionAdapter = new StadiumSectionAddSeasonTicketSeatAdapter(AwayFansFragment.this, StadiaCache.stadiumSectionsAwayFans, userSectionIndex);
            rvSection.swapAdapter(sectionAdapter, false);

            // Also recreate the row dependent on selected section
            updateRowRecyclerView(position);

            // Set the background color for transparent
            v.setBackgroundColor(getContext().getResources().getColor(R.color.primary_color_transparent));

        }
        if (adapter.equalsIgnoreCase("StadiumRowAddSeasonTicketSeatAdapter")) {
            // Set the selected row position
            userRowIndex = position;

            // Get the rows of the selected section
            ArrayList<StadiumRowAddSeasonTicketSeat> stadiumRows = StadiaCache.stadiumSectionsAwayFans.get(userSectionIndex).getRows();

            // Create a new adapter for row
            rowAdapter = new StadiumRowAddSeasonTicketSeatAdapter(AwayFansFragment.this, stadiumRows, userRowIndex);
            rvRow.swapAdapter(rowAdapter, false);
        }
    }
}
