/*
 * A RecyclerView adapter that shows at most the first five menu products, each row with an image,
 * price, optional struck-through old price, info icon and cart count. Cart quantities live in
 * static maps on StadiaCache, which this adapter reads while binding and changes on taps. Each row
 * view carries the product id as a tag, which the click listeners parse back. Row taps add one
 * unit and post a MenuProductData with code 1, remove taps take one unit off and post code 2, and
 * info taps post code 3.
 */
package com.ixvorix.chelsea.adapter;

import android.content.Context;
import android.graphics.Paint;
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
import com.ixvorix.chelsea.utils.FormatUtils;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import java.util.ArrayList;
import java.util.List;

public class MenuProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, in which case the list shows no rows.
     */
    private List<MenuProduct> items;
    private final String groupTitle;
    private final Context mContext;
    private final View rootView;

    /**
     * Field reused by every bind and overwritten on each setItemDetails call, so it holds no
     * per-row state.
     */
    private String imageLink;

    public static class MenuProductsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ivProduct)
        ImageView ivProduct;
        @BindView(R.id.tvPrice)
        TextView tvPrice;
        @BindView(R.id.tvOldPrice)
        TextView tvOldPrice;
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

        public MenuProductsViewHolder(View v) {
            super(v);
            // Must run before setItemDetails touches the bound views, or they would be null.
            ButterKnife.bind(this, v);
        }
    }

    public MenuProductsAdapter(List<MenuProduct> myDataset, String title, Context context, View view) {
        items = myDataset;
        groupTitle = title;
        mContext = context;
        rootView = view;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);

        return new MenuProductsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setItemDetails((MenuProductsViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        // Caps the row count, e.g. 8 products give 5 rows at positions 0 to 4.
        return Math.min(items.size(), 5);
    }

    private void setItemDetails(MenuProductsViewHolder holder, int position) {

        MenuProduct item = items.get(position);

        holder.tvProductName.setText(item.getName());

        // Accepts the URL only when it is non-blank and not the literal text "null" in any case;
        // otherwise the placeholder image on the product image server is used.
        if (item.getImageUrl() != null && item.getImageUrl().trim().length()>0 && !"null".equalsIgnoreCase(item.getImageUrl())) {
            imageLink = item.getImageUrl();
        } else {
            imageLink = HttpUtils.PRODUCT_IMAGE_BASE_URL + "no_product_photo.jpg";
        }

        if (imageLink.contains("http://")) imageLink = imageLink.replace("http://", "https://");

        // Placeholder and error share the local no-photo drawable, so a slow or failed load still
        // shows that picture.
        Picasso.get()
                .load(imageLink)
                .fit()
                .placeholder(R.drawable.no_product_photo)
                .error(R.drawable.no_product_photo)
                .centerInside()
                .into(holder.ivProduct);

        // Only an exact zero price shows the free label instead of a formatted amount.
        if (item.getPrice() == 0.00d)
            holder.tvPrice.setText(mContext.getString(R.string.free));
        else
            holder.tvPrice.setText(FormatUtils.formatPriceWithCurrency(item.getPrice(), mContext));

        // A zero old price means no earlier price, so the field is hidden; otherwise the
        // strike-through flag is OR'd into the existing paint flags.
        if (item.getOldPrice() != 0.00d) {
            holder.tvOldPrice.setText(FormatUtils.formatPriceWithCurrency(item.getOldPrice(), mContext));
            holder.tvOldPrice.setPaintFlags(holder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvOldPrice.setVisibility(View.VISIBLE);
        } else
            holder.tvOldPrice.setVisibility(View.GONE);

        // Unlike the URL check, this "null" comparison is case-sensitive; the id tag lets the info
        // listener know which product to report.
        if (item.getDescription() != null && !"".equals(item.getDescription()) && !"null".equals(item.getDescription())) {
            holder.ivProductInfo.setVisibility(View.VISIBLE);
            holder.ivProductInfo.setTag(item.getId());
        } else
            holder.ivProductInfo.setVisibility(View.GONE);

        // A quantity of 3 is shown as "x3"; a missing or zero entry clears the text and hides the
        // remove icon.
        if (StadiaCache.cartItems.containsKey(item.getId()) && StadiaCache.cartItems.get(item.getId()) > 0) {
            holder.ivProductRemove.setVisibility(View.VISIBLE);
            holder.tvProductCount.setText("x");
            holder.tvProductCount.append(String.valueOf(StadiaCache.cartItems.get(item.getId())));
            holder.tvProductCount.setVisibility(View.VISIBLE);
        } else {
            holder.tvProductCount.setText("");
            holder.ivProductRemove.setVisibility(View.GONE);
        }

        // Tags are reset on every bind so a recycled view always reports the product it now shows.
        holder.ivProductRemove.setTag(item.getId());
        holder.clItem.setTag(item.getId());

        holder.ivProductInfo.setOnClickListener(v -> {
            int productId = 0;
            try {
                // On a bad tag the id stays 0 and nothing is posted.
                productId = Integer.parseInt(v.getTag().toString());
            } catch (NumberFormatException ne) {
                Log.e("SCChelsea", "MenuProductsAdapter: " + ne.getMessage());
            }
            if (productId > 0) BusProvider.getInstance().post(new MenuProductData(productId, 3));
        });

        holder.clItem.setOnClickListener(v -> {
            // While browseMenu is set, row taps neither change the cart nor post events.
            if (!StadiaCache.browseMenu) {
                int productId = 0;
                try {
                    productId = Integer.parseInt(v.getTag().toString());
                } catch (NumberFormatException ne) {
                    Log.e("SCChelsea", "MenuProductsAdapter: " + ne.getMessage());
                }
                if (productId > 0) {
                    // Combo products are not added to the cart here, but the code 1 event is still
                    // posted for them.
                    if (!StadiaCache.productInfo.get(productId).isComboProduct()) {
                        addToCart(productId);
                        // Uses the position captured at bind time; the rebind refreshes the shown
                        // count.
                        notifyItemChanged(position);
                    }
                    BusProvider.getInstance().post(new MenuProductData(productId, 1));
                }
            }
        });

        holder.ivProductRemove.setOnClickListener(v -> {
            int productId = 0;
            try {
                productId = Integer.parseInt(v.getTag().toString());
            } catch (NumberFormatException ne) {
                Log.e("SCChelsea", "MenuProductsAdapter: " + ne.getMessage());
            }
            if (productId > 0) {
                removeFromCart(productId);
                notifyItemChanged(position);
                BusProvider.getInstance().post(new MenuProductData(productId, 2));
            }
        });

    }

    private void addToCart(int productId) {

        // A product absent from the map counts as 0, so the first tap stores 1.
        int qty = 0;
        if (StadiaCache.cartItems.containsKey(productId))
            qty = StadiaCache.cartItems.get(productId);
        qty++;
        StadiaCache.cartItems.put(productId, qty);
    }

    private void removeFromCart(int productId) {

        // The quantity before removal is kept in qty, because the combo and cross-sale keys use it
        // as a suffix, e.g. product 12 at quantity 3 uses "12_3".
        int qty = 0;
        if (StadiaCache.cartItems.containsKey(productId))
            qty = StadiaCache.cartItems.get(productId);

        int newQty = qty - 1;
        // At a new quantity of 0 or less the entry is removed rather than stored.
        if (newQty > 0) StadiaCache.cartItems.put(productId, newQty);
        else StadiaCache.cartItems.remove(productId);

        //Check if there are Combo items that have to be removed (keyed by the quantity before removal)
        if (StadiaCache.comboItemProducts.containsKey(productId + "_" + qty)) {
            StadiaCache.comboItemProducts.remove(productId + "_" + qty);
        }

        //Check if there are Cross-Sale products that have to be removed
        if (StadiaCache.crossSaleItemProducts.containsKey(productId + "_" + qty)) {
            // Cross-sale products tied to the unit being removed; each is reduced in the cart.
            ArrayList<Integer> alProducts = StadiaCache.crossSaleItemProducts.get(productId + "_" + qty);
            int qtyToRemove;
            int crossProductId;
            int crossQty;
            for (int i=0;i<alProducts.size();i++) {
                crossProductId = alProducts.get(i);
                // Defaults to one unit unless a per-product quantity was stored under a key like
                // "12_3_40", which is consumed here.
                qtyToRemove = 1;
                if (StadiaCache.crossSaleItemProductsQty.containsKey(productId + "_" + qty + "_" + crossProductId)) {
                    qtyToRemove = StadiaCache.crossSaleItemProductsQty.get(productId + "_" + qty + "_" + crossProductId);
                    StadiaCache.crossSaleItemProductsQty.remove(productId + "_" + qty + "_" + crossProductId);
                }
                //Remove from cart the products assigned to the current product
                crossQty = 0;
                if (StadiaCache.cartItems.containsKey(crossProductId))
                    crossQty = StadiaCache.cartItems.get(crossProductId);

                // E.g. 5 in cart minus 2 leaves 3; 2 minus 2 leaves 0, so the entry is dropped.
                crossQty = crossQty - qtyToRemove;
                if (crossQty > 0)
                    StadiaCache.cartItems.put(crossProductId, crossQty);
                else
                    StadiaCache.cartItems.remove(crossProductId);

            }
            //Remove products list from HashMap
            StadiaCache.crossSaleItemProducts.remove(productId + "_" + qty);
        }
    }
}
