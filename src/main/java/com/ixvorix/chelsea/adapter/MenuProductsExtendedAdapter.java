/*
 * Shows menu products with a name, image, price, an optional struck-through old price and a cart
 * count, and edits the shared cart in StadiaCache.cartItems, which maps product id to unit count.
 * A row tap adds one unit through addToCart unless StadiaCache.productInfo marks the product as a
 * combo. A tap on the remove icon calls removeFromCart. Each change is followed by
 * notifyItemChanged so the row rebinds from the cart. removeFromCart also clears combo and
 * cross-sale cache entries keyed by product id and unit number, and subtracts the linked
 * cross-sale quantities from the cart. Add, removal and info taps are posted as MenuProductData
 * events on the BusProvider bus.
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

public class MenuProductsExtendedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    /**
     * This field is reassigned on every bind before it is used, so no value carries over between
     * rows.
     */
    private String imageLink;

    private List<MenuProduct> items;

    public MenuProductsExtendedAdapter(List<MenuProduct> items, Context context) {
        this.items = items;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_extended, parent, false);
        return new MenuProductsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates MenuProductsViewHolder instances.
        setItemDetails((MenuProductsViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // items must be non-null, since size is called on it directly.
        return items.size();
    }

    private void setItemDetails(final MenuProductsViewHolder holder, final int position) {
        final MenuProduct product = items.get(position);

        holder.tvProductName.setText(product.getName());

        // A null, blank or literal null image URL is replaced by no_product_photo.jpg under
        // HttpUtils.PRODUCT_IMAGE_BASE_URL.
        if (product.getImageUrl() == null || product.getImageUrl().trim().length() <= 0 || "null".equalsIgnoreCase(product.getImageUrl())) {
            imageLink = HttpUtils.PRODUCT_IMAGE_BASE_URL + "no_product_photo.jpg";
        } else {
            imageLink = product.getImageUrl();
        }

        // http links are rewritten to https before Picasso loads them.
        if (imageLink.contains("http://"))
            imageLink = imageLink.replace("http://", "https://");

        Picasso.get().load(imageLink).fit().placeholder(R.drawable.no_product_photo)
                .error(R.drawable.no_product_photo).centerInside().into(holder.ivProduct);

        if (product.getPrice() == 0) {
            holder.tvPrice.setText(mContext.getString(R.string.free));
        } else {
            holder.tvPrice.setText(FormatUtils.formatPriceWithCurrency(product.getPrice(), mContext));
        }

        // A nonzero old price is shown with the strike-through flag added to the view's existing
        // paint flags; zero hides the view with GONE.
        if (product.getOldPrice() != 0) {
            holder.tvOldPrice.setText(FormatUtils.formatPriceWithCurrency(product.getOldPrice(), mContext));
            holder.tvOldPrice.setPaintFlags(holder.tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvOldPrice.setVisibility(View.VISIBLE);
        } else {
            holder.tvOldPrice.setVisibility(View.GONE);
        }

        // A description that is null, empty or the literal text null hides the info icon;
        // otherwise the icon carries the product id as its tag.
        if (product.getDescription() == null || "".equals(product.getDescription()) || "null".equals(product.getDescription())) {
            holder.ivProductInfo.setVisibility(View.GONE);
        } else {
            holder.ivProductInfo.setVisibility(View.VISIBLE);
            holder.ivProductInfo.setTag(product.getId());
        }

        // shopping cart
        if (StadiaCache.cartItems.containsKey(product.getId()) && StadiaCache.cartItems.get(product.getId()) > 0) {
            // The count label and remove icon appear only when the cart holds a positive count for
            // this id, for example x2 for two units; otherwise the label is emptied and the icon
            // set GONE.
            holder.ivProductRemove.setVisibility(View.VISIBLE);

            holder.tvProductCount.setText("x");
            holder.tvProductCount.append(String.valueOf(StadiaCache.cartItems.get(product.getId())));
            holder.tvProductCount.setVisibility(View.VISIBLE);
        } else {
            holder.tvProductCount.setText("");
            holder.ivProductRemove.setVisibility(View.GONE);
        }

        // set tag for click listeners
        holder.ivProductRemove.setTag(product.getId());
        // set tag for product item
        holder.clItem.setTag(product.getId());

        // An info tap posts code 3 with the id from the icon's tag; an unparsable tag gives 0 and
        // nothing is posted.
        holder.ivProductInfo.setOnClickListener(view -> {
            int productId;
            try {
                productId = Integer.parseInt(view.getTag().toString());
            } catch (NumberFormatException exception) {
                productId = 0;
                Log.e("SCChelsea", "MenuProductsAdapter: " + exception.getMessage());
            }

            if (productId > 0) {
                BusProvider.getInstance().post(new MenuProductData(productId, 3));
            }
        });

        // Row taps are ignored while StadiaCache.browseMenu is true.
        holder.clItem.setOnClickListener(view -> {
            // ignore clicks in browse-only mode
            if (!StadiaCache.browseMenu) {

                int productId;
                try {
                    productId = Integer.parseInt(view.getTag().toString());
                } catch (NumberFormatException exception) {
                    productId = 0;
                    Log.e("SCChelsea", "MenuProductsAdapter: " + exception.getMessage());
                }

                // Combo products are not added to the cart here, but code 1 is still posted for
                // them, as it is for plain products after addToCart. StadiaCache.productInfo must
                // hold an entry for the id.
                if (productId > 0) {
                    // if product has no combo, add it to cart
                    if (!StadiaCache.productInfo.get(productId).isComboProduct()) {
                        addToCart(productId);
                        notifyItemChanged(position);
                    }
                    BusProvider.getInstance().post(new MenuProductData(productId, 1));
                }
            }
        });

        // After a positive id is parsed, a remove tap always posts code 2, even when the cart held
        // none of that product.
        holder.ivProductRemove.setOnClickListener(view -> {
            int productId;
            try {
                productId = Integer.parseInt(view.getTag().toString());
            } catch (NumberFormatException exception) {
                productId = 0;
                Log.e("SCChelsea", "MenuProductsAdapter: " + exception.getMessage());
            }

            if (productId > 0) {
                // remove from cart
                removeFromCart(productId);
                // refresh adapter
                notifyItemChanged(position);
                // post the removal event
                BusProvider.getInstance().post(new MenuProductData(productId, 2));
            }
        });
    }

    /**
     * Holds the row views; ButterKnife.bind fills the annotated fields from the inflated layout.
     */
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

        public MenuProductsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Add product to the local cart
     *
     * @param productId product id
     */
    private void addToCart(int productId) {
        // A missing id counts as 0, so the first add stores 1 and each later add stores one more.
        int pcs = StadiaCache.cartItems.containsKey(productId) ? StadiaCache.cartItems.get(productId) : 0;

        pcs++;
        // add to local cart
        StadiaCache.cartItems.put(productId, pcs);
    }

    /**
     * Remove product from the local cart
     *
     * @param productId product id
     */
    private void removeFromCart(int productId) {
        // pcs is the count before removal and is used below as the unit number in cache keys; for
        // product 12 held 3 times, the combo entry under key 12_3 is the one removed.
        int pcs = StadiaCache.cartItems.containsKey(productId) ? StadiaCache.cartItems.get(productId) : 0;

        int newPcs = pcs - 1;

        // A count that drops to 0 or below removes the id from the cart instead of being stored.
        if (newPcs > 0) {
            // save new pcs
            StadiaCache.cartItems.put(productId, newPcs);
        } else {
            // remove from local cart
            StadiaCache.cartItems.remove(productId);
        }

        // if combo products have been added, remove them from cache
        if (StadiaCache.comboItemProducts.containsKey(productId + "_" + pcs))
            StadiaCache.comboItemProducts.remove(productId + "_" + pcs);

        // if the product has cross sell related products, remove them from cache
        if (StadiaCache.crossSaleItemProducts.containsKey(productId + "_" + pcs)) {
            // Example: removing product 12 when the cart held 3 looks up key 12_3. For a linked id
            // 40, it reads key 12_3_40, say 2, deletes that key and subtracts 2 from the cart
            // count of 40.
            ArrayList<Integer> crossSaleProductIds = StadiaCache.crossSaleItemProducts.get(productId + "_" + pcs);
            // remove all cross sale items from cart
            for (int i = 0; i < crossSaleProductIds.size(); i++) {
                int id = crossSaleProductIds.get(i);
                int crossSellQty;
                if (StadiaCache.crossSaleItemProductsQty.containsKey(productId + "_" + pcs + "_" + id)) {
                    crossSellQty = StadiaCache.crossSaleItemProductsQty.get(productId + "_" + pcs + "_" + id);
                    StadiaCache.crossSaleItemProductsQty.remove(productId + "_" + pcs + "_" + id);
                } else {
                    // Without a stored quantity, one unit of the linked product is taken away.
                    crossSellQty = 1;
                }

                // A linked product missing from the cart starts at 0, so the result goes below
                // zero and the id is removed; any result of 0 or less removes the linked id from
                // the cart.
                int qty = StadiaCache.cartItems.containsKey(id) ? StadiaCache.cartItems.get(id) : 0;

                qty -= crossSellQty;

                if (qty > 0) {
                    // save new pcs
                    StadiaCache.cartItems.put(id, qty);
                } else {
                    // remove from local cart
                    StadiaCache.cartItems.remove(id);
                }
            }
            // remove the list of cross sell items
            StadiaCache.crossSaleItemProducts.remove(productId + "_" + pcs);
        }
    }
}
