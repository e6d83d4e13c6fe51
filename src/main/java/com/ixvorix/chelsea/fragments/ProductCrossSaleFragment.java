/*
 * Shows the cross-sale products attached to one product and adds the chosen ones to the shared
 * cart. The product id and optional limits come from the fragment arguments, and the list is built
 * on each resume from StadiaCache.productInfo. Event-bus messages raise an info dialog or one of
 * the limit alerts. The confirm button checks the static productsQty selection and then writes it
 * into the StadiaCache cart maps before navigating up.
 */
package com.ixvorix.chelsea.fragments;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.otto.Subscribe;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.StadiaHome;
import com.ixvorix.chelsea.adapter.MenuProductsCrossSaleAdapter;
import com.ixvorix.chelsea.bean.MenuProduct;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.MenuProductData;
import com.ixvorix.chelsea.rest.bean.CrossSaleProduct;
import com.ixvorix.chelsea.rest.bean.Product;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import java.util.ArrayList;
import java.util.List;

public class ProductCrossSaleFragment extends Fragment {
    private View rootView = null;
    /**
     * Id of the product whose cross-sale list is shown; buildLayout only runs when it is greater
     * than zero.
     */
    private int crossProductId = 0;
    private Product product = null;
    private AlertDialog alertMinQty = null;
    private AlertDialog alertMaxQty = null;
    private AlertDialog alertMaxItemQty = null;
    private MenuProductsCrossSaleAdapter productsAdapter = null;

    /**
     * Both limits stay at -1 when the matching argument key is absent, and that value is passed as
     * is to the adapter and into the alert messages.
     */
    private int crossProductMax = -1;
    private int crossProductMaxQTY = -1;

    /**
     * Selected quantity per cross-sale product id, where a key's presence means it was chosen; it
     * is public and static, so it is shared across instances and reachable from other classes.
     */
    public static SparseIntArray productsQty = new SparseIntArray();

    public static String PRODUCT_CROSS_SALE_ID_KEY = "prod_cross_id";
    public static String PRODUCT_CROSS_SALE_MAX_KEY = "prod_cross_max_items";
    public static String PRODUCT_CROSS_SALE_MAX_QTY_KEY = "prod_cross_max_item_qty";

    @BindView(R.id.rvCrossGroup)
    RecyclerView rvMain;
    @BindView(R.id.btnCrossCancel)
    MaterialButton btnCancel;
    @BindView(R.id.btnCrossConfirm)
    MaterialButton btnConfirm;
    @BindView(R.id.tvCrossName)
    TextView tvCrossName;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaced on every new fragment instance so that a previous screen's choices are not
        // carried into this one.
        productsQty = new SparseIntArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product_cross_sale, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        try{
            setHasOptionsMenu(true);
            ((StadiaHome)this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception e){
            Log.e("SCChelsea","Error:" + e.getMessage());
        }

        //get the id
        crossProductId = getArguments().getInt(PRODUCT_CROSS_SALE_ID_KEY);
        //get the maximum item for cross selling
        if(getArguments().containsKey(PRODUCT_CROSS_SALE_MAX_KEY)){
            crossProductMax = getArguments().getInt(PRODUCT_CROSS_SALE_MAX_KEY);
        }
        if(getArguments().containsKey(PRODUCT_CROSS_SALE_MAX_QTY_KEY)){
            crossProductMaxQTY = getArguments().getInt(PRODUCT_CROSS_SALE_MAX_QTY_KEY);
        }

        // Must run after the limits are read, since the limit alert messages are formatted with
        // crossProductMax and crossProductMaxQTY at creation time.
        prepareAlerts();

        if(btnCancel!=null){
            btnCancel.setOnClickListener(v -> goBackToMenu());
        }
        if(btnConfirm!=null){
            btnConfirm.setOnClickListener(v -> {
                //verify if the minimum was reached
                if(checkMinQty()){
                    addToCart(crossProductId);
                    goBackToMenu();
                } else {
                    if(!alertMinQty.isShowing()){
                        alertMinQty.show();
                    }
                }
            });
        }

        return rootView;
    }

