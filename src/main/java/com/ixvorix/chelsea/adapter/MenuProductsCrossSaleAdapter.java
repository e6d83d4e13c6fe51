/*
 * Shows a list of cross-sale menu products and lets the user build a selection in the static
 * ProductCrossSaleFragment.productsQty map, which is keyed by product id. Each bound row reads its
 * count from that map. Tapping a row adds one unit through checkMaxQty and addToCrossSaleCart, and
 * tapping the remove icon takes one away; both paths call notifyItemChanged so the row is bound
 * again with the new count. Two limits apply, with -1 meaning unlimited: crossProductMax caps how
 * many distinct products are held, and crossProductMaxQTY caps the units of one product. Adds,
 * info requests and limit errors are sent as MenuProductData events on the BusProvider bus.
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
import com.ixvorix.chelsea.fragments.ProductCrossSaleFragment;
import com.ixvorix.chelsea.utils.FormatUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import java.util.List;

public class MenuProductsCrossSaleAdapter extends
        RecyclerView.Adapter<MenuProductsCrossSaleAdapter.MenuProductsCrossSaleViewHolder> {

    private final Context mContext;

    private List<MenuProduct> items;
    /**
     * Maximum number of distinct products in productsQty, or -1 for no limit; read by checkMaxQty.
     */
    private int crossProductMax;
    /**
     * Maximum units of a single product, or -1 for no limit; read by addToCrossSaleCart.
     */
    private int crossProductMaxQTY;

    public MenuProductsCrossSaleAdapter(List<MenuProduct> items, int maxProd, int qtyProd, Context context) {
        this.items = items;
        this.crossProductMax = maxProd;
        this.crossProductMaxQTY = qtyProd;
        this.mContext = context;
    }

    @Override
    public MenuProductsCrossSaleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_extended, parent, false);
        return new MenuProductsCrossSaleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuProductsCrossSaleViewHolder holder, final int adapterPosition) {
        final MenuProduct submenuProduct = items.get(adapterPosition);

        holder.tvProductName.setText(submenuProduct.getName());
        String imageLink = submenuProduct.getImageUrl();
        if (imageLink.contains("http://"))
            imageLink = imageLink.replace("http://", "https://");

        // The same no_product_photo drawable is shown while loading and on failure; fit with
        // centerInside scales the image into the view bounds without cropping.
        Picasso.get().load(imageLink).fit().placeholder(R.drawable.no_product_photo)
                .error(R.drawable.no_product_photo).centerInside().into(holder.ivProduct);

        // A price of exactly zero shows the localized free text instead of a formatted amount.
        if (submenuProduct.getPrice() == 0) {
            holder.tvPrice.setText(mContext.getString(R.string.free));
        } else {
            holder.tvPrice.setText(FormatUtils.formatPriceWithCurrency(submenuProduct.getPrice(), mContext));
        }

        // The product id is stored as the row tag and parsed back inside the listener, so the
        // listener does not need the bound item.
        holder.clItem.setTag(submenuProduct.getId());
        holder.clItem.setOnClickListener(view -> {
            // ignore clicks in browse-only mode
            if (!StadiaCache.browseMenu) {

                int productId;
                try {
                    // A tag that is not a valid integer gives id 0, which blocks the add below.
                    productId = Integer.parseInt(view.getTag().toString());
                } catch (NumberFormatException exception) {
                    productId = 0;
                    Log.e("SCChelsea", "MenuProductsComboAdapter: " + exception.getMessage());
                }

                // check if we have not reached the max products in combo
                if (checkMaxQty()) {
                    // add product to cross sale cart
                    boolean added = false;
                    // Only a positive id is added, but notifyItemChanged runs either way so the
                    // row rebinds with whatever count productsQty now holds; code 1 is posted only
                    // when addToCrossSaleCart returned true.
                    if (productId > 0) {
                        added = addToCrossSaleCart(productId, 1);
                    }
                    // refresh adapter
                    notifyItemChanged(adapterPosition);

                    // post the add event, when it was added
                    if (added) BusProvider.getInstance().post(new MenuProductData(productId, 1));
                } else {
                    // When checkMaxQty fails, no count changes and only code 4 is posted, carrying
                    // the parsed id, which is 0 if parsing failed.
                    BusProvider.getInstance().post(new MenuProductData(productId, 4));
                }
            }
        });

        // A description that is null, empty or the literal text null hides the info icon;
        // otherwise the icon carries the product id as its tag for the info listener.
        if (submenuProduct.getDescription() == null || "".equals(submenuProduct.getDescription()) || "null".equals(submenuProduct.getDescription())) {
            holder.ivProductInfo.setVisibility(View.GONE);
        } else {
            holder.ivProductInfo.setVisibility(View.VISIBLE);
            holder.ivProductInfo.setTag(submenuProduct.getId());
        }

        // get product qty
        int pcs = getQtyFromCrossSaleCart(submenuProduct.getId());

        // A positive count shows the remove icon and a label such as x3, built from the x prefix
        // followed by the count.
        if (pcs > 0) {
            // display remove button
            holder.ivProductRemove.setVisibility(View.VISIBLE);

            holder.tvProductCount.setText("x");
            holder.tvProductCount.append(String.valueOf(pcs));
            holder.tvProductCount.setVisibility(View.VISIBLE);

            // set tag for click listeners
            holder.ivProductRemove.setTag(submenuProduct.getId());

            // Each tap takes one unit away through removeFromCrossSaleCart and rebinds this row;
            // no bus event is posted for a removal.
            holder.ivProductRemove.setOnClickListener(view -> {
                int productId;
                try {
                    productId = Integer.parseInt(view.getTag().toString());
                } catch (NumberFormatException exception) {
                    productId = 0;
                    Log.e("SCChelsea", "MenuProductsComboFragment: " + exception.getMessage());
                }

                if (productId > 0) {
                    removeFromCrossSaleCart(productId);
                    // refresh adapter
                    notifyItemChanged(adapterPosition);
                }
            });
        } else {
            // hide remove button
            holder.ivProductRemove.setVisibility(View.INVISIBLE);
            // With no units, the label and remove icon are set INVISIBLE, which unlike GONE keeps
            // their layout space.
            holder.tvProductCount.setText("");
            holder.tvProductCount.setVisibility(View.INVISIBLE);
        }

        // The info icon posts code 3 for a positive id; when the description is empty the icon is
        // hidden and cannot be tapped.
        holder.ivProductInfo.setOnClickListener(view -> {
            int productId;
            try {
                productId = Integer.parseInt(view.getTag().toString());
            } catch (NumberFormatException exception) {
                productId = 0;
                Log.e("SCChelsea", "MenuProductsComboAdapter: " + exception.getMessage());
            }

            if (productId > 0) {
                BusProvider.getInstance().post(new MenuProductData(productId, 3));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Holds the row views; ButterKnife.bind fills the annotated fields from the inflated
     * item_product_extended layout using the ids in the annotations.
     */
    public class MenuProductsCrossSaleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivProduct)
        ImageView ivProduct;

        @BindView(R.id.tvProductName)
        TextView tvProductName;

        @BindView(R.id.ivProductInfo)
        ImageView ivProductInfo;

        @BindView(R.id.tvPrice)
        TextView tvPrice;

        @BindView(R.id.ivRemoveProduct)
        ImageView ivProductRemove;

        @BindView(R.id.tvProductCount)
        TextView tvProductCount;

        @BindView(R.id.clItem)
        ConstraintLayout clItem;

        public MenuProductsCrossSaleViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Check if the selected products qty ha reached the max
     *
     * @return true if we have not reached the max-allowed products
     */
    private boolean checkMaxQty() {
        // This counts distinct entries, not total units. With crossProductMax 2 and products 5 and
        // 9 already held, the size 2 is not below 2, so a further tap is refused, even a tap on
        // product 5.
        return crossProductMax == -1 || ProductCrossSaleFragment.productsQty.size() < crossProductMax;
    }

    /**
     * Add product to the local cross sale cart
     *
     * @param productId product id
     * @param pcs       product qty
     * @return true if the product was added
     */
    private boolean addToCrossSaleCart(int productId, int pcs) {
        // check if product was added before
        if (ProductCrossSaleFragment.productsQty.get(productId) > 0) {
            // update pcs
            pcs += ProductCrossSaleFragment.productsQty.get(productId);
        }

        // check if it follows the rules
        if (crossProductMaxQTY != -1 && pcs > crossProductMaxQTY) {
            // send error message
            BusProvider.getInstance().post(new MenuProductData(productId, 5));
            // Example: with 2 units already held and crossProductMaxQTY 2, pcs becomes 3, which
            // exceeds the cap, so code 5 is posted and the stored count stays 2.
            return false;
        } else {
            // save new pcs
            ProductCrossSaleFragment.productsQty.put(productId, pcs);
            // The stored value is the new total and replaces the previous count.
            return true;
        }
    }

    /**
     * Remove product from the local cross sale cart
     *
     * @param productId product id
     */
    private void removeFromCrossSaleCart(int productId) {
        // A non-positive stored count becomes 0 rather than going negative. For example, 3 becomes
        // 2 and is stored, while 1 becomes 0 and the entry is deleted so it no longer counts
        // toward the size checked in checkMaxQty.
        int pcs = ProductCrossSaleFragment.productsQty.get(productId) > 0 ? ProductCrossSaleFragment.productsQty.get(productId) - 1 : 0;

        if (pcs > 0) {
            // save new pcs
            ProductCrossSaleFragment.productsQty.put(productId, pcs);
        } else {
            // remove from cache
            ProductCrossSaleFragment.productsQty.delete(productId);
        }
    }

    /**
     * Return product qty
     *
     * @param productId product id
     * @return qty
     */
    private int getQtyFromCrossSaleCart(int productId) {
        int pcs;
        // A non-positive stored value is reported as 0, so callers only see zero or a positive
        // count.
        if (ProductCrossSaleFragment.productsQty.get(productId) > 0) {
            pcs = ProductCrossSaleFragment.productsQty.get(productId);
        } else {
            pcs = 0;
        }

        return pcs;
    }
}
