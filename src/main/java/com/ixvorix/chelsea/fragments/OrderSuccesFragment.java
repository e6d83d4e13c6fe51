/*
 * Shows the confirmation screen for the latest order, taking the first entry of
 * StadiaCache.pastOrders, related cached values (reward points, delivery type, section, seat) and
 * the customer email from the local database. The receipt button opens a dialog built once in
 * onCreateView. Its Send button starts a RestSendOrderControllerAsync request with the order id
 * and the typed email. OrderReceipt events reach onReceiptSent through the Otto bus only while the
 * fragment is resumed, because it registers in onResume and unregisters in onPause. When no order
 * was loaded, orderId stays 0 and onResume sends the user home.
 */
package com.ixvorix.chelsea.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.OrderBean;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.OrderReceipt;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.rest.RestSendOrderControllerAsync;
import com.ixvorix.chelsea.utils.FormatUtils;
import com.ixvorix.chelsea.utils.PaymentUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import io.reactivex.disposables.CompositeDisposable;

public class OrderSuccesFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = OrderSuccesFragment.class.getSimpleName();

    /*
    Fragment variables & constants
     */
    private CompositeDisposable disposable;
    /**
     * Created once in the constructor and handed to every receipt request made from the dialog.
     */
    private final ApiService apiService;
    /**
     * Zero means no order was loaded; the receipt button, the dialog's Send button and onResume
     * all test for a positive value.
     */
    private int orderId = 0;
    private String email ="";
    /**
     * Built only while null, so a recreated view reuses the same dialog together with whatever
     * email was typed into it.
     */
    private AlertDialog alertSendOrder = null;
    public EditText etEmail = null;

    /*
    XML elements
     */
    private View rootView = null;

    /**
     * Anchor view for the Snackbar messages in onReceiptSent.
     */
    @BindView(R.id.llOrderSuccess) LinearLayout llOrderSuccess;

    @BindView(R.id.btnMainMenu)
    Button btnBack;

    @BindView(R.id.tvOrderRef)
    TextView tvOrderNumber;
    @BindView(R.id.tvOrderAmount)
    TextView tvOrderTotal;
    @BindView(R.id.tvOS5)
    TextView tvOS5;
    @BindView(R.id.tvOrderDelivery)
    TextView tvOrderDelivery;
    @BindView(R.id.tvOrderInstructions)
    TextView tvOrderIns;

    @BindView(R.id.btnSendReceipt)
    Button btnSendReceipt;
    @BindView(R.id.ivOrderLogo)
    ImageView ivOrderLogo;
    @BindView(R.id.tvOrderSeat)
    TextView tvOrderSeat;
    @BindView(R.id.tvOrderSeatNumber)
    TextView tvOrderSeatNumber;

    private Unbinder unbinder;

    public OrderSuccesFragment(){
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_succes, container, false);
        // The returned Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this,rootView);

        // A fresh container is made for each view and passed to every receipt request started from
        // this view.
        disposable = new CompositeDisposable();

        if(btnBack != null) {
            btnBack.setOnClickListener(v -> goBack());
        }

        // The helper is closed right after the read, and a null customer leaves the email empty,
        // which then prefills the dialog.
        IxvoRixDatabaseHelper dbHelper = new IxvoRixDatabaseHelper(getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ProfileBean customer = dbHelper.getCustomerEmailAndName(db);
        dbHelper.close();
        if(customer != null){
            email = customer.getEmail();
        }else{
            email = "";
        }

        // Only the first cached order is shown; an empty list leaves orderId at 0 and the views as
        // inflated.
        if(StadiaCache.pastOrders.size() > 0) {
            OrderBean order = StadiaCache.pastOrders.get(0);

            orderId = order.getOrderId();

            if(tvOrderNumber != null) {
                tvOrderNumber.setText(order.getOrderNumber());
            }
            if(tvOrderTotal != null){
                // A positive cached points value means the order was paid with reward points, so
                // points replace the price; otherwise total and service fee are added, e.g. 12.50
                // + 1.00 is formatted as 13.50 with the currency.
                if (StadiaCache.restDataPayOrderRewardsPoints > 0) {
                    tvOrderTotal.setText(String.valueOf(StadiaCache.restDataPayOrderRewardsPoints) + " " + getString(R.string.rewards_pts));
                } else {
                    tvOrderTotal.setText(FormatUtils.formatPriceWithCurrency(order.getOrderTotal() + order.getServiceFee(), getActivity()));
                }
            }

            if(tvOS5 != null){
                String succesMsg = "";
                if(order.isDelivery()){
                    succesMsg = getString(R.string.os51);
                }else {
                    succesMsg = getString(R.string.os52);
                }
                tvOS5.setText(succesMsg);
            }

            if (tvOrderDelivery != null) {
                tvOrderDelivery.setText(StadiaCache.deliveryType);
            }

            // Resolved from the cached section id and used in both the delivery and pickup
            // instructions.
            String strSection = PaymentUtils.getSectionName(StadiaCache.userSectionId);

            if (tvOrderIns != null) {
                if(order.isDelivery()){
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(getString(R.string.ins_delivery));
                    ssb.append(" ");
                    ssb.append(strSection);

                    tvOrderIns.setText(ssb, TextView.BufferType.SPANNABLE);

                    // The seat label is only made visible for delivery orders, and the seat number
                    // only when a non-empty seat is cached.
                    tvOrderSeat.setVisibility(View.VISIBLE);

                    if(StadiaCache.userSeatNumber != null && !("").equals(StadiaCache.userSeatNumber)){
                        String strSeatPlaceholder = getString(R.string.seat_number) + ": "+StadiaCache.userSeatNumber;
                        tvOrderSeatNumber.setText(strSeatPlaceholder);
                        tvOrderSeatNumber.setVisibility(View.VISIBLE);
                    }
                }else{
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(getString(R.string.ins_pickup1));
                    ssb.append(" ");
                    ssb.append(order.getVenueName());
                    ssb.append(" ");
                    // Pickup text reads ins_pickup1, venue name, ins_pickup2 and section, each
                    // joined by a single space.
                    ssb.append(getString(R.string.ins_pickup2)).append(" ").append(strSection);

                    tvOrderIns.setText(ssb, TextView.BufferType.SPANNABLE);
                }
            }



            if(ivOrderLogo != null){
                String strVenueLogo = StadiaCache.getVenueLogoById(order.getVenueId());
                if(strVenueLogo != null && !"".equals(strVenueLogo)) {
                    if(strVenueLogo.contains("http://")) {
                        strVenueLogo = strVenueLogo.replace("http://", "https://");
                    }
                    Picasso.get().load(strVenueLogo).into(ivOrderLogo);
                }
            }
        }

        if(btnSendReceipt != null){
            btnSendReceipt.setOnClickListener(v -> {
                // Taps do nothing without a loaded order, and the dialog is not shown a second
                // time while it is already open.
                if(orderId > 0){
                    if(alertSendOrder != null && !alertSendOrder.isShowing()) {
                        alertSendOrder.show();
                    }
                }
            });
        }

        if(alertSendOrder == null){
            // Not cancelable, so only the Cancel and Send buttons close it and both hide the
            // keyboard first.
            alertSendOrder = new MaterialAlertDialogBuilder(requireContext()).create();
            alertSendOrder.setCancelable(false);

            alertSendOrder.setTitle(getString(R.string.order_receipt));

            View vwDialog = getLayoutInflater().inflate(R.layout.send_order, null);

            etEmail = vwDialog.findViewById(R.id.etSendOrderEmail);
            if(etEmail != null){
                // Prefills the address read from the database; the user can change it before
                // sending.
                etEmail.setText(email);
            }
            alertSendOrder.setView(vwDialog);

            alertSendOrder.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel),
                    (dialog, which) -> {
                        hideKeyboard();
                        alertSendOrder.dismiss();
                    });
            alertSendOrder.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.send),
                    (dialog, which) -> {
                        // The request goes out only for a positive order id, with whatever email
                        // text is present, even empty; the dialog is dismissed either way.
                        if(orderId > 0){
                            hideKeyboard();
                            String extraEmail = "";
                            if(etEmail != null){
                                extraEmail = etEmail.getText().toString();
                            }
                            RestSendOrderControllerAsync restSendOrder = new RestSendOrderControllerAsync(getActivity(), getContext(), apiService, disposable,
                                    true, orderId, extraEmail);
                            // The outcome is handled in onReceiptSent when an OrderReceipt event
                            // arrives on the bus.
                            restSendOrder.execute();
                        }
                        alertSendOrder.dismiss();
                        });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no loaded order the screen has nothing to show, so it leaves for home; bus
        // registration below still runs and is undone in onPause.
        if(orderId <= 0){
            NavController nav = Navigation.findNavController(rootView);
            nav.navigate(R.id.action_orderSuccess_to_homeFragment);


        }

        // Paired with the unregister in onPause so events are only received while resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView, since the view is gone but the
        // fragment may live on.
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the points paid are shown again when the screen is only recreated (e.g. rotated)
        if (!requireActivity().isChangingConfigurations()) {
            StadiaCache.restDataPayOrderRewardsPoints = 0;
        }
    }

    private void goBack(){
        NavController nav = Navigation.findNavController(rootView);
        nav.navigate(R.id.action_orderSuccess_to_homeFragment);
    }

    private void hideKeyboard() {
        // Needs the focused view's window token; with nothing focused there is no keyboard to
        // close.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = requireActivity().getCurrentFocus();
        if (view == null) {
            return;
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /*********************************************************************************************
     *
     * OTTO BUS events
     *
     **********************************************************************************************/
    @Subscribe
    public void onReceiptSent(OrderReceipt orderReceipt){
        // A sent receipt shows a success message; a Toast is used if Snackbar.make throws, for
        // example when no suitable parent is found for the anchor.
        if(orderReceipt.isSent()){
            try {
                Snackbar.make(llOrderSuccess, R.string.send_order_succes, Snackbar.LENGTH_SHORT).show();
            }catch(Exception e) {
                Toast.makeText(getActivity(), R.string.send_order_succes, Toast.LENGTH_SHORT).show();
            }
        }else{
            // On failure the generic error is shown, with a second line added when the email was
            // reported as invalid.
            String strMsg = getString(R.string.send_order_error);
            if(!orderReceipt.isValidEmail()){
                strMsg = strMsg + "\n" + getString(R.string.send_order_email_error);
            }
            try {
                Snackbar.make(llOrderSuccess, strMsg, Snackbar.LENGTH_SHORT).show();
            }catch(Exception e){
                Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