    /**
     * Each dialog is created only once per instance, and the null checks stop a repeat call from
     * rebuilding it.
     */
    private void prepareAlerts(){
        if(alertMinQty==null){
            alertMinQty = new MaterialAlertDialogBuilder(getActivity()).create();
            alertMinQty.setCancelable(false);
            alertMinQty.setTitle(getString(R.string.warning));
            alertMinQty.setMessage(getString(R.string.cross_sale_min_qty));
            // "Yes" leaves the screen without adding anything to the cart, while "No" only closes
            // the dialog and keeps the user on the list.
            alertMinQty.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), (dialog, which) -> {
                alertMinQty.dismiss();
                goBackToMenu();
            });
            alertMinQty.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (dialog, which) -> alertMinQty.dismiss());
        }
        if(alertMaxQty==null){
            alertMaxQty = new MaterialAlertDialogBuilder(getActivity()).create();
            alertMaxQty.setCancelable(false);
            alertMaxQty.setTitle(getString(R.string.warning));
            alertMaxQty.setMessage(String.format(getString(R.string.cross_sale_max_qty), crossProductMax));
            alertMaxQty.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> alertMaxQty.dismiss());
        }
        if(alertMaxItemQty==null){
            alertMaxItemQty = new MaterialAlertDialogBuilder(getActivity()).create();
            alertMaxItemQty.setCancelable(false);
            alertMaxItemQty.setTitle(getString(R.string.warning));
            alertMaxItemQty.setMessage(String.format(getString(R.string.cross_sale_max_item_qty), crossProductMaxQTY));
            alertMaxItemQty.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> alertMaxItemQty.dismiss());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering on resume and unregistering on pause means bus events reach this fragment
        // only while it is in the foreground.
        BusProvider.getInstance().register(this);

        // Runs on every resume, so the list and adapter are rebuilt each time the fragment returns
        // to view.
        if(crossProductId>0){
            //build the product list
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

    private void goBackToMenu(){
        Navigation.findNavController(rootView).navigateUp();
    }

    //Show the products
    private void buildLayout(){
        if(rvMain!=null){
            // Nothing is shown when the product is not already cached.
            if(StadiaCache.productInfo.containsKey(crossProductId)){
                product = StadiaCache.productInfo.get(crossProductId);

                if(tvCrossName!=null){
                    tvCrossName.setText(product.getName());
                }

                List<MenuProduct> lstProducts = new ArrayList<>();

                for(CrossSaleProduct prodItem : product.getCrossSaleProducts()){
                    // Each cross-sale item is cached by id so that later lookups, such as the
                    // description dialog and the price check in addToCart, can find it.
                    StadiaCache.productPricelist.put(prodItem.getId(), prodItem.getPrice());
                    StadiaCache.productInfo.put(prodItem.getId(), prodItem);
                    MenuProduct prodMenu = new MenuProduct();
                    prodMenu.setId(prodItem.getId());
                    prodMenu.setName(prodItem.getName());
                    prodMenu.setPrice(prodItem.getPrice());

                    // A description that is null, empty or the literal text "null" is left unset
                    // on the menu item.
                    if(prodItem.getDescription()!=null && !"".equals(prodItem.getDescription()) && !"null".equals(prodItem.getDescription()) ){
                        prodMenu.setDescription(prodItem.getDescription());
                    }

                    // Image choice runs in order: a usable full URL is used first, then the image
                    // name as base URL plus name plus ".png", and otherwise a placeholder photo.
                    // For example, image "abc" gives PRODUCT_IMAGE_BASE_URL + "abc.png".
                    if(prodItem.getImageUrl()!=null && prodItem.getImageUrl().trim().length()>0 && !"null".equalsIgnoreCase(prodItem.getImageUrl())){
                        prodMenu.setImageUrl(prodItem.getImageUrl());
                    } else if(prodItem.getImage()!=null && prodItem.getImage().trim().length()>0 && !"null".equalsIgnoreCase(prodItem.getImage())){
                        prodMenu.setImageUrl(HttpUtils.PRODUCT_IMAGE_BASE_URL + prodItem.getImage() + ".png");
                    } else {
                        prodMenu.setImageUrl(HttpUtils.PRODUCT_IMAGE_BASE_URL + "no_product_photo.jpg");
                    }
                    lstProducts.add(prodMenu);
                }

                rvMain.setHasFixedSize(true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
                rvMain.setLayoutManager(layoutManager);

                //prepare the adapter
                productsAdapter = new MenuProductsCrossSaleAdapter(lstProducts, crossProductMax, crossProductMaxQTY, getActivity());
                rvMain.setAdapter(productsAdapter);
            }
        }
    }

    @Subscribe
    public void onAddToCart(MenuProductData data){
        // Events with a product id of zero or less are ignored, and so are types other than 3, 4
        // and 5.
        if(data.getProductId()>0){
            int prodId = data.getProductId();
            // Type 3 shows the cached product's description rendered from HTML, type 4 shows the
            // maximum-items alert, and type 5 shows the per-item maximum alert.
            if(data.getType()==3){
                Product product = StadiaCache.productInfo.get(prodId);
                MaterialAlertDialogBuilder alertInfo = new MaterialAlertDialogBuilder(getContext());
                AlertDialog alert = alertInfo.create();
                alert.setCancelable(false);
                alert.setTitle(product.getName());
                alert.setMessage(Html.fromHtml(product.getDescription()));
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                alert.show();
            } else if(data.getType()==4){
                if(!alertMaxQty.isShowing()){
                    alertMaxQty.show();
                }
            } else if(data.getType()==5){
                if(!alertMaxItemQty.isShowing()){
                    alertMaxItemQty.show();
                }
            }
        }
    }

    //returns true if the minimum quantity has been achieved
    private boolean checkMinQty(){
        boolean result = false;

        // A null map also counts as reached; otherwise at least one selected entry is required.
        if(productsQty==null || productsQty.size()!=0){
            result = true;
        }
        return result;
    }

    //Put the selected products for the cart
    private void addToCart(int buyProductId){
        //get buy qty
        int buyProdQty = 0;
        if(StadiaCache.cartItems!=null && StadiaCache.cartItems.containsKey(buyProductId)){
            buyProdQty = StadiaCache.cartItems.get(buyProductId);
        }

        if(productsQty!=null && productsQty.size()>0){
            ArrayList<Integer> lstProducts = new ArrayList<>();
            for(int x=0;x<productsQty.size();x++){
                int crossSaleProductId = productsQty.keyAt(x);
                lstProducts.add(crossSaleProductId);
                // Only priced cross-sale items get a quantity record and a cart entry, but every
                // selected id still goes into lstProducts.
                if(StadiaCache.productInfo.get(crossSaleProductId).getPrice()>0){
                    if(StadiaCache.crossSaleItemProductsQty!=null){
                        // The key is buyId_buyQty_crossId: buying product 12 with 2 already in the
                        // cart and choosing product 7 gives "12_2_7", mapped to the chosen
                        // quantity.
                        StadiaCache.crossSaleItemProductsQty.put(buyProductId+"_"+buyProdQty+"_"+crossSaleProductId, productsQty.valueAt(x));
                    }
                    int prodQty = 0;
                    if(StadiaCache.cartItems!=null && StadiaCache.cartItems.containsKey(crossSaleProductId)){
                        prodQty = StadiaCache.cartItems.get(crossSaleProductId);
                    }
                    // The chosen quantity is added to any quantity already in the cart; for
                    // example, 1 in the cart plus 3 chosen stores 4.
                    prodQty += productsQty.valueAt(x);
                    StadiaCache.cartItems.put(crossSaleProductId, prodQty);
                }
            }
            if(StadiaCache.crossSaleItemProducts!=null && lstProducts.size()>0){
                // The list of all selected ids is stored under the shorter buyId_buyQty key, for
                // example "12_2".
                StadiaCache.crossSaleItemProducts.put(buyProductId+"_"+buyProdQty, lstProducts);
            }
        }
    }
}
