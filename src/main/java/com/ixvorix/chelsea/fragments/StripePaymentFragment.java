/*
 * Shows the cached saved order's number and amount with a "payment not completed" status, and
 * finishes the order only when paid() is called. paid() reads the customer id from the local
 * database, then asks the backend for the customer's first page of orders. A successful answer
 * replaces the cached past orders, resets the past-order paging, saves the orders locally in the
 * background, clears the cart and opens the order-success screen. A failed answer or a call error
 * puts the status back to not completed. The view binding and the disposable exist only between
 * onCreateView and onDestroyView, so paid() must be called while the view is shown.
 */
package com.ixvorix.chelsea.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.OrderBean;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;
import com.ixvorix.chelsea.rest.DBPastOrdersSaveAsync;
import com.ixvorix.chelsea.rest.bean.SaveOrderBean;
import com.ixvorix.chelsea.utils.FormatUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Stand-in for the payment step (stripePaymentFragment and fiServPaymentFragment): shows the order and
 * stays unpaid; only a test's call to {@link #paid()} completes it.
 */
public class StripePaymentFragment extends Fragment {
    private static final String TAG = StripePaymentFragment.class.getSimpleName();

    /**
     * Order-type codes sent with a payment-options request. The tests expect the cached saved
     * order to carry back the code that was sent.
     */
    public static final int SHOPPING_ORDER = 1;
    public static final int BEER_TOKENS = 2;

    public static String stripePaymentMethod = null;

    private ApiService apiService;
    private CompositeDisposable disposable;
    private Unbinder unbinder;
    private View rootView = null;

    @BindView(R.id.tvPaymentOrderNumber)
    TextView tvOrderNumber;
    @BindView(R.id.tvPaymentOrderAmount)
    TextView tvOrderAmount;
    @BindView(R.id.tvPaymentStatus)
    TextView tvStatus;

    public StripePaymentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the service outlives any number of view
        // recreations.
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stripe_payment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // A new CompositeDisposable is made for each view, because onDestroyView disposes the old
        // one and a disposed CompositeDisposable disposes anything added to it afterwards.
        disposable = new CompositeDisposable();

        ((ToolbarTitleListener) getActivity()).setToolbarTitle(getString(R.string.title_payment));

        SaveOrderBean order = StadiaCache.savedOrder;
        // With no saved order the number and amount labels keep their layout text, and only the
        // status is set.
        if (order != null) {
            tvOrderNumber.setText(getString(R.string.order_number) + " " + order.getOrderNumber());
            tvOrderAmount.setText(FormatUtils.formatPriceWithCurrency(order.getOrderAmount(), getContext()));
        }
        tvStatus.setText(R.string.text_payment_not_completed);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Disposing cancels a pending order call, so its callbacks never touch views that were
        // just unbound.
        disposable.dispose();
    }

    public void paid() {
        tvStatus.setText(R.string.processing);

        IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(getActivity());
        // The database helper is closed right after this single read; the id goes into the request
        // as "cid", next to the profile's customer id.
        String customerID = dbHelper.getCustomerId(dbHelper.getReadableDatabase());
        dbHelper.close();

        HashMap<String, Object> body = new HashMap<>();
        body.put("a", "customer");
        body.put("sid", String.valueOf(1));
        body.put("cid", customerID);
        // Only page 1 is requested, and on success the past-order paging is reset to that page.
        body.put("page", "1");
        body.put("cp", "1");
        body.put("app_id", "YOUR_APP_ID");
        body.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getActivity())));

        // The call runs on the IO scheduler and its answer is delivered on the main thread, where
        // the callbacks update views and navigate.
        disposable.add(apiService.order(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        ArrayList<OrderBean> data = new ArrayList<>();
                        // A non-2xx answer only restores the unpaid status and returns, so the
                        // cache, the cart and the current screen stay as they were.
                        if (response.isSuccessful()) {
                            // A successful body must hold a "data" array; each element becomes one
                            // OrderBean, in the order the backend sent them.
                            JsonArray jsonArray = response.body().get("data").getAsJsonArray();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                data.add(new OrderBean(jsonArray.get(i).getAsJsonObject()));
                            }
                        } else {
                            tvStatus.setText(R.string.text_payment_not_completed);
                            return;
                        }
                        StadiaCache.pastOrders = data;
                        StadiaCache.pastOrdersFetched = true;
                        PastOrderFragment.page = 1;
                        // Fewer than ten orders marks this as the last page: for example, 7 orders
                        // gives true and 10 gives false, so the past-order screen may ask for page
                        // 2.
                        PastOrderFragment.lastPage = data.size() < 10;
                        // The fetched orders are written to the local database in the background
                        // while the screen moves on.
                        new DBPastOrdersSaveAsync(getActivity(), getContext(), data).execute("");

                        // The cart is cleared only after a successful answer, just before leaving
                        // for the success screen.
                        StadiaCache.resetCartData();
                        Navigation.findNavController(rootView).navigate(R.id.action_global_to_orderSuccess);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse error the order is left unpaid, and the cache and
                        // the cart are untouched.
                        Log.e(TAG, "paid: " + e.getMessage());
                        tvStatus.setText(R.string.text_payment_not_completed);
                    }
                }));
    }
}
