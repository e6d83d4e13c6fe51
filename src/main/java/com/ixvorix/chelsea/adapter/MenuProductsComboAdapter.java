/*
 * Lists the products of one combo group and records the user's picks in static maps on
 * ProductComboFragment. comboItems maps a group to product quantities, comboGroupEnteredQty and
 * comboGroupQty hold each group's picked count and limit, productsQty holds product totals, and
 * comboProductGroup maps a product to its group. Tapping a row adds one unit while its group is
 * under the limit, and the remove icon takes one away. Each change redraws that row; adds, full
 * groups and info taps post a MenuProductData on the BusProvider bus. Rows take no taps while
 * StadiaCache.browseMenu is set.
 */
package com.ixvorix.chelsea.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.bean.MenuProduct;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.MenuProductData;
import com.ixvorix.chelsea.fragments.ProductComboFragment;
import com.ixvorix.chelsea.utils.StadiaCache;

import java.util.HashMap;
import java.util.List;

public class MenuProductsComboAdapter extends RecyclerView.Adapter<MenuProductsComboAdapter.MenuProductsComboViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private List<MenuProduct> items;
    /**
     * The group id and quantity given at construction are used only for the automatic pick of a
     * single product. Taps look up the group per product instead.
     */
    private int comboGroupId;
    private int comboGroupQuantity;
    private final Context mContext;

    private String imageLink;

    /**
     * Shared by all rows and set again on every bind. It ends false only for an auto-picked row,
     * and then the remove icon gets no click listener.
     */
    private boolean canChangeQty = false;

    public class MenuProductsComboViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivProduct)
        ImageView ivProduct;
        @BindView(R.id.tvProductName)
        TextView tvProductName;
        @BindView(R.id.ivProductInfo)
        ImageView ivProductInfo;
        @BindView(R.id.ivRemoveProduct)
        ImageView ivProductRemove;
        @BindView(R.id.tvProductCount)
        TextView tvProductCount;
        @BindView(R.id.clItem)
        ConstraintLayout clItem;

        public MenuProductsComboViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public MenuProductsComboAdapter(List<MenuProduct> myDataset, int groupId, int qty, Context context) {
        items = myDataset;
        comboGroupId = groupId;
        comboGroupQuantity = qty;
        mContext = context;
    }

    @Override
    public MenuProductsComboViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_combo, parent, false);

        return new MenuProductsComboViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MenuProductsComboViewHolder holder, final int position) {

        final MenuProduct item = items.get(position);

        holder.tvProductName.setText(item.getName());

        String imageUrl = item.getImageUrl();
        if (imageUrl.contains("http://")) imageUrl = imageUrl.replace("http://", "https://");

        Picasso.get()
                .load(imageUrl)
                .fit()
                .placeholder(R.drawable.no_product_photo)
                .error(R.drawable.no_product_photo)
                .centerInside()
                .into(holder.ivProduct);

        canChangeQty = true;
        // With one product outside browse mode, that product is picked for the whole group
        // quantity and the row is not clickable. force makes the repeat on each rebind overwrite
        // rather than add, so quantity 2 stays 2 instead of growing to 4.
        if (!StadiaCache.browseMenu && items.size() == 1) {
            addToComboCart(comboGroupId, item.getId(), comboGroupQuantity, true);
            holder.clItem.setOnClickListener(null);
            canChangeQty = false;
        } else {
            // The product id travels in the view tag and is parsed back in the listener. A failed
            // parse leaves 0, which skips the add.
            holder.clItem.setTag(item.getId());

            holder.clItem.setOnClickListener(v -> {
                if (!StadiaCache.browseMenu) {
                    int productId = 0;
                    try {
                        productId = Integer.parseInt(v.getTag().toString());
                    } catch (NumberFormatException ne) {
                        Log.e("SCChelsea", "MenuProductsComboAdapter: " + ne.getMessage());
                    }

                    // The group comes from comboProductGroup by product id, not from comboGroupId.
                    // The add runs only while the group's entered count is below its limit and is
                    // followed by code 1; a full group posts code 4 instead.
                    if (checkMaxQty(ProductComboFragment.comboProductGroup.get(productId))) {
                        if (productId > 0)
                            addToComboCart(ProductComboFragment.comboProductGroup.get(productId), productId, 1, false);

                        notifyItemChanged(position);
                        BusProvider.getInstance().post(new MenuProductData(productId, 1));
                    } else
                        BusProvider.getInstance().post(new MenuProductData(productId, 4));
                }
            });
        }

        // A description that is null, empty or the literal text "null" hides the info icon.
        if (item.getDescription() != null && !"".equals(item.getDescription()) && !"null".equals(item.getDescription())) {
            holder.ivProductInfo.setVisibility(View.VISIBLE);
            holder.ivProductInfo.setTag(item.getId());
        } else
            holder.ivProductInfo.setVisibility(View.GONE);

        // The badge shows the product's total from productsQty, e.g. x3 after three picks.
        int qtyInCart = getQtyFromComboCart(item.getId());
        if (qtyInCart > 0) {
            holder.ivProductRemove.setVisibility(View.VISIBLE);
            holder.tvProductCount.setText("x");
            holder.tvProductCount.append(String.valueOf(qtyInCart));
            holder.tvProductCount.setVisibility(View.VISIBLE);
            // The remove icon gets a listener only if the row was not auto-picked.
            if (canChangeQty) {
                holder.ivProductRemove.setTag(item.getId());
                holder.ivProductRemove.setOnClickListener(v -> {
                    int productId = 0;
                    try {
                        productId = Integer.parseInt(v.getTag().toString());
                    } catch (NumberFormatException ne) {
                        Log.e("SCChelsea", "MenuProductsComboFragment: " + ne.getMessage());
                    }
                    if (productId > 0) {
                        removeFromComboCart(ProductComboFragment.comboProductGroup.get(productId), productId);
                        notifyItemChanged(position);
                    }
                });
            }
        } else {
            holder.ivProductRemove.setVisibility(View.INVISIBLE);
            holder.tvProductCount.setText("");
            holder.tvProductCount.setVisibility(View.INVISIBLE);
        }

        // Posts code 3 with the id from the tag set above, only when that id parses to a positive
        // number.
        holder.ivProductInfo.setOnClickListener(v -> {
            int productId = 0;
            try {
                productId = Integer.parseInt(v.getTag().toString());
            } catch (NumberFormatException ne) {
                Log.e("SCChelsea", "MenuProductsComboAdapter: " + ne.getMessage());
            }
            if (productId > 0) BusProvider.getInstance().post(new MenuProductData(productId, 3));
        });

    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    /**
     * Both maps need an entry for the group, because their values are unboxed to int. For example,
     * entered 2 with limit 3 allows one more pick.
     */
    private boolean checkMaxQty(int comboGroupId) {

        int qty = ProductComboFragment.comboGroupEnteredQty.get(comboGroupId);
        int maxQty = ProductComboFragment.comboGroupQty.get(comboGroupId);

        return qty < maxQty;
    }

    /**
     * With force, the current counts are ignored and the product and the group's entered count are
     * both set to qty. Without force, qty is added: group 5 with 1 entered and product 7 at 1
     * become 2 and 2 after adding 1. productsQty follows the same rule, so it totals the product
     * over all groups.
     */
    private void addToComboCart(int comboGroupId, int productId, int qty, boolean force) {

        HashMap<Integer, Integer> hmCombo;
        int currentQty;

        // Creates the group's product map on first use.
        if (ProductComboFragment.comboItems.get(comboGroupId) == null)
            ProductComboFragment.comboItems.put(comboGroupId, new HashMap<>());

        hmCombo = ProductComboFragment.comboItems.get(comboGroupId);
        currentQty = 0;
        if (!force && hmCombo.containsKey(productId)) currentQty = hmCombo.get(productId);
        hmCombo.put(productId, currentQty + qty);
        ProductComboFragment.comboItems.put(comboGroupId, hmCombo);
        //InternalProduct: increase combo group entered qty
        ProductComboFragment.comboGroupEnteredQty.put(comboGroupId, (force ? 0 : ProductComboFragment.comboGroupEnteredQty.get(comboGroupId)) + qty);
        //InternalProduct: keep the product's total qty in productsQty HashMap
        currentQty = 0;
        if (!force && ProductComboFragment.productsQty.containsKey(productId))
            currentQty = ProductComboFragment.productsQty.get(productId);
        ProductComboFragment.productsQty.put(productId, currentQty + qty);
    }

    /**
     * Does nothing if the group has no map. Otherwise the product's count drops by one and its key
     * is removed at zero, e.g. 1 leaves no entry. The group's entered count drops by one on every
     * such call, and productsQty follows the product rule.
     */
    private void removeFromComboCart(int comboGroupId, int productId) {

        HashMap<Integer, Integer> hmCombo;
        int currentQty;

        if (ProductComboFragment.comboItems.get(comboGroupId) != null) {
            hmCombo = ProductComboFragment.comboItems.get(comboGroupId);
            currentQty = 0;
            if (hmCombo.containsKey(productId)) currentQty = hmCombo.get(productId);
            currentQty--;
            if (currentQty > 0)
                hmCombo.put(productId, currentQty);
            else
                hmCombo.remove(productId);
            ProductComboFragment.comboItems.put(comboGroupId, hmCombo);
            //InternalProduct: decrease combo group entered qty
            ProductComboFragment.comboGroupEnteredQty.put(comboGroupId, ProductComboFragment.comboGroupEnteredQty.get(comboGroupId) - 1);
            //InternalProduct: keep the product's total qty in productsQty HashMap
            currentQty = 0;
            if (ProductComboFragment.productsQty.containsKey(productId))
                currentQty = ProductComboFragment.productsQty.get(productId);
            currentQty--;
            if (currentQty > 0)
                ProductComboFragment.productsQty.put(productId, currentQty);
            else
                ProductComboFragment.productsQty.remove(productId);
        }

    }

    /**
     * An absent product counts as 0, which hides both the badge and the remove icon.
     */
    private int getQtyFromComboCart(int productId) {

        if (ProductComboFragment.productsQty.containsKey(productId))
            return ProductComboFragment.productsQty.get(productId);

        return 0;
    }
}
