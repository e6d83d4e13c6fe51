/*
 * Collects the last details of a saved order before payment. When the venue delivers, it shows a
 * phone field and, if no seat is stored, a seat field; otherwise it hides the phone and may offer
 * a list of pre-kick-off pickup times. Pay runs validateFields, then getMatchStatus refreshes home
 * data, processOrder checks sales are open, updateOrder sends the details, and goToPayment either
 * navigates on or calls getFiServLink first. State is shared through static StadiaCache fields,
 * and every request is held in one CompositeDisposable that is disposed with the view.
 */
package com.ixvorix.chelsea.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.adapter.PreKOPickupTimesAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.ScheduleData;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.interfaces.RecyclerViewClickListener;
import com.ixvorix.chelsea.rest.bean.homescreen.HomeDataBean;
import com.ixvorix.chelsea.rest.bean.homescreen.SalesDataBean;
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

/**
 * Fragment collecting additional order info (phone, note, seat number, pickup time) before payment.
 */

public class OrderAditionalInfoFragment extends Fragment implements RecyclerViewClickListener {

    private static final String TAG = "OrderAditionalInfoFragment";
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, so the bound view
     * fields are only usable between those two calls.
     */
    private Unbinder unbinder;
    /**
     * validateFields checks the phone only while this card is visible, so its visibility also
     * decides whether a phone number is required.
     */
    @BindView(R.id.cvPhone)
    CardView cvPhone;
    @BindView(R.id.phoneWrapper)
    TextInputLayout phoneWrapper;
    @BindView(R.id.etPhone)
    TextInputEditText etPhone;

    @BindView(R.id.cvNote)
    CardView cvNote;
    @BindView(R.id.noteWrapper)
    TextInputLayout noteWrapper;
    @BindView(R.id.etNote)
    TextInputEditText etNote;

    /**
     * Shown only for delivery orders with no seat number stored in preferences; while visible,
     * validateFields requires a seat number.
     */
    @BindView(R.id.cvSeatNumber)
    CardView cvSeatNumber;
    @BindView(R.id.seatNumberWrapper)
    TextInputLayout seatNumberWrapper;
    @BindView(R.id.etSeatNumber)
    TextInputEditText etSeatNumber;

    @BindView(R.id.btnPay)
    Button btnPay;
    @BindView(R.id.btnCancelOrder)
    Button btnCancel;

    /**
     * Hidden when the pickup-time request fails.
     */
    @BindView(R.id.tvPreKoPickupTimeTitle)
    TextView tvPreKoPickupTimeTitle;
    @BindView(R.id.cvPreKoPickupTime)
    CardView cvPreKoPickupTime;
    @BindView(R.id.rvPreKoPickupTime)
    RecyclerView rvPreKoPickupTime;
    @BindView(R.id.pbPreKOPickupTime)
    ProgressBar pbPreKOPickupTime;

    /**
     * Kept so dialog buttons and network callbacks can find the NavController after onCreateView
     * has returned.
     */
    private View rootView = null;

    /**
     * Built once by setupAlertCancel and reused on every cancel click.
     */
    private AlertDialog alertCancel = null;
    /**
     * Built and shown only on the first call to showAlertClosedOrders; once it exists, later calls
     * show nothing.
     */
    private AlertDialog alertClosedOrders = null;

    //Network vars
    private ApiService apiService;
    /**
     * Created anew for each view and disposed in onDestroyView, so results that arrive after the
     * view is gone are dropped.
     */
    private CompositeDisposable disposable;

    //Fragment arguments and profile state
    private Bundle args ;
    /**
     * True only when the local database returned a profile; processOrder updates the order only in
     * that case.
     */
    boolean hasProfile = false;

    /**
     * Progress dialog for updateOrder; while it is showing, it also keeps a second update from
     * starting.
     */
    private ProgressDialog dialog = null;

    PreKOPickupTimesAdapter preKoPickupTimesAdapter = null;
    /**
     * Index into StadiaCache.preKOPickupTimes. It starts at 0, so if the user never taps a row,
     * the first time in the list is sent.
     */
    private int selctedPreKOPickupTime = 0;

    /**
     * Read from the "awayFan" argument and passed to the destination opened by getFiServLink.
     */
    private boolean isAwayFan = false;

