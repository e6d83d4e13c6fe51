/*
 * Shows the customer's past orders in a paged list with pull-to-refresh. The orders are kept in
 * the static StadiaCache, so onResume can reuse them, show the empty panel or start a request.
 * getPastOrders posts one page request and then either appends the result to the cached list or
 * replaces it. It hands each non-empty page to DBPastOrdersSaveAsync and calls buildLayout, which
 * groups orders under "this game" and "past games" headers when a next match is known. The paging
 * fields are static, so the scroll listener, onRefresh and the request callbacks share them, and
 * they outlive this fragment instance.
 */
package com.ixvorix.chelsea.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.adapter.RestPastOrdersRVAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.OrderBean;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.rest.DBPastOrdersSaveAsync;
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

public class PastOrderFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = PastOrderFragment.class.getSimpleName();
    /**
     * One-based page number sent with the request. The scroll listener raises it before a
     * load-more, onError lowers it again, and onRefresh resets it to 1.
     */
    public static int page = 1;
    /**
     * True while a load-more request is in flight, so further scroll events do not start a second
     * one. Both request callbacks clear it.
     */
    public static boolean loadingMore = false;
    /**
     * Stops paging once a page returns fewer than 10 orders or none, or once buildLayout has
     * fallen back to orders read from the database.
     */
    public static boolean lastPage = false;
    private ApiService apiService;
    private CompositeDisposable disposable;
    private Unbinder unbinder;
    private View rootView = null;
    private LinearLayoutManager mLayoutManager;
    /**
     * Read from the fragment arguments. When it is true and a next match is known, buildLayout
     * keeps only orders whose ids appear in StadiaCache.lstOpenOrders.
     */
    boolean pastOrdersFromOpenOrdersButton = false;
    /**
     * Read once per view creation; only its email is used, and the adapter gets "" when no
     * customer row is found.
     */
    private ProfileBean customer = null;

    @BindView(R.id.past_orders_swipe_container)
    SwipeRefreshLayout swipeLayout;
    @BindView(R.id.rvPastOrders)
    RecyclerView rvOrders;
    @BindView(R.id.btnPOMenuBrowse)
    MaterialButton btnBrowse;
    @BindView(R.id.clNoOrders)
    ConstraintLayout clEmpty;

    public PastOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_past_order, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // A fresh container is made for each view, because onDestroyView disposes the previous one
        // along with any pending requests.
        disposable = new CompositeDisposable();

        Bundle bundle = getArguments();
        if (bundle != null) {
            pastOrdersFromOpenOrdersButton = bundle.getBoolean("pastOrdersFromOpenOrdersButton", false);
        }

        // Get customer information
        IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(getActivity());
        customer = dbHelper.getCustomerEmailAndName(dbHelper.getReadableDatabase());
        dbHelper.close();

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.primary_color,
                R.color.primary_color);

        rvOrders.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rvOrders.setLayoutManager(mLayoutManager);


        // Loads the next page when the list is scrolled to its end. Example: with 10 rows, the
        // first visible at position 4 and 6 rows attached, 4 + 6 == 10, so page 2 is requested.
        // Header rows count toward the total.
        rvOrders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                if ((visibleItemCount + firstVisibleItemPosition == totalItemCount) &&
                        totalItemCount != 0 && !loadingMore && !lastPage) {
                    page++;
                    loadingMore = true;
                    getPastOrders();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if ((mLayoutManager != null) && (swipeLayout != null)) {
                    // Pull-to-refresh is enabled only while position 0 is fully visible, or when
                    // the method returns -1 because no row is fully visible. Otherwise a downward
                    // drag scrolls the list instead of refreshing.
                    int topRowVerticalPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    swipeLayout.setEnabled(topRowVerticalPosition <= 0);
                }
            }
        });

        if (btnBrowse != null) {
            btnBrowse.setOnClickListener(view -> {
                // Navigates from the empty-orders panel with a global action, so it works whatever
                // destination is current.
                NavController navController = Navigation.findNavController(rootView);
                navController.navigate(R.id.action_global_to_eatDrinkFragment);
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause.
        BusProvider.getInstance().register(this);

        // Being offline only shows a message and does not stop the load, so cached data or a
        // request still follows. The Toast is used if building the Snackbar throws.
        if (! WiFiUtils.isOnline(getContext(), false)) {
            try{
                Snackbar.make(rootView, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }
        getOrdersData();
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
            // Disposing cancels pending requests, so their callbacks cannot touch views that have
            // just been unbound.
            disposable.dispose();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
        }
    }

    private void getOrdersData(){
        // Three cache states: fetched and empty shows the empty panel, fetched with orders
        // rebuilds the list, and not yet fetched shows the spinner and requests the current page.
        if (StadiaCache.pastOrdersFetched && StadiaCache.pastOrders.size() == 0) {
            rvOrders.setVisibility(View.GONE);
            clEmpty.setVisibility(View.VISIBLE);
        } else if (StadiaCache.pastOrdersFetched && StadiaCache.pastOrders.size() > 0) {
            buildLayout();
        } else if (! StadiaCache.pastOrdersFetched) {
            if (swipeLayout != null) swipeLayout.setRefreshing(true);
            getPastOrders();
        }
    }

    private void buildLayout() {
        if (swipeLayout != null) swipeLayout.setRefreshing(true);

        // With nothing cached, this falls back to orders stored in the local database and sets
        // lastPage so scrolling does not request more pages.
        if (StadiaCache.pastOrders.size() == 0) {
            try{
                IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(getActivity());
                StadiaCache.pastOrders = dbHelper.getAllOrders(dbHelper.getReadableDatabase());
                dbHelper.close();
                lastPage = true;
            } catch (Exception e) {
                Log.d("SCChelsea", "PastOrderFragment.Error: "+ e.getMessage());
            }
        }

        if (StadiaCache.pastOrders.size() == 0) {
            if (rvOrders != null) rvOrders.setVisibility(View.GONE);
            if (clEmpty != null) clEmpty.setVisibility(View.VISIBLE);
        } else if (rvOrders != null) {
            ArrayList<OrderBean> reorderBeans = null;

            // Inserts header rows, which are OrderBeans with order id 0 and the label in
            // orderNumber. Example: with next match X and orders [A(X), B(Y), C(X)], the result is
            // [This game, A, Past games, B, C]. C is flagged as the current game but stays under
            // Past games, because the "this game" header is added only before any past order has
            // been seen.
            if (StadiaCache.nextMatch != null) {
                String fixtureId = StadiaCache.nextMatch.getId();

                reorderBeans = new ArrayList<>();
                boolean addedThisGame = false;
                boolean addedPastGames = false;

                for(OrderBean orderBean : StadiaCache.pastOrders) {
                    // Open-orders filter, applied only in this grouped branch.
                    if (pastOrdersFromOpenOrdersButton && ! StadiaCache.lstOpenOrders.contains(orderBean.getOrderId()))
                        continue;

                    if (fixtureId != null && fixtureId.equalsIgnoreCase(orderBean.getMatchId())) {
                        if (! addedThisGame && ! addedPastGames) {
                            OrderBean header = new OrderBean();
                            header.setOrderId(0);
                            header.setOrderNumber(getString(R.string.this_game));
                            reorderBeans.add(header);
                            addedThisGame = true;
                        }
                        orderBean.setCurrentGame(true);
                    } else {
                        if (! addedPastGames) {
                            OrderBean header = new OrderBean();
                            header.setOrderId(0);
                            header.setOrderNumber(getString(R.string.past_games));
                            reorderBeans.add(header);
                            addedPastGames = true;
                        }
                    }
                    reorderBeans.add(orderBean);
                }
            } else {
                // Without a next match, no headers are added and the open-orders filter is not
                // applied, so the cached list itself is handed to the adapter.
                reorderBeans = StadiaCache.pastOrders;
            }

            // A new adapter is built over the whole cache on every call, including after each
            // appended page.
            RestPastOrdersRVAdapter restPastOrdersRVAdapter = new RestPastOrdersRVAdapter(getActivity(),
                    getContext(), Navigation.findNavController(rootView), apiService, disposable,
                    reorderBeans, (customer != null) ? customer.getEmail() : "");

            rvOrders.swapAdapter(restPastOrdersRVAdapter, false); // keeps the scroll position when a page is added
            DividerItemDecoration dividerItemHistoryDecoration = new DividerItemDecoration(requireContext(), RecyclerView.VERTICAL);
            dividerItemHistoryDecoration.setDrawable(requireContext().getDrawable(R.drawable.divider));
            rvOrders.addItemDecoration(dividerItemHistoryDecoration);
        }

        if (swipeLayout != null) swipeLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Clearing the fetched flag sends getOrdersData down the request branch. It also makes the
        // page-1 response replace the cached list instead of appending to it.
        StadiaCache.pastOrdersFetched = false;
        page = 1;
        loadingMore = false;
        lastPage = false;
        getOrdersData();
    }

    private void getPastOrders(){
        try {
            IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(getActivity());
            // The request carries two customer identifiers: one read from the local database and
            // one from ProfileUtils.
            String customerID = dbHelper.getCustomerId(dbHelper.getReadableDatabase());
            dbHelper.close();

            HashMap<String, Object> body = new HashMap<>();
            // Every value is sent as a string. "page" carries the current static page counter.
            body.put("a", "customer");
            body.put("sid", String.valueOf(StadiaSettings.STADIUM_ID));
            body.put("cid", customerID);
            body.put("page", String.valueOf(page));
            body.put("cp", "1");
            body.put("app_id", StadiaSettings.APP_ID);
            body.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getActivity())));

            // The request runs on the io scheduler and its result is delivered on the main thread.
            // Adding it to the container ties its lifetime to the current view.
            disposable.add(apiService.order(body)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                                @Override
                                public void onSuccess(Response<JsonObject> response) {
                                    ArrayList<OrderBean> data = new ArrayList<>();

                                    if (response.isSuccessful()) {
                                        JsonObject jsonObject = response.body();
                                        // Expects a "data" array in the body; each element becomes
                                        // one OrderBean.
                                        JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();

                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            data.add(new OrderBean(jsonArray.get(i).getAsJsonObject()));
                                        }
                                    }

                                    if (data.size() > 0) {
                                        // Already fetched means this is a load-more page, so it is
                                        // appended. Otherwise, on the first load or after a
                                        // refresh, it replaces the cache.
                                        if (StadiaCache.pastOrdersFetched) {
                                            StadiaCache.pastOrders.addAll(data);
                                        } else {
                                            StadiaCache.pastOrders = data;
                                        }
                                        // A full page is 10 orders, so a shorter one is the last.
                                        // Example: 7 results set lastPage and no further scroll
                                        // requests follow.
                                        if (data.size() < 10) lastPage = true;
                                        StadiaCache.pastOrdersFetched = true;
                                        new DBPastOrdersSaveAsync(getActivity(), getContext(), data).execute("");
                                    } else {
                                        // An empty or unsuccessful response also ends paging. The
                                        // fetched flag is left unchanged, so on a first load
                                        // buildLayout then finds an empty cache and reads the
                                        // database.
                                        lastPage = true;
                                    }

                                    loadingMore = false;

                                    buildLayout();

                                    if (swipeLayout != null) swipeLayout.setRefreshing(false);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.e(TAG, String.valueOf(e.getMessage()));
                                    // Undoes the scroll listener's increment so the next scroll
                                    // retries the same page. On a first load or refresh,
                                    // loadingMore is false and page is left alone.
                                    if (loadingMore) page--;
                                    loadingMore = false;
                                    if (swipeLayout != null) swipeLayout.setRefreshing(false);
                                }
                            })
            );
        } catch (Exception e) {
            // Catches exceptions thrown while reading the database or building the request, before
            // any subscription exists.
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }
}
