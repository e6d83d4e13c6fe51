/*
 * Lets the user pick a stadium section and a row from two lists, type a seat number, and post
 * section_id, row_id and seat_number through RestSeasonTicketSeatAddCustomerSeatAsync. Selection
 * state lives in two places. The static userSectionIndex and userRowIndex follow the user's taps,
 * and StadiaCache holds the section list plus the stored indices and ids. onResume registers on
 * the Otto bus, picks season or match mode from seatTicketType, and calls buildLayout to fill both
 * lists. The adapters report taps through recyclerViewListClicked, and the request's result
 * arrives in onCustomerSeatData, which navigates away.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public class AddSeasonTicketSeatFragment extends Fragment implements RecyclerViewClickListener {

    private static final String TAG = "AddSeasonTicketSeatFragment";

    @BindView(R.id.rvSection)
    RecyclerView rvSection;
    @BindView(R.id.rvRow)
    RecyclerView rvRow;

    @BindView(R.id.rlAddSeasonTicketSeatButtons)
    RelativeLayout rlAddSeasonTicketSeatButtons;
    @BindView(R.id.btnContinueWithoutSeat)
    MaterialButton btnContinueWithoutSeat;
    @BindView(R.id.btnSetSeat)
    MaterialButton btnSetSeat;

    @BindView(R.id.rlAddMatchTicketSeatButtons)
    RelativeLayout rlAddMatchTicketSeatButtons;
    @BindView(R.id.btnCancelAddSeasonTicketSeat)
    MaterialButton btnCancelAddSeasonTicketSeat;
    @BindView(R.id.btnSetSeatAddSeasonTicketSeat)
    MaterialButton btnSetSeatAddSeasonTicketSeat;

    @BindView(R.id.tilSeatAddSeasonTicketSeat)
    TextInputLayout tilSeatAddSeasonTicketSeat;
    @BindView(R.id.etSeatAddSeasonTicketSeat)
    EditText etSeatAddSeasonTicketSeat;

    private ApiService apiService;
    private Unbinder unbinder;
    private CompositeDisposable disposable;
    /**
     * Set from the TO_EAT_DRINK argument. When true, a successful season add goes on to the eat &
     * drink screen instead of navigating back.
     */
    private boolean toEatDrink = false;
    private View rootView = null;
    public static final String TO_EAT_DRINK = "to_eat_drink";

    /**
     * "season" is the default. Any other value shows the match-ticket buttons and title, and a
     * successful add then reloads the match seat.
     */
    private String seatTicketType = "season";

    private StadiumSectionAddSeasonTicketSeatAdapter sectionAdapter = null;
    private StadiumRowAddSeasonTicketSeatAdapter rowAdapter = null;

    /**
     * Positions in the cached section list and in the selected section's rows. Because they are
     * static, they outlive this fragment instance. The init methods reset them from StadiaCache,
     * and taps overwrite them.
     */
    public static int userSectionIndex = 0;
    public static int userRowIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is created here, before onCreateView wires up the buttons that use it.
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_season_ticket_seat, container, false);

        unbinder = ButterKnife.bind(this, rootView);
        // A new container for each view, disposed in onDestroyView.
        disposable = new CompositeDisposable();

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // The containsKey checks keep the field defaults when the caller omits a key.
            if (bundle.containsKey("seatTicketType")) {
                seatTicketType = bundle.getString("seatTicketType", "season");
            }

            if (bundle.containsKey(TO_EAT_DRINK)) {
                toEatDrink = bundle.getBoolean(TO_EAT_DRINK, false);
            }
        }

        if (btnCancelAddSeasonTicketSeat != null) {
            btnCancelAddSeasonTicketSeat.setOnClickListener(v -> {
                Navigation.findNavController(rootView).navigateUp();
            });
        }

        if (btnSetSeatAddSeasonTicketSeat != null) {
            // Copies the tapped indices into StadiaCache, then resolves them to ids. If an index
            // is out of range, the matching cached id keeps its earlier value. For example, a
            // section index of 2 in a list of 5 sets the section id to that of the third section.
            btnSetSeatAddSeasonTicketSeat.setOnClickListener(v -> {
                StadiaCache.userSectionIndexAddSeasonTicketSeat = userSectionIndex;
                StadiaCache.userRowIndexAddSeasonTicketSeat = userRowIndex;

                if (StadiaCache.stadiumSectionsAddSeasonTicketSeat != null && StadiaCache.stadiumSectionsAddSeasonTicketSeat.size() > StadiaCache.userSectionIndexAddSeasonTicketSeat) {

                    StadiumSectionAddSeasonTicketSeat section = StadiaCache.stadiumSectionsAddSeasonTicketSeat.get(StadiaCache.userSectionIndexAddSeasonTicketSeat);
                    if (section != null) {
                        StadiaCache.userSectionIdAddSeasonTicketSeat = section.getId();
                    }

                    if (section != null && section.getRows() != null && section.getRows().size() > StadiaCache.userRowIndexAddSeasonTicketSeat) {
                        StadiumRowAddSeasonTicketSeat row = section.getRows().get(StadiaCache.userRowIndexAddSeasonTicketSeat);
                        if (row != null) {
                            StadiaCache.userRowIdAddSeasonTicketSeat = row.getId();
                        }
                    }
                }

                int seatNumber = 0;
                // Empty text leaves 0, which fails the check below. parseInt accepts only an
                // integer string.
                if (etSeatAddSeasonTicketSeat.getText().toString() != null && !etSeatAddSeasonTicketSeat.getText().toString().equals("")) {
                    seatNumber = Integer.parseInt(etSeatAddSeasonTicketSeat.getText().toString());
                }

                // All three values must be positive, otherwise an error is shown under the seat
                // field. For example, section 12, row 4 and seat 17 are sent as the strings "12",
                // "4" and "17".
                if ((StadiaCache.userSectionIdAddSeasonTicketSeat > 0) && (StadiaCache.userRowIdAddSeasonTicketSeat > 0) && (seatNumber > 0)) {
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("section_id", String.valueOf(StadiaCache.userSectionIdAddSeasonTicketSeat));
                    parameters.put("row_id", String.valueOf(StadiaCache.userRowIdAddSeasonTicketSeat));
                    parameters.put("seat_number", String.valueOf(seatNumber));

                    new RestSeasonTicketSeatAddCustomerSeatAsync(getActivity(), getContext(), apiService, disposable, seatTicketType, parameters).execute();
                } else {
                    tilSeatAddSeasonTicketSeat.setError(getString(R.string.Please_enter_your_seat_number));
                }
            });
        }

        if (btnSetSeat != null) {
            // Same resolution, parsing and request as the other Set button. The request uses the
            // current seatTicketType.
            btnSetSeat.setOnClickListener(v -> {

                StadiaCache.userSectionIndexAddSeasonTicketSeat = userSectionIndex;
                StadiaCache.userRowIndexAddSeasonTicketSeat = userRowIndex;

                if (StadiaCache.stadiumSectionsAddSeasonTicketSeat != null && StadiaCache.stadiumSectionsAddSeasonTicketSeat.size() > StadiaCache.userSectionIndexAddSeasonTicketSeat) {
                    StadiumSectionAddSeasonTicketSeat section = StadiaCache.stadiumSectionsAddSeasonTicketSeat.get(StadiaCache.userSectionIndexAddSeasonTicketSeat);
                    if (section != null) {
                        StadiaCache.userSectionIdAddSeasonTicketSeat = section.getId();
                    }

                    if (section != null && section.getRows() != null && section.getRows().size() > StadiaCache.userRowIndexAddSeasonTicketSeat) {
                        StadiumRowAddSeasonTicketSeat row = section.getRows().get(StadiaCache.userRowIndexAddSeasonTicketSeat);
                        if (row != null) {
                            StadiaCache.userRowIdAddSeasonTicketSeat = row.getId();
                        }
                    }
                }

                int seatNumber = 0;
                if (etSeatAddSeasonTicketSeat.getText() != null && !etSeatAddSeasonTicketSeat.getText().toString().equals("")) {
                    seatNumber = Integer.parseInt(etSeatAddSeasonTicketSeat.getText().toString());
                }

                if ((StadiaCache.userSectionIdAddSeasonTicketSeat > 0) && (StadiaCache.userRowIdAddSeasonTicketSeat > 0) && (seatNumber > 0)) {
                    HashMap<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("section_id", String.valueOf(StadiaCache.userSectionIdAddSeasonTicketSeat));
                    parameters.put("row_id", String.valueOf(StadiaCache.userRowIdAddSeasonTicketSeat));
                    parameters.put("seat_number", String.valueOf(seatNumber));

                    new RestSeasonTicketSeatAddCustomerSeatAsync(getActivity(), getContext(), apiService, disposable, seatTicketType, parameters).execute();
                } else {
                    tilSeatAddSeasonTicketSeat.setError(getString(R.string.Please_enter_your_seat_number));
                }
            });
        }

        if (btnContinueWithoutSeat != null) {
            // Skips seat entry entirely: no request is made, and withoutSeat=true tells the eat &
            // drink screen there is no seat.
            btnContinueWithoutSeat.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putBoolean("withoutSeat", true);

                Navigation.findNavController(rootView).navigate(R.id.action_global_to_eatDrinkFragment, args);
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both calls are inside one try, so a failure in unbind also skips dispose; the error is
        // only logged.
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

        // Registered here and unregistered in onPause, so onCustomerSeatData only receives events
        // while the fragment is resumed.
        BusProvider.getInstance().register(this);

        // When offline, a Toast is shown if Snackbar.make throws. Only
        // btnSetSeatAddSeasonTicketSeat is disabled; btnSetSeat stays enabled.
        boolean isConnected = WiFiUtils.isOnline(getContext(), false);
        if (!isConnected) {
            try {
                Snackbar.make(rootView, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }

            btnSetSeatAddSeasonTicketSeat.setEnabled(false);
        } else {
            btnSetSeatAddSeasonTicketSeat.setEnabled(true);
        }

        // The host activity must implement ToolbarTitleListener, or the casts below throw
        // ClassCastException.
        if (seatTicketType.equals("season")) {
            ((ToolbarTitleListener) getActivity()).setToolbarTitle(getString(R.string.Add_Season_Ticket_Seat));

            rlAddSeasonTicketSeatButtons.setVisibility(View.VISIBLE);
            rlAddMatchTicketSeatButtons.setVisibility(View.GONE);
        } else {
            ((ToolbarTitleListener) getActivity()).setToolbarTitle(getString(R.string.Add_Match_Ticket_Seat));

            rlAddSeasonTicketSeatButtons.setVisibility(View.GONE);
            rlAddMatchTicketSeatButtons.setVisibility(View.VISIBLE);
        }

        // Runs on every resume, so both lists are rebuilt from StadiaCache each time.
        buildLayout();
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);
    }

    /**
     * A negative cached index with a positive cached id means the index still has to be found from
     * the id. For example, id 7 with section ids [3, 7, 9] gives index 1.
     */
    public void buildLayout() {

        if (StadiaCache.stadiumSectionsAddSeasonTicketSeat != null && StadiaCache.stadiumSectionsAddSeasonTicketSeat.size() > 0) {
            if ((StadiaCache.userSectionIdAddSeasonTicketSeat > 0) && (StadiaCache.userSectionIndexAddSeasonTicketSeat < 0)) {
                for (int i = 0; i < StadiaCache.stadiumSectionsAddSeasonTicketSeat.size(); i++) {
                    StadiumSectionAddSeasonTicketSeat section = StadiaCache.stadiumSectionsAddSeasonTicketSeat.get(i);
                    if (section.getId() == StadiaCache.userSectionIdAddSeasonTicketSeat) {
                        StadiaCache.userSectionIndexAddSeasonTicketSeat = i;
                        break;
                    }
                }
            }
            // Every section is scanned. The break leaves only the inner loop, so the last section
            // containing the row id decides the index. That index counts within that section's
            // rows.
            if ((StadiaCache.userRowIdAddSeasonTicketSeat > 0) && (StadiaCache.userRowIndexAddSeasonTicketSeat < 0)) {
                for (int s = 0; s < StadiaCache.stadiumSectionsAddSeasonTicketSeat.size(); s++) {
                    StadiumSectionAddSeasonTicketSeat section = StadiaCache.stadiumSectionsAddSeasonTicketSeat.get(s);

                    ArrayList<StadiumRowAddSeasonTicketSeat> rows = section.getRows();
                    for (int i = 0; i < rows.size(); i++) {
                        StadiumRowAddSeasonTicketSeat row = rows.get(i);
                        if (row.getId() == StadiaCache.userRowIdAddSeasonTicketSeat) {
                            StadiaCache.userRowIndexAddSeasonTicketSeat = i;
                            break;
                        }
                    }
                }
            }

            // The lists are filled only when the cache holds sections. Otherwise the RecyclerViews
            // keep whatever adapters they had.
            initSectionRecyclerView();
        }

        // In season mode, the seat field is filled from the saved "seasonSeatNumber" preference.
        // The default of -1 means no saved seat.
        if (seatTicketType.equals("season")) {
            SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            int seasonSeatNumber = appSettings.getInt("seasonSeatNumber", -1);

            if (seasonSeatNumber > 0) {
                etSeatAddSeasonTicketSeat.setText(String.valueOf(seasonSeatNumber));
            }
        }
    }

    /**
     * Called only when the section list is non-empty. A negative cached index is clamped to 0, so
     * both branches below read the section at userSectionIndex.
     */
    private void initSectionRecyclerView() {
        rvSection.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvSection.setLayoutManager(linearLayoutManager);

        userSectionIndex = Math.max(StadiaCache.userSectionIndexAddSeasonTicketSeat, 0);
        sectionAdapter = new StadiumSectionAddSeasonTicketSeatAdapter(this, StadiaCache.stadiumSectionsAddSeasonTicketSeat, userSectionIndex);
        rvSection.setAdapter(sectionAdapter);

        if (StadiaCache.userSectionIndexAddSeasonTicketSeat >= 0) {
            initRowRecyclerView(StadiaCache.stadiumSectionsAddSeasonTicketSeat.get(userSectionIndex).getRows());
        } else {
            initRowRecyclerView(StadiaCache.stadiumSectionsAddSeasonTicketSeat.get(0).getRows());
        }
    }

    private void initRowRecyclerView(ArrayList<StadiumRowAddSeasonTicketSeat> rows) {
        rvRow.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvRow.setLayoutManager(linearLayoutManager);

        // The cached row index is kept only when it fits the given rows. For example, a cached
        // index of 5 with 3 rows becomes 0.
        userRowIndex = StadiaCache.userRowIndexAddSeasonTicketSeat >= 0 && StadiaCache.userRowIndexAddSeasonTicketSeat < rows.size() ? StadiaCache.userRowIndexAddSeasonTicketSeat : 0;

        rowAdapter = new StadiumRowAddSeasonTicketSeatAdapter(this, rows, userRowIndex);
        rvRow.setAdapter(rowAdapter);
    }

    /**
     * Changing the section resets the row choice to the first row of the new section. The adapter
     * is replaced rather than updated in place.
     */
    public void updateRowRecyclerView(int userSectionIndex) {

        ArrayList<StadiumRowAddSeasonTicketSeat> filteredRows = StadiaCache.stadiumSectionsAddSeasonTicketSeat.get(userSectionIndex).getRows();

        userRowIndex = 0;
        rowAdapter = new StadiumRowAddSeasonTicketSeatAdapter(this, filteredRows, userRowIndex);
        rvRow.swapAdapter(rowAdapter, false);
    }

    /**
     * Reacts only to a successful result. Any exception while navigating, such as rootView no
     * longer being attached, is logged and ignored.
     */
    @Subscribe
    public void onCustomerSeatData(CustomerSeatData customerSeatData) {
        if (customerSeatData.isResult()) {
            try {
                if (seatTicketType != null && seatTicketType.equals("season")) {
                    if (toEatDrink) {
                        Navigation.findNavController(rootView).navigate(R.id.action_global_to_eatDrinkFragment);
                    } else {
                        Navigation.findNavController(rootView).navigateUp();
                    }

                    Snackbar.make(rootView, R.string.Your_season_ticket_seat_has_been_added, Snackbar.LENGTH_SHORT).show();
                } else {
                    //----reload the customer's match seat, then go to eat & drink
                    new RestMatchTicketSeatGetCustomerSeatAsync(getActivity(), getContext(), false, apiService, disposable, R.id.action_global_to_eatDrinkFragment, Navigation.findNavController(rootView)).execute();

                    Snackbar.make(rootView, R.string.Your_match_ticket_seat_has_been_added, Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e("SCChelsea", TAG + ": " + e.getMessage());
            }
        }
    }

    /**
     * Taps are routed by the adapter class name, compared ignoring case. Taps change only the
     * static indices. StadiaCache is updated only when a Set button is pressed.
     */
    @Override
    public void recyclerViewListClicked(View v, int position, String fromClass) {

        if (fromClass.equalsIgnoreCase("StadiumSectionAddSeasonTicketSeatAdapter")) {
            // The section adapter is rebuilt with the new index so it shows the new selection,
            // then the row list switches to that section's rows.
            userSectionIndex = position;
            sectionAdapter = new StadiumSectionAddSeasonTicketSeatAdapter(this, StadiaCache.stadiumSectionsAddSeasonTicketSeat, userSectionIndex);
            rvSection.swapAdapter(sectionAdapter, false);

            //----load the rows for this section
            updateRowRecyclerView(position);
        }
        if (fromClass.equalsIgnoreCase("StadiumRowAddSeasonTicketSeatAdapter")) {
            userRowIndex = position;

            // Rows come from the section at userSectionIndex, so a row tap always refers to the
            // currently selected section.
            ArrayList<StadiumRowAddSeasonTicketSeat> filteredRows = StadiaCache.stadiumSectionsAddSeasonTicketSeat.get(userSectionIndex).getRows();
            rowAdapter = new StadiumRowAddSeasonTicketSeatAdapter(this, filteredRows, userRowIndex);
            rvRow.swapAdapter(rowAdapter, false);
        }
    }
}
