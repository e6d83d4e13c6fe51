/*
 * Shows the shopping cart held in StadiaCache as a list of rows and sends it to the server as a
 * new order. buildLayout and saveOrder walk the same cache maps (cartItems, productPricelist,
 * productInfo, comboItemProducts, crossSaleItemProducts, crossSaleItemProductsQty) with the same
 * splitting rules: the first produces CartItem rows for the ListView, the second a JSON product
 * array for the order request. The pay button reads the local profile first. With no profile it
 * prompts for registration, and an alcohol order from an unconfirmed profile under 18 asks for
 * confirmation; otherwise it calls saveOrder. onSaveOrder reacts to SaveOrderData events posted on
 * the bus, while the fragment is registered between onResume and onPause, by moving on to the next
 * screen or showing an error dialog.
 */
package com.ixvorix.chelsea.fragments;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.WelcomeActivity;
import com.ixvorix.chelsea.adapter.CartItemsAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.CartItem;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.SaveOrderData;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.rest.RestDataNewOrderAsync;
import com.ixvorix.chelsea.rest.RestDataUpdateUserConfAsync;
import com.ixvorix.chelsea.rest.bean.Product;
import com.ixvorix.chelsea.rest.bean.Venue;
import com.ixvorix.chelsea.utils.FormatUtils;
import com.ixvorix.chelsea.utils.PaymentUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class CartFragment extends Fragment {
    private static final String TAG = "CartFragment";
    private ApiService apiService;
    private Unbinder unbinder;
    private Bundle args;
    /**
     * Reset to false and then set by each buildLayout run when any listed product is flagged as
     * alcohol, and read by the pay handler. It is therefore only current after the list has been
     * built; with an empty cart it keeps its previous value.
     */
    boolean hasAlcohol = false;
    /**
     * Kept so that the dialog callbacks and onSaveOrder can find the NavController after
     * onCreateView has returned.
     */
    private View rootView = null;

    /**
     * The four dialogs are created once, on first need, and then reused; the null checks stop
     * duplicates being built when the view is recreated.
     */
    private AlertDialog alertError = null; //Dialog Error Order
    private AlertDialog alertCancel = null; // Dialog Cancel Order
    private AlertDialog alertProfile = null; //Dialog Register Account
    private AlertDialog alertConf18 = null; // Dialog Confirm 18

    @BindView(R.id.tvCartBlock) TextView tvCartBlock;
    @BindView(R.id.tvCartVenue) TextView tvCartVenue;
    @BindView(R.id.btnPay) Button btnPay;
    @BindView(R.id.btnCancelOrder) Button btnCancel;
    @BindView(R.id.lvCartItems) ListView listView;
    @BindView(R.id.ivCartLogo) ImageView ivCartLogo;

    public CartFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same ApiService instance serves both the age-confirmation update and the new-order
        // request.
        apiService = ApiClient.getClient().create(ApiService.class);

        // The registration prompt is built in onCreate rather than onCreateView, so it survives
        // view recreation and needs only a Context.
        if(alertProfile == null) {
            alertProfile = new MaterialAlertDialogBuilder(getContext()).create();
            alertProfile.setCancelable(false);

            alertProfile.setTitle(getString(R.string.alert_account_title));
            alertProfile.setMessage(getString(R.string.alert_account_text));

            alertProfile.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
                alertProfile.dismiss();
            });

            // Registering leaves this screen: WelcomeActivity is started with the go-to-cart flag
            // set, and the current activity is finished.
            alertProfile.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.register), (dialog, which) -> {
                alertProfile.dismiss();
                Intent welcomeIntent = new Intent(getActivity(), WelcomeActivity.class);
                welcomeIntent.putExtra(WelcomeFragment.GOTO_CART_PARAM, true);
                getActivity().startActivity(welcomeIntent);
                getActivity().finish();
            });
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_cart, container, false);
        // The binding is released in onDestroyView; the bound views are null-checked below before
        // listeners are attached.
        unbinder = ButterKnife.bind(this, rootView);

        // Stored so the success navigation in onSaveOrder can pass the same arguments on
        // unchanged.
        args = getArguments();

        if(alertCancel == null) {
            alertCancel = new MaterialAlertDialogBuilder(getActivity()).create();
            alertCancel.setCancelable(false);

            alertCancel.setTitle(getString(R.string.confirm));
            alertCancel.setMessage(getString(R.string.cancel_order_error));

            alertCancel.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (dialog, which) -> {
                alertCancel.dismiss();
            });

            // Confirming the cancel clears the cached cart before navigating home, so the next
            // visit starts with no items.
            alertCancel.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), (dialog, which) -> {
                alertCancel.dismiss();
                StadiaCache.resetCartData();
                Navigation.findNavController(rootView)
                        .navigate(R.id.action_global_to_homeFragment);
            });
        }

        if(alertConf18 == null) {
            alertConf18 = new MaterialAlertDialogBuilder(getActivity()).create();
            alertConf18.setCancelable(false);

            alertConf18.setTitle(getString(R.string.alcohol_order));
            alertConf18.setMessage(getString(R.string.conf18info));

            alertConf18.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> {
                alertConf18.dismiss();
            });

            // Confirming records conf18 locally and then starts the remote update asynchronously.
            // saveOrder runs straight after without waiting for that request, so the order does
            // not depend on its outcome.
            alertConf18.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.i_confirm), (dialog, which) -> {
                //Update local DB
                IxvoRixDatabaseHelper databaseHelper = new IxvoRixDatabaseHelper(getContext());
                SQLiteDatabase db = databaseHelper.getWritableDatabase();
                databaseHelper.updateProfileConf18(db, true);
                databaseHelper.close();
                //Update remote DB
                HashMap<String, Object> param = new HashMap();
                // Request parameters are sent exactly as written here; conf18 is always sent as
                // "Y" because this button only confirms.
                param.put("a", "updateconf");
                param.put("phone", "");
                param.put("conf18", "Y");

                new RestDataUpdateUserConfAsync(getContext(), apiService, param).execute();

                alertConf18.dismiss();
                saveOrder();
            });
        }

        if(btnPay != null) {
            btnPay.setOnClickListener(view -> {
                // The profile is read from the local database on every click, so a registration or
                // confirmation made since the last click is seen.
                IxvoRixDatabaseHelper databaseHelper = new IxvoRixDatabaseHelper(getContext());
                SQLiteDatabase db = databaseHelper.getReadableDatabase();
                ProfileBean myProfile = databaseHelper.getProfile(db);
                databaseHelper.close();

                // A missing profile row counts as not registered and leads to the registration
                // prompt instead of an order.
                boolean isMember = myProfile != null;

                if (isMember) {
                    // The confirmation is needed only when all three hold. For example, hasAlcohol
                    // true, conf18 false and age 17 shows the dialog, while the same profile with
                    // conf18 true, or aged 18, saves the order directly.
                    if (hasAlcohol && (!myProfile.isConf18() && myProfile.getAge() < 18)) {
                        if (alertConf18 != null && !alertConf18.isShowing()) {
                            alertConf18.show();
                        }
                    } else {
                        //Save order
                        saveOrder();
                    }
                } else {
                    if (alertProfile != null && !alertProfile.isShowing()) {
                        alertProfile.show();
                    }
                }

            });
        }

        if (btnCancel != null) {
            btnCancel.setOnClickListener(view -> {
                // The isShowing check keeps repeated taps from stacking the same dialog.
                if (!alertCancel.isShowing()) {
                    alertCancel.show();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so bus events only reach this
        // fragment while it is resumed.
        BusProvider.getInstance().register(this);
        // The layout is rebuilt on every resume to pick up cart changes made elsewhere; an empty
        // cart leaves the list and button text as they were.
        if (StadiaCache.cartItems != null && StadiaCache.cartItems.size() > 0) {
            buildLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void buildLayout() {
        //Block
        int userVenueId = PaymentUtils.getUserVenueId();
        // A venue id of zero or below means no venue is chosen, so the venue texts are cleared
        // instead of looked up.
        if (userVenueId > 0) {
            Venue venue = StadiaCache.getVenueById(userVenueId);
            if (tvCartBlock != null) {
                tvCartBlock.setText(venue.getLocation());
            }
            if (tvCartVenue != null) {
                tvCartVenue.setText(venue.getName());
            }

            // The logo is loaded only for a non-empty value. Any plain-http prefix is rewritten to
            // https before Picasso fetches it.
            if (ivCartLogo != null && venue.getLogo() != null && !"".equals(venue.getLogo())) {
                String imgUrl = venue.getLogo();
                if (imgUrl.contains("http://")) {
                    imgUrl = imgUrl.replace("http://", "https://");
                }
                Picasso.get().load(imgUrl).into(ivCartLogo);
            }
        } else {
            tvCartBlock.setText("");
            tvCartVenue.setText("");
        }

        //Cart Items
        if (listView != null) {
            Set keys;

            ArrayList<CartItem> rows = new ArrayList<>();

            CartItem row;
            double amount = 0;
            double unit_price = 0;

            Set crossSaleKeys;
            ArrayList<Integer> currentCrossSaleProduct;

            //Calculate cross sale products
            SparseIntArray crossSaleProductIdsQty = new SparseIntArray();
            if (StadiaCache.crossSaleItemProducts.size() > 0) {
                crossSaleKeys = StadiaCache.crossSaleItemProducts.keySet();
                Iterator<String> crossSaleIt = crossSaleKeys.iterator();
                while (crossSaleIt.hasNext()) {
                    String key = crossSaleIt.next(); // will return key
                    currentCrossSaleProduct = StadiaCache.crossSaleItemProducts.get(key);
                    for (int i = 0; i < currentCrossSaleProduct.size(); i++) {
                        int crossSaleQty = 1;
                        int crossSaleProd = currentCrossSaleProduct.get(i);
                        if (StadiaCache.crossSaleItemProductsQty.containsKey(key + "_" + currentCrossSaleProduct.get(i))) {
                            crossSaleQty = StadiaCache.crossSaleItemProductsQty.get(key + "_" + currentCrossSaleProduct.get(i));
                        }
                        crossSaleProductIdsQty.put(crossSaleProd, crossSaleProductIdsQty.get(crossSaleProd, 0) + crossSaleQty);
                    }
                }
            }

            //Calculate normal products
            boolean isCombo = false;
            hasAlcohol = false;
            keys = StadiaCache.cartItems.keySet();
            for (Iterator i = keys.iterator(); i.hasNext(); ) {
                Integer key = (Integer) i.next();

                // Entries with zero or negative quantity are skipped entirely: no row, no price
                // and no alcohol check.
                if (StadiaCache.cartItems.get(key).intValue() > 0) {
                    row = new CartItem();

                    row.setProductId(key);

                    int qty = StadiaCache.cartItems.get(key).intValue();
                    // The price-list value wins. It falls back to the product's own price when
                    // there is no list entry or the list price is zero or below, and stays 0 if
                    // the product info is missing too.
                    unit_price = StadiaCache.productPricelist.containsKey(key) ? StadiaCache.productPricelist.get(key).doubleValue() : 0;
                    if (StadiaCache.productInfo.containsKey(key)) {
                        Product product = StadiaCache.productInfo.get(key);
                        row.setProductName(product.getName());
                        row.setCurrency(product.getCurrency());
                        if(unit_price <= 0) {
                            unit_price = product.getPrice();
                        }
                        // isCombo is set afresh for each cart entry, so a previous entry's combo
                        // flag never carries over.
                        isCombo = product.isComboProduct();
                        if (product.isAlcohol()) {
                            hasAlcohol = true;
                        }
                    } else {
                        isCombo = false;
                    }
                    row.setPrice(unit_price);

                    // The total uses the full cart quantity, including units that are shown only
                    // as cross-sale items. Those units are priced here through their own cart
                    // entry, so the cross-sale rows built below never add to amount. For example,
                    // 3 units at 2.0 add 6.0.
                    amount += qty * unit_price;

                    // Units already attached to another item as cross-sale are removed from this
                    // product's own rows. For example, qty 3 with 3 attached gives rowQty 0, so
                    // the product has no standalone row.
                    int rowQty = qty - crossSaleProductIdsQty.get(key, 0);
                    if (rowQty > 0) {
                        row.setQty(rowQty);
                        // A combo is listed one unit at a time, because each unit may have its own
                        // component choices stored under "product_unit".
                        if(isCombo) {
                            //Each product added individually
                            for(int k=1; k<=rowQty;k++) {
                                row.setQty(1);
                                rows.add(row);
                                // Components are listed under their unit at price 0, because the
                                // combo's unit price already covers them; units without a stored
                                // selection show no components.
                                if(StadiaCache.comboItemProducts.containsKey(key + "_" + k)) {
                                    HashMap<Integer, Integer> comboProducts = StadiaCache.comboItemProducts.get(key+"_"+k);

                                    Set comboKeys = comboProducts.keySet();
                                    for (Iterator ci = comboKeys.iterator(); ci.hasNext(); ) {
                                        Integer comboKey = (Integer) ci.next();

                                        CartItem comboRow = new CartItem();
                                        comboRow.setProductId(comboKey);

                                        int comboQty = comboProducts.get(comboKey);
                                        comboRow.setQty(comboQty);
                                        comboRow.setPrice(0.0);

                                        if(StadiaCache.productInfo.containsKey(comboKey)) {
                                            Product comboProduct = StadiaCache.productInfo.get(comboKey);
                                            comboRow.setProductName(comboProduct.getName());
                                            comboRow.setCurrency(comboProduct.getCurrency());
                                        }
                                        comboRow.setParentItemId(1);
                                        rows.add(comboRow);
                                    }
                                }
                            }
                        } else {
                            //Each product plus cross sale products added individually
                            boolean hasSale = false;
                            for (int k = 1; k <= rowQty; k++) {
                                if (StadiaCache.crossSaleItemProducts.containsKey(key + "_" + k)) {
                                    // This catches up the plain units that came before the first
                                    // unit with cross-sale items; when unit 1 itself has them
                                    // there is nothing to catch up.
                                    if (!hasSale && k != 1) {
                                        //Need to fill quantities with current product
                                        CartItem simpleRow = new CartItem();
                                        simpleRow.setProductId(key);
                                        simpleRow.setQty(k - 1);
                                        simpleRow.setProductName(row.getProductName());
                                        simpleRow.setCurrency(row.getCurrency());
                                        simpleRow.setPrice(unit_price);
                                        rows.add(simpleRow);
                                    }
                                    hasSale = true;
                                    // The shared row is forced to qty 1 here, because each unit
                                    // carrying cross-sale items is shown on its own.
                                    row.setQty(1);
                                    rows.add(row);

                                    //Add also each cross sale product individually
                                    currentCrossSaleProduct = StadiaCache.crossSaleItemProducts.get(key + "_" + k);

                                    for (int l = 0; l < currentCrossSaleProduct.size(); l++) {
                                        int crossSaleId = currentCrossSaleProduct.get(l);
                                        int crossSaleQty = 1;
                                        // A cross-sale price comes only from the price list and is
                                        // 0 when absent; unlike the parent product, there is no
                                        // fallback to the product's own price.
                                        double crossUnitPrice = StadiaCache.productPricelist.containsKey(crossSaleId) ? StadiaCache.productPricelist.get(crossSaleId).doubleValue() : 0;
                                        if (StadiaCache.crossSaleItemProductsQty.containsKey(key + "_" + k + "_" + crossSaleId)) {
                                            crossSaleQty = StadiaCache.crossSaleItemProductsQty.get(key + "_" + k + "_" + crossSaleId);
                                        }

                                        CartItem crossSaleRow = new CartItem();
                                        crossSaleRow.setProductId(crossSaleId);
                                        crossSaleRow.setQty(crossSaleQty);
                                        crossSaleRow.setPrice(crossUnitPrice);

                                        if (StadiaCache.productInfo.containsKey(crossSaleId)) {
                                            Product crossProduct = StadiaCache.productInfo.get(crossSaleId);
                                            crossSaleRow.setProductName(crossProduct.getName());
                                            crossSaleRow.setCurrency(crossProduct.getCurrency());
                                        }
                                        // Marks the row as belonging to the unit listed just
                                        // before it, for the adapter.
                                        crossSaleRow.setRelatedItem(true);
                                        rows.add(crossSaleRow);
                                    }
                                } else {
                                    if (hasSale) {
                                        //Fill remaining quantities with current product
                                        CartItem simpleRow = new CartItem();
                                        simpleRow.setProductId(key);
                                        simpleRow.setQty(1);
                                        simpleRow.setProductName(row.getProductName());
                                        simpleRow.setCurrency(row.getCurrency());
                                        simpleRow.setPrice(unit_price);
                                        rows.add(simpleRow);
                                    }
                                }
                            }
                            // With no cross-sale items on any unit, the product appears as a
                            // single row carrying the full rowQty.
                            if (!hasSale) {
                                rows.add(row);
                            }
                        }
                    }
                }
            }

            // A new adapter replaces the previous one on every build, so rows never accumulate
            // across resumes.
            CartItemsAdapter adapter = new CartItemsAdapter(
                    getActivity(), getContext(), rows
            );
            listView.setAdapter(adapter);

            // The button label shows the total computed above, formatted with currency through
            // FormatUtils.
            btnPay.setText(String.format("%s (%s)", getResources().getString(R.string.continue_button), FormatUtils.formatPriceWithCurrency(amount, getContext())));
        }
    }

    /**
     * Builds the order request from the same cache as buildLayout and sends it asynchronously. It
     * also tracks the longest preparation time, but unlike buildLayout it does not touch
     * hasAlcohol.
     */
    private void saveOrder() {
        HashMap<String, Object> tParam = new HashMap();
        tParam.put("a", "new");
        tParam.put("sid", StadiaSettings.STADIUM_ID);
        tParam.put("vid", PaymentUtils.getUserVenueId());
        tParam.put("cid", String.valueOf(ProfileUtils.getCustomerId(getContext())));
        tParam.put("delivery", StadiaCache.hasDelivery ? "Y" : "N");
        tParam.put("delivery_option", StadiaCache.deliveryType);
        tParam.put("block_id", StadiaCache.userBlockId);
        // A seat number is sent only for delivery orders; the block id is sent in either case.
        if(StadiaCache.hasDelivery) {
            tParam.put("seat_number", StadiaCache.userSeatNumber);
        }

        JsonArray productsArray = new JsonArray();
        JsonObject productsObject;
        double amount = 0;
        double unit_price = 0;

        Set keys;
        Set crossSaleKeys;
        ArrayList<Integer> currentCrossSaleProduct;
        Product product;
        boolean isCombo = false;

        // Ends up as the largest prep time among the cart products with quantity above zero that
        // have product info; it stays 0 when none do.
        int maximumPreparationTime = 0;
        //Calculate cross sale products
        SparseIntArray crossSaleProductIdsQty = new SparseIntArray();
        if (StadiaCache.crossSaleItemProducts.size() > 0) {
            crossSaleKeys = StadiaCache.crossSaleItemProducts.keySet();
            Iterator<String> crossSaleIt = crossSaleKeys.iterator();
            while (crossSaleIt.hasNext()) {
                String key = crossSaleIt.next(); // will return key
                currentCrossSaleProduct = StadiaCache.crossSaleItemProducts.get(key);
                for (int i = 0; i < currentCrossSaleProduct.size(); i++) {
                    int crossSaleQty = 1;
                    int crossSaleProd = currentCrossSaleProduct.get(i);
                    if (StadiaCache.crossSaleItemProductsQty.containsKey(key + "_" + currentCrossSaleProduct.get(i))) {
                        crossSaleQty = StadiaCache.crossSaleItemProductsQty.get(key + "_" + currentCrossSaleProduct.get(i));
                    }
                    crossSaleProductIdsQty.put(crossSaleProd, crossSaleProductIdsQty.get(crossSaleProd, 0) + crossSaleQty);
                }
            }
        }

        keys = StadiaCache.cartItems.keySet();
        for (Iterator i = keys.iterator(); i.hasNext(); ) {
            Integer key = (Integer) i.next();
            if(StadiaCache.cartItems.get(key).intValue() > 0) {
                productsObject = new JsonObject();
                productsObject.addProperty("id", key);
                int qty = StadiaCache.cartItems.get(key);
                // Same price rule as the display: price list first, then the product's own price
                // when the list price is missing or zero or below.
                unit_price = StadiaCache.productPricelist.containsKey(key) ? StadiaCache.productPricelist.get(key).doubleValue() : 0;
                if (StadiaCache.productInfo.containsKey(key)) {
                    product = StadiaCache.productInfo.get(key);
                    if(unit_price <= 0) {
                        unit_price = product.getPrice();
                    }
                    isCombo = product.isComboProduct();
                    if(product.getPrepTime() > maximumPreparationTime) {
                        maximumPreparationTime = product.getPrepTime();
                    }
                } else {
                    isCombo = false;
                }
                productsObject.addProperty("price", unit_price);

                // As on screen, the total counts every cart unit once at its own product's price,
                // and cross-sale entries add nothing further.
                amount += qty * unit_price;

                // Units consumed as cross-sale are removed here too; at zero or below, the product
                // contributes no object of its own.
                int rowQty = qty - crossSaleProductIdsQty.get(key, 0);
                if(rowQty > 0) {
                    productsObject.addProperty("qty", rowQty);
                    if (isCombo) {
                        //Each product added individually
                        for (int k = 1; k <= rowQty; k++) {
                            JsonArray comboProductsArray = new JsonArray();
                            JsonObject comboProductObject;
                            // A unit with no stored selection still gets an object, with an empty
                            // combo_products array.
                            if (StadiaCache.comboItemProducts.containsKey(key + "_" + k)) {
                                HashMap<Integer, Integer> comboProducts = StadiaCache.comboItemProducts.get(key + "_" + k);

                                Set comboKeys = comboProducts.keySet();
                                for (Iterator ci = comboKeys.iterator(); ci.hasNext(); ) {
                                    Integer comboKey = (Integer) ci.next();

                                    comboProductObject = new JsonObject();
                                    comboProductObject.addProperty("product_id", comboKey);
                                    comboProductObject.addProperty("qty", comboProducts.get(comboKey));
                                    comboProductsArray.add(comboProductObject);
                                }
                            }
                            productsObject = new JsonObject();
                            productsObject.addProperty("id", key);
                            productsObject.addProperty("qty", 1);
                            productsObject.addProperty("price", unit_price);
                            productsObject.addProperty("combo", 1);
                            productsObject.add("combo_products", comboProductsArray);
                            productsArray.add(productsObject);
                        }
                    } else {
                        //Each product plus cross sale products added individually
                        boolean hasSale = false;
                        // Mirrors the display split. For rowQty 4 with cross-sale items on unit 3,
                        // this sends {qty 2}, then {qty 1 with cross_sale_products}, then {qty 1},
                        // all with combo 0.
                        for(int k = 1; k <= rowQty; k++) {
                            if (StadiaCache.crossSaleItemProducts.containsKey(key + "_" + k)) {
                                productsObject = new JsonObject();
                                productsObject.addProperty("id", key);
                                productsObject.addProperty("price", unit_price);
                                productsObject.addProperty("combo", 0);
                                if (!hasSale && k != 1) {
                                    JsonObject realProductsObject = new JsonObject();
                                    realProductsObject.addProperty("id", key);
                                    realProductsObject.addProperty("price", unit_price);
                                    realProductsObject.addProperty("combo", 0);

                                    //Need to fill quantities with current product
                                    realProductsObject.addProperty("qty", k -1);
                                    productsArray.add(realProductsObject);
                                }
                                hasSale = true;
                                productsObject.addProperty("qty", 1);
                                //Add also each cross sale product individually
                                currentCrossSaleProduct = StadiaCache.crossSaleItemProducts.get(key + "_" + k);
                                JsonArray crossSaleProductsArray = new JsonArray();
                                for (int l = 0; l < currentCrossSaleProduct.size(); l++) {
                                    int crossSaleId = currentCrossSaleProduct.get(l);
                                    JsonObject crossProductObject;
                                    // Cross-sale prices again come only from the price list, 0
                                    // when absent; the quantity defaults to 1 unless a
                                    // "parent_unit_product" entry exists.
                                    double crossUnitPrice = StadiaCache.productPricelist.containsKey(crossSaleId) ? StadiaCache.productPricelist.get(crossSaleId).doubleValue() : 0;
                                    int crossSaleQty = 1;
                                    if (StadiaCache.crossSaleItemProductsQty.containsKey(key + "_" + k + "_" + crossSaleId)) {
                                        crossSaleQty = StadiaCache.crossSaleItemProductsQty.get(key + "_" + k + "_" + crossSaleId);
                                    }

                                    crossProductObject = new JsonObject();
                                    crossProductObject.addProperty("product_id", crossSaleId);
                                    crossProductObject.addProperty("qty", crossSaleQty);
                                    crossProductObject.addProperty("price", crossUnitPrice);
                                    crossSaleProductsArray.add(crossProductObject);
                                }
                                productsObject.add("cross_sale_products", crossSaleProductsArray);
                                productsArray.add(productsObject);
                            } else {
                                if(hasSale) {
                                    JsonObject realProductsObject = new JsonObject();
                                    realProductsObject.addProperty("id", key);
                                    realProductsObject.addProperty("price", unit_price);
                                    realProductsObject.addProperty("combo", 0);

                                    //Fill remaining quantities with current product
                                    realProductsObject.addProperty("qty", 1);
                                    productsArray.add(realProductsObject);
                                }
                            }
                        }
                        // No unit had cross-sale items, so the original object, holding price and
                        // the full rowQty, is sent as one entry.
                        if(!hasSale) {
                            productsObject.addProperty("combo", 0);
                            productsArray.add(productsObject);
                        }
                    }
                }
            }
        }

        // The total is rounded to two decimals with a '.' separator regardless of device locale.
        // If building the UK symbols fails, the default-locale format is kept, and any comma it
        // produces is replaced below. For example, 12.5 becomes "12.50" and is parsed back to
        // 12.5.
        DecimalFormat df = new DecimalFormat("0.00");
        try {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.UK);
            symbols.setDecimalSeparator('.');
            df = new DecimalFormat("0.00", symbols);
        } catch (Exception exc) {
            Log.e("SCChelsea","DecimalFormatSymbols:"+exc.getMessage());
        }
        String price = df.format(amount);
        if(price != null && price.length() > 0) {
            price = price.replace(",", ".");
        }

        // Parsing the formatted string sends the amount rounded to two decimals, not the raw
        // double sum.
        tParam.put("amount", Double.parseDouble(price));
        tParam.put("service_fee", 0.0);
        tParam.put("products", productsArray);
        tParam.put("max_prep_time", maximumPreparationTime);
        // Match and timeslot ids are included only when those selections exist in the cache.
        if(StadiaCache.nextMatch != null) {
            tParam.put("match_id", StadiaCache.nextMatch.getId());
        }
        if(StadiaCache.selTimeslot != null) {
            tParam.put("timeslot_id", StadiaCache.selTimeslot.getId());
        }

        tParam.put("currency", "gbp");
        tParam.put("description", "android payment");

        // The request runs in the background; this method returns at once and shows nothing on
        // completion itself.
        new RestDataNewOrderAsync(
                getActivity(),
                getContext(),
                apiService,
                tParam,
                StripePaymentFragment.SHOPPING_ORDER)
                .execute();
    }

    /**
     * Called by the bus only while the fragment is registered, so a SaveOrderData event posted
     * while paused is not handled here.
     */
    @Subscribe
    public void onSaveOrder(SaveOrderData saveOrderData) {
        if(saveOrderData.isResult()) {
            // On success the arguments this fragment received are forwarded unchanged to the next
            // screen.
            Navigation.findNavController(rootView)
                .navigate(R.id.action_cartFragment_to_orderAditionalInfoFragment, args);
        } else {
            // The error dialog is built on the first failure and reused afterwards.
            if(alertError == null) {
                alertError = new MaterialAlertDialogBuilder(getActivity()).create();
                alertError.setCancelable(false);
                alertError.setTitle(getString(R.string.error));
                alertError.setMessage(getString(R.string.order_error));
                alertError.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
                    alertError.dismiss();
                });
            }

            // The message is reset on every failure, so an earlier server error text never lingers
            // when the new event has none.
            if(saveOrderData.getError() != null) {
                alertError.setMessage(saveOrderData.getError());
            } else {
                alertError.setMessage(getString(R.string.order_error));
            }
            alertError.show();
        }
    }
}