    public OrderAditionalInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than per view, so the same service object is reused if the view
        // is recreated.
        apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_order_aditional_info, container, false);
        // Binding must come before any use of the @BindView fields below, since they are null
        // until then.
        unbinder = ButterKnife.bind(this, rootView);

        disposable = new CompositeDisposable();

        args = getArguments();
        // Stays false when there are no arguments or the key is absent.
        if(args != null && args.containsKey("awayFan")) {
            isAwayFan = args.getBoolean("awayFan");
        }

        //Get User Profile
        IxvoRixDatabaseHelper ixvoRixDatabaseHelper = new IxvoRixDatabaseHelper(getContext());
        // The helper is closed right after one read; only the phone number and whether a profile
        // exists are kept.
        ProfileBean profileBean = ixvoRixDatabaseHelper.getProfile(ixvoRixDatabaseHelper.getReadableDatabase());
        ixvoRixDatabaseHelper.close();
        if(profileBean != null){
            hasProfile = true;
            if(profileBean.getPhoneNumber() != null)
                etPhone.setText(profileBean.getPhoneNumber());
        }

        //Shared Pref Get Seat number
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A match seat number takes priority over a season one, and -1 or 0 both mean none; for
        // example, match 0 and season 112 give 112.
        int matchSeatNumber = sharedPreferences.getInt("matchSeatNumber", -1);
        int seasonSeatNumber = sharedPreferences.getInt("seasonSeatNumber", -1);
        int userSeatNumber = -1;
        if(matchSeatNumber > 0)
            userSeatNumber = matchSeatNumber;
        else if(seasonSeatNumber > 0)
            userSeatNumber = seasonSeatNumber;

        //Display fields depending on delivery or not
        if(StadiaCache.hasDelivery){
            // A stored seat is copied into StadiaCache.userSeatNumber as text and the field is
            // hidden, so updateOrder sends it without asking the user.
            if(userSeatNumber > 0){
                StadiaCache.userSeatNumber = "" + userSeatNumber;
                cvSeatNumber.setVisibility(View.GONE);
            }else{
                cvSeatNumber.setVisibility(View.VISIBLE);
            }
            cvPhone.setVisibility(View.VISIBLE);
        }else{
            // Clears a cached prior-to-KO flag once the delivery type is no longer that value, so
            // an old choice does not carry over to another kind of order.
            if (!"Prior to KO Collection".equals(StadiaCache.deliveryType)) StadiaCache.priorToKOCollectionOrder = false;
            // Times already in the cache are shown at once; otherwise, for a prior-to-KO
            // collection, the flag is set, the chosen mark is cleared and the times are fetched.
            if (StadiaCache.priorToKOCollectionOrder  && StadiaCache.preKOPickupTimes != null && StadiaCache.preKOPickupTimes.size() > 0) {
                initPreKoPickupTimesRecyclerView();
            } else if (StadiaCache.deliveryType != null && StadiaCache.deliveryType.equals("Prior to KO Collection")) {
                StadiaCache.priorToKOCollectionOrder = true;
                StadiaCache.preKOPickupTimeChoosen = false;
                getPreKOPickupTimes();
            }
            // Collection orders hide the phone card, so validateFields skips the phone check for
            // them.
            cvPhone.setVisibility(View.GONE);
        }

        // listener for  save order button
        if(btnPay != null){
            // Fields are validated before any network call; the order is updated only after the
            // match status request returns.
            btnPay.setOnClickListener(view -> {
                if (validateFields())
                    getMatchStatus(); //Process Order is internal
            });
        }

        // listener for cancel order button
        if(btnCancel!=null){
            btnCancel.setOnClickListener(view -> {
                // By the time a click can arrive, setupAlertCancel at the end of onCreateView has
                // already built the dialog.
                if(!alertCancel.isShowing()){
                    alertCancel.show();
                }
            });
        }

        // call to setup alert cancel
        setupAlertCancel();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events are received only while the fragment is resumed; onPause undoes this
        // registration.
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
        // The unbind and dispose calls share one try, so an exception from unbind is logged and
        // dispose is then not reached.
        try{
            unbinder.unbind();
            disposable.dispose();
        }catch (Exception e){
            Log.e(TAG,String.valueOf(e.getLocalizedMessage()));
        }
    }

    /**
     * Shows the pickup card and builds a new adapter over the cached times, marking the current
     * selection.
     */
    private void initPreKoPickupTimesRecyclerView() {
        cvPreKoPickupTime.setVisibility(View.VISIBLE);
        rvPreKoPickupTime.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvPreKoPickupTime.setLayoutManager(layoutManager);

        // This fragment is passed as the click listener, so row taps come back through
        // recyclerViewListClicked.
        preKoPickupTimesAdapter = new PreKOPickupTimesAdapter(this, StadiaCache.preKOPickupTimes, selctedPreKOPickupTime);
        rvPreKoPickupTime.setAdapter(preKoPickupTimesAdapter);
    }


    /**
     * @name setupAlertCancel
     * */
    private void setupAlertCancel(){
        // Built once; setCancelable(false) means the user must answer Yes or No.
        if(alertCancel == null){
            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());

            alertCancel = materialAlertDialogBuilder.create();
            alertCancel.setCancelable(false);

            alertCancel.setTitle(getString(R.string.confirm));
            alertCancel.setMessage(getString(R.string.cancel_order_error));

            alertCancel.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (dialogInterface, i) -> {

                alertCancel.dismiss();
            });

            // Yes clears the cart in StadiaCache before going home, so the abandoned order is not
            // shown again.
            alertCancel.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), (dialogInterface, i) -> {
                alertCancel.dismiss();
                StadiaCache.resetCartData();
                NavController controller = Navigation.findNavController(rootView);
                controller.navigate(R.id.action_global_to_homeFragment);
            });
        }
    }



    /**
     * @name showAlertClosedOrders
     * @description Display when order can not be placed
     * */
    private void showAlertClosedOrders(SalesDataBean salesData){
        if(alertClosedOrders == null){
            MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());

            alertClosedOrders = materialAlertDialogBuilder.create();
            alertClosedOrders.setCancelable(false);

            alertClosedOrders.setTitle(getString(R.string.fb_closed));
            // The message text is the server's note from the sales data that reported ordering as
            // closed.
            alertClosedOrders.setMessage( salesData.getNote());



            // OK clears the cart and goes home, since the order cannot be placed.
            alertClosedOrders.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, i) -> {
                alertClosedOrders.dismiss();
                StadiaCache.resetCartData();
                NavController controller = Navigation.findNavController(rootView);
                controller.navigate(R.id.action_global_to_homeFragment);
            });

            alertClosedOrders.show();
        }
    }




    /**
     * @name validateFields
     * @description Validate If Fields are valid
     * */
    boolean validateFields(){

        //Validate Phone
        boolean validate  = true; //Local flag
        // An empty phone gets the empty error before the format check runs; a valid number clears
        // any earlier error on the wrapper.
        if(cvPhone.getVisibility() == View.VISIBLE){
            if(isEmpty(etPhone)){
                validate = false;
                etPhone.requestFocus();
                phoneWrapper.setError(getString(R.string.phone_error));
            }else if(!isValidPhoneNumber(etPhone)){
                validate = false;
                etPhone.requestFocus();
                phoneWrapper.setError(getString(R.string.phone_invalid_error));
            }else{
                phoneWrapper.setError(null);
            }
        }

        // The seat check runs after the phone check, so when both fail, focus ends on the seat
        // field.
        if(cvSeatNumber.getVisibility() == View.VISIBLE){
            if(isEmpty(etSeatNumber)){
                validate = false;
                etSeatNumber.requestFocus();
                seatNumberWrapper.setError(getString(R.string.seat_number_error));
                return validate;
            }else{
                seatNumberWrapper.setError(null);
            }
        }

        return  validate;
    }


    boolean isEmpty(TextInputEditText textInputEditText) {
        // The text is converted to a String first, so an empty field gives true.
        return TextUtils.isEmpty(textInputEditText.getText().toString());
    }

    //Validate Phone
    public boolean isValidPhoneNumber(TextInputEditText textInputEditText) {
        String target = textInputEditText.getText().toString();
        // matches() requires the whole text to fit the platform phone pattern, not just part of
        // it.
        return Patterns.PHONE.matcher(target).matches();
    }


    //Process Order
    private void processOrder(){
        // Reads the sales data that getMatchStatus has just refreshed; if no new data was parsed,
        // the previous cached value is used.
        if(StadiaCache.homeData.getSalesData().getOpen()){
            if(hasProfile){
                saveSeatNumber();
                updateOrder();
            }

        }else{
            showAlertClosedOrders(StadiaCache.homeData.getSalesData());
        }
    }

    //Save Seat Number in cache
    private void saveSeatNumber(){
        // Copies the typed seat number into the cache, where updateOrder reads it for delivery
        // orders; it must run before updateOrder.
        if(seatNumberWrapper.getVisibility() == View.VISIBLE && etSeatNumber.getText().length() > 0){
            StadiaCache.userSeatNumber = etSeatNumber.getText().toString();
        }
    }

    //Wrapper to go Payment
    private void goToPayment(){
        // The isHasStripe() flag is checked first; if neither payment flag is set, the fragment
        // stays where it is.
        if(StadiaCache.savedOrder.isHasStripe()){
            // go to STripe Payment fragment
            NavController controller = Navigation.findNavController(rootView);
            controller.navigate(R.id.action_orderAditionalInfoFragment_to_stripePaymentFragment, args);
        }else if(StadiaCache.savedOrder.isHasFiserv()){
            // Go to the FiServ Payment fragment
            getFiServLink(StadiaCache.savedOrder.getOrderId());
        }
    }

    /**
     * @name getMatchStatus
     * @description This method make a network call to get next match status
     **/
    private void getMatchStatus() {
        try {
            HashMap<String, Object> hashMap = new HashMap<>();
            // Reuses the home screen request to learn whether sales are open before the order is
            // updated.
            hashMap.put("a", "home_screen");
            hashMap.put("app_id", StadiaSettings.APP_ID);
            hashMap.put("customer_id", "" + ProfileUtils.getCustomerId(getContext()));

            disposable.add(apiService.fnb(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> jsonObjectResponse) {
                            if (jsonObjectResponse.isSuccessful()) {

                                HomeDataBean homeDataBean = new Gson().fromJson(jsonObjectResponse.body(), HomeDataBean.class);

                                // The cache is updated only when the new data differs from the
                                // cached data; equal data leaves nextMatch and browseMenu as they
                                // are.
                                if (!homeDataBean.equals(StadiaCache.homeData)) {
                                    /**
                                     * @description Update the stadia holding home screen data
                                     * */
                                    StadiaCache.homeData = homeDataBean;

                                    // The first entry of match_data becomes the next match; an
                                    // empty array clears it and turns on browse mode.
                                    JsonArray matchArray = jsonObjectResponse.body().get("match_data").getAsJsonArray();
                                    if (matchArray.size() > 0) {
                                        StadiaCache.nextMatch = new ScheduleData(matchArray.get(0).getAsJsonObject());
                                        StadiaCache.browseMenu = false;
                                    } else {
                                        StadiaCache.nextMatch = null;
                                        StadiaCache.browseMenu = true;
                                    }
                                }
                            } else {
                                Log.e(TAG, jsonObjectResponse.errorBody().toString());
                            }

                            // Runs after any response, including an unsuccessful one, so the order
                            // flow goes on with whatever home data is cached.
                            processOrder(); //Update Order & Go To Payment
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On a network error processOrder is not called, so the Pay tap has no
                            // further effect.
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }


    /**
     * @name updateOrder
     * @description method make a network call to update the order
     * with the customer info.
     */
    private void updateOrder(){
        // Leaves the method while the progress dialog is showing, so repeated Pay taps do not send
        // a second update.
        if(dialog != null && dialog.isShowing()) return; // an update is already running

        try{
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("a", "update_order");
            hashMap.put("app_id", StadiaSettings.APP_ID);
            hashMap.put("order_id", StadiaCache.savedOrder.getOrderId());
            hashMap.put("order_note", etNote.getText().toString());
            hashMap.put("customer_id", "" + ProfileUtils.getCustomerId(getContext()));

            // Sent for every order, even when the phone card was hidden and not validated.
            hashMap.put("phone", etPhone.getText().toString());

            // Delivery orders send the seat number; collection orders send the selected pickup
            // time only when prior-to-KO times exist.
            if(StadiaCache.hasDelivery){
                hashMap.put("seat_number", StadiaCache.userSeatNumber);
            } else {
                if (StadiaCache.priorToKOCollectionOrder && StadiaCache.preKOPickupTimes != null
                        && StadiaCache.preKOPickupTimes.size() > 0) {
                    // Uses the selected index, for example position 2 sends the third cached time,
                    // and marks in the cache that a time was chosen.
                    hashMap.put("pickup_time", StadiaCache.preKOPickupTimes.get(selctedPreKOPickupTime));
                    StadiaCache.preKOPickupTimeChoosen = true;
                }
            }

            // The dialog is shown before subscribing and dismissed in both callbacks, so the guard
            // above is released either way.
            showDialog(true);
            disposable.add(apiService.order(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> jsonObjectResponse) {
                            dismissDialog();
                            if(jsonObjectResponse.isSuccessful()){

                                /**
                                 * @description If Server reports success then go to payment.
                                 * */
                                String checkValue =jsonObjectResponse.body().get("success").getAsString();
                                // Only a success value of "true", in any letter case, moves on to
                                // payment; any other value stays on this screen.
                                if(checkValue != null && checkValue.trim().length() > 0){
                                    if("true".equalsIgnoreCase(checkValue)){
                                        goToPayment();
                                    }
                                }

                            }else {
                                Log.e(TAG,jsonObjectResponse.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        }catch (Exception e){
            Log.e(TAG, String.valueOf(e.getMessage()) );
        }
    }

    /**
     * @name getFiServLink
     * @description This method get the fi serv link for the payment
     */
    private void getFiServLink(int orderId){

        try{
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("a", "gateway_webview");
            hashMap.put("app_id", StadiaSettings.APP_ID);
            hashMap.put("customer_id", "" + ProfileUtils.getCustomerId(getContext()));
            // The order id comes from the saved order and asks for the payment web view address.
            hashMap.put("order_id", orderId);

            disposable.add(apiService.order(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                @Override
                public void onSuccess(Response<JsonObject> jsonObjectResponse) {

                    if(jsonObjectResponse.isSuccessful()){
                        // Navigates only when the response has a url; a successful response
                        // without one stays on this screen.
                        if(jsonObjectResponse.body().has("url")){

                            // pass the url to the fragment
                            String fiServUrl = jsonObjectResponse.body().get("url").getAsString();
                            Bundle bundle = new Bundle();
                            bundle.putString("fiserv_url", fiServUrl);
                            bundle.putBoolean("awayFan", isAwayFan);

                            NavController navController = Navigation.findNavController(rootView);
                            navController.navigate(R.id.action_orderAditionalInfoFragment_to_fiServPaymentFragment, bundle);
                        }
                    } else {
                        Log.i(TAG,jsonObjectResponse.errorBody().toString());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG,String.valueOf(e.getMessage()));
                }
            }));
        }catch (Exception e){
            Log.e(TAG, String.valueOf(e.getMessage()) );
        }
    }

    private void getPreKOPickupTimes() {

        try{
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("a", "pre_ko_pickup_times");
            hashMap.put("app_id", StadiaSettings.APP_ID);

            // The card is hidden and the progress bar shown until the response comes back.
            cvPreKoPickupTime.setVisibility(View.GONE);
            pbPreKOPickupTime.setVisibility(View.VISIBLE);
            disposable.add(apiService.order(hashMap)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> jsonObjectResponse) {
                            pbPreKOPickupTime.setVisibility(View.GONE);
                            // Starts empty, so a reply whose success is not "true" or that has no
                            // option array still stores and shows an empty list.
                            ArrayList<String> preKoPickupTimes = new ArrayList<>();
                            if(jsonObjectResponse.isSuccessful()){
                                String checkValue =jsonObjectResponse.body().get("success").getAsString();
                                if(checkValue != null && checkValue.trim().length() > 0) {
                                    if ("true".equalsIgnoreCase(checkValue)) {
                                        if (jsonObjectResponse.body().has("option")) {
                                            JsonArray preKoPickupTimesJsonArray = jsonObjectResponse.body().get("option").getAsJsonArray();
                                            for (JsonElement preKoPickupTimesElement : preKoPickupTimesJsonArray) {
                                                preKoPickupTimes.add(preKoPickupTimesElement.getAsString());
                                            }
                                        }
                                    }
                                }
                                // Stored in the cache so a recreated view can show the times in
                                // onCreateView without fetching them again.
                                StadiaCache.preKOPickupTimes = preKoPickupTimes;
                                initPreKoPickupTimesRecyclerView();
                            }else {
                                Log.i(TAG,jsonObjectResponse.errorBody().toString());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure only the title is hidden; the progress bar keeps its
                            // visibility.
                            tvPreKoPickupTimeTitle.setVisibility(View.GONE);
                            Log.e(TAG, String.valueOf(e.getMessage()));
                        }
                    }));
        }catch (Exception e){
            Log.e(TAG, String.valueOf(e.getMessage()) );
        }
    }

    /**
     * @name showDialog
     * @description Display progress dialog
     * */
    private void showDialog(boolean keepShow){
        // With false nothing is created or shown, and dialog keeps its earlier value.
        if(keepShow){
            dialog = new ProgressDialog(requireActivity());
            dialog.setMessage(requireActivity().getString(R.string.processing));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * @name dismissDialog
     * @description Dismiss progress dialog
     * */
    private void dismissDialog(){
        // Safe to call whether or not a dialog was ever created.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * @name recyclerViewListClicked
     * @description click actions from adapter callback
     */
    @Override
    public void recyclerViewListClicked(View v, int position, String tag) {
        // Only taps from the pickup-time adapter are handled; the adapter is rebuilt with the new
        // index and swapped in without recycling the current views.
        if(tag.equalsIgnoreCase("PreKOPickupTimesAdapter")) {
            selctedPreKOPickupTime = position;
            preKoPickupTimesAdapter = new PreKOPickupTimesAdapter(
                    this, StadiaCache.preKOPickupTimes, selctedPreKOPickupTime);
            rvPreKoPickupTime.swapAdapter(preKoPickupTimesAdapter, false);
        }
    }
}
