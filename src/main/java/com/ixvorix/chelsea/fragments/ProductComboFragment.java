/*
 * Shows the choice groups of one combo product in a list, checks each group's minimum, and adds
 * the combo to the cart. On each resume the fragment registers on the event bus. If a combo id was
 * passed in the arguments, it turns the cached product info into MenuGroup and MenuProduct rows
 * for MenuComboAdapter. Public static arrays hold the group limits, entered quantities and chosen
 * product quantities, and onCreate resets them. comboGroupEnteredQty and productsQty are only read
 * here, so their contents are filled from outside this class. Confirm adds the combo only when
 * every group meets its minimum; otherwise it shows a warning.
 */
package com.ixvorix.chelsea.fragments;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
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
import com.ixvorix.chelsea.adapter.MenuComboAdapter;
import com.ixvorix.chelsea.bean.MenuGroup;
import com.ixvorix.chelsea.bean.MenuProduct;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.MenuProductData;
import com.ixvorix.chelsea.rest.bean.ComboGroup;
import com.ixvorix.chelsea.rest.bean.ComboGroupProduct;
import com.ixvorix.chelsea.rest.bean.Product;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductComboFragment extends Fragment {
    @BindView(R.id.tvComboName)
    TextView tvComboName;
    @BindView(R.id.rvComboGroup)
    RecyclerView rvMain;
    @BindView(R.id.btnComboCancel)
    MaterialButton btnCancel;
    @BindView(R.id.btnComboConfirm)
    MaterialButton btnConfirm;

    private Unbinder unbinder;
    private View rootView = null;
    /**
     * Argument key for the combo product id. getInt yields 0 when the key is absent, and a 0 id
     * stops onResume from building the list.
     */
    public static String PRODUCT_COMBO_ID_KEY = "prod_combo_id";
    private int comboProductId = 0;
    private Product product = null;
    private AlertDialog alertMinQty = null;
    private AlertDialog alertMaxQty = null;

    /**
     * Maps each group id to its required quantity, filled by buildLayout.
     */
    public static SparseIntArray comboGroupQty = new SparseIntArray();
    /**
     * Maps each group id to the quantity chosen so far; checkMinQty compares it with
     * comboGroupQty.
     */
    public static SparseIntArray comboGroupEnteredQty = new SparseIntArray();
    /**
     * Maps each product id to the id of its combo group; a product listed in several groups keeps
     * the last group seen.
     */
    public static SparseIntArray comboProductGroup = new SparseIntArray();
    public SparseArray<String> comboGroupName = new SparseArray<>();

    private MenuComboAdapter groupAdapter = null;

    public static SparseArray<HashMap<Integer, Integer>> comboItems = new SparseArray<>();
    /**
     * Maps each product id to its chosen quantity; addToCart stores this map against the combo's
     * cart entry.
     */
    public static HashMap<Integer, Integer> productsQty = new HashMap<>();

    public ProductComboFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresh instances per fragment creation, so selections from a previous combo do not carry
        // over; comboGroupName is an instance field and is not reset here.
        comboGroupQty = new SparseIntArray();
        comboGroupEnteredQty = new SparseIntArray();
        comboProductGroup = new SparseIntArray();
        comboItems = new SparseArray<>();
        productsQty = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_product_combo, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        try {
            // Guarded because the activity may be null, not a StadiaHome, or lack an action bar; a
            // failure is only logged and the view still loads.
            this.setHasOptionsMenu(true);
            ((StadiaHome) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            Log.e("SCChelsea", "Error:" + e.getMessage());
        }

        // getArguments() must be non-null here, or this line throws.
        comboProductId = getArguments().getInt(PRODUCT_COMBO_ID_KEY);

        // The dialogs must exist before the confirm listener can call alertMinQty.show().
        prepareAlerts();

        if (btnCancel != null) {
            btnCancel.setOnClickListener(view -> goBackToMenu());
        }

        if (btnConfirm != null) {
            btnConfirm.setOnClickListener(view -> {
                // Adds to the cart and navigates up only when every group meets its minimum;
                // otherwise it shows the warning once, without stacking dialogs.
                if (checkMinQty()) {
                    addToCart(comboProductId);
                    goBackToMenu();
                } else {
                    if (! alertMinQty.isShowing())  alertMinQty.show();
                }
            });
        }
        return rootView;
    }

    private void prepareAlerts() {
        // The null checks build each dialog once per fragment instance, even if onCreateView runs
        // again.
        if (alertMinQty == null) {
            alertMinQty = new MaterialAlertDialogBuilder(getActivity()).create();
            alertMinQty.setCancelable(false);
            alertMinQty.setTitle(getString(R.string.warning));
            alertMinQty.setMessage(getString(R.string.combo_min_qty));
            alertMinQty.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> alertMinQty.dismiss());
        }

        if (alertMaxQty == null) {
            alertMaxQty = new MaterialAlertDialogBuilder(getActivity()).create();
            alertMaxQty.setCancelable(false);
            alertMaxQty.setTitle(getString(R.string.warning));
            alertMaxQty.setMessage(getString(R.string.combo_max_qty));
            alertMaxQty.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) ->  alertMaxQty.dismiss());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so onAddToCart receives events only
        // while the fragment is in the foreground.
        BusProvider.getInstance().register(this);

        // Runs on every resume; put() overwrites the same keys, so repeated builds do not
        // duplicate map entries.
        if (comboProductId > 0) buildLayout();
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

    private void goBackToMenu() {
        Navigation.findNavController(rootView).navigateUp();
    }

    private void buildLayout() {
        // Nothing is built if the view is unbound or the combo id is not in
        // StadiaCache.productInfo.
        if (rvMain != null && StadiaCache.productInfo.containsKey(comboProductId)) {
            product = StadiaCache.productInfo.get(comboProductId);
            if (tvComboName != null) {
                tvComboName.setText(product.getName());
            }

            List<MenuGroup> groups = new ArrayList<>();

            for (ComboGroup group : product.getComboProducts()) {
                comboGroupQty.put(group.getId(), group.getQuantity());
                comboGroupName.put(group.getId(), group.getName());

                MenuGroup menuGroup = new MenuGroup();
                menuGroup.setId(group.getId());
                menuGroup.setName(group.getName());
                menuGroup.setQuantity(group.getQuantity());

                // This loop variable hides the product field, so inside the loop product is the
                // group's entry, not the combo.
                for (ComboGroupProduct product : group.getProducts()) {
                    comboProductGroup.put(product.getId(), group.getId());
                    MenuProduct menuProduct = new MenuProduct();
                    menuProduct.setId(product.getId());
                    menuProduct.setName(product.getName());
                    // Empty descriptions and the literal text "null" are both treated as missing.
                    if (product.getDescription() != null && ! "".equals(product.getDescription()) && ! "null".equals(product.getDescription())) {
                        menuProduct.setDescription(product.getDescription());
                    }

                    // A full image URL wins, then an image name, then a placeholder. For example,
                    // an image name of "abc" with no URL gives PRODUCT_IMAGE_BASE_URL + "abc.png".
                    if (product.getImageUrl() != null && product.getImageUrl().trim().length() > 0 && ! "null".equalsIgnoreCase(product.getImageUrl())) {
                        menuProduct.setImageUrl(product.getImageUrl());
                    } else if (product.getImage() != null && product.getImage().trim().length() > 0 && ! "null".equalsIgnoreCase(product.getImage())) {
                        menuProduct.setImageUrl(HttpUtils.PRODUCT_IMAGE_BASE_URL + product.getImage() + ".png");
                    } else {
                        menuProduct.setImageUrl(HttpUtils.PRODUCT_IMAGE_BASE_URL + "no_product_photo.jpg");
                    }

                    menuGroup.getProducts().add(menuProduct);
                }

                groups.add(menuGroup);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            rvMain.setLayoutManager(layoutManager);

            groupAdapter = new MenuComboAdapter(groups, getActivity());
            rvMain.setAdapter(groupAdapter);
        }
    }

    @Subscribe
    public void onAddToCart(MenuProductData menuProduct) {
        if (menuProduct.getProductId() > 0) {
            int productId = menuProduct.getProductId();
            if (menuProduct.getType() == 3) {
                // The id must be present in StadiaCache.productInfo, since its name and
                // description are read without a check.
                Product selected = StadiaCache.productInfo.get(productId);
                AlertDialog alert = new MaterialAlertDialogBuilder(getContext()).create();
                alert.setCancelable(false);
                alert.setTitle(selected.getName());
                // The description is rendered as HTML markup.
                alert.setMessage(Html.fromHtml(selected.getDescription()));
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> alert.dismiss());
                alert.show();
            } else if (menuProduct.getType() == 4) {
                if (! alertMaxQty.isShowing()) alertMaxQty.show();
            }
        }
    }

    /**
     * Returns true only if each group's entered quantity reaches its required one; a group with no
     * entry counts as 0. For example, required 2 and entered 1 gives false, and an empty
     * comboGroupQty gives true.
     */
    private boolean checkMinQty() {
        for (int i = 0; i < comboGroupQty.size(); i++) {
            int groupId = comboGroupQty.keyAt(i);
            int min = comboGroupQty.get(groupId);
            if (comboGroupEnteredQty.get(groupId) < min) return false;
        }

        return true;
    }

    /**
     * Increments the cart count for the combo and stores productsQty under "id_count". For
     * example, combo 15 already at 2 becomes 3, with its selections stored under "15_3", so each
     * added copy keeps its own selections.
     */
    private void addToCart(int productId) {
        int qty = 0;

        if (StadiaCache.cartItems.containsKey(productId)) {
            qty = StadiaCache.cartItems.get(productId);
        }

        qty += 1;

        StadiaCache.cartItems.put(productId, qty);
        StadiaCache.comboItemProducts.put(productId + "_" + qty, productsQty);
    }
}
