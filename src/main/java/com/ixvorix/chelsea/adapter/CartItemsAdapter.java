/*
 * Shows CartItem entries in a list through an ArrayAdapter, picking one of four view types per row
 * from the item's parent id, related flag and price. getView inflates a layout for that type,
 * stores a holder as the view's tag, and on reuse reads that tag back by the same type.
 * setPastOrder chooses between the order-history and cart variant of each layout. Product rows
 * show the unit price and a qty × price total. Related rows with a price show only the total.
 * Combo rows and related rows without a price show only name and quantity.
 */
package com.ixvorix.chelsea.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.bean.CartItem;
import com.ixvorix.chelsea.utils.FormatUtils;

import java.util.ArrayList;

public class CartItemsAdapter extends ArrayAdapter<CartItem> {
    /**
     * Same list passed to the ArrayAdapter constructor; counts and row data are read from this
     * field.
     */
    private ArrayList<CartItem> datas;
    private Activity mActivity;
    /**
     * Only views inflated after a change get the other layout, because recycled views keep the
     * layout they were inflated with.
     */
    private boolean isPastOrder = false;

    private static final int TYPE_PRODUCT_ITEM = 0;
    private static final int TYPE_COMBO_ITEM = 1;
    private static final int TYPE_RELATED_ITEM_WITH_PRICE = 2;
    private static final int TYPE_RELATED_ITEM_WITHOUT_PRICE = 3;
    /**
     * Highest type constant plus one, so every type value from 0 to 3 is a valid view type for the
     * list.
     */
    private static final int TYPE_MAX_COUNT = TYPE_RELATED_ITEM_WITHOUT_PRICE + 1;

    public CartItemsAdapter(Activity activity, Context context, ArrayList<CartItem> datas) {
        super(context, R.layout.item_cart_item, datas);
        mActivity = activity;
        this.datas = datas;
    }

    /**
     * Counts from datas rather than the superclass, and returns 0 when the list is null.
     */
    public int getCount() {
        if (datas != null)
            return datas.size();
        else
            return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {

        // The order of the tests matters. A child item (parentItemId > 0) that is not related
        // becomes a combo row. Any related item is split by price, where exactly 0.0 means no
        // price. Everything else, including a null entry, is a plain product. Example:
        // parentItemId 5 with related false gives TYPE_COMBO_ITEM; related true with price 2.5
        // gives TYPE_RELATED_ITEM_WITH_PRICE.
        if (datas != null && datas.get(position) != null) {
            if ((datas.get(position).getParentItemId() > 0) && (!datas.get(position).isRelatedItem())) {
                return TYPE_COMBO_ITEM;
            } else if (datas.get(position).isRelatedItem()) {
                if(datas.get(position).getPrice() == 0.0f){
                    return TYPE_RELATED_ITEM_WITHOUT_PRICE;
                }else{
                    return TYPE_RELATED_ITEM_WITH_PRICE;
                }
            } else {
                return TYPE_PRODUCT_ITEM;
            }
        }
        return TYPE_PRODUCT_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One type value drives inflation, holder lookup and filling, so the tag cast below always
        // matches the holder class created for that type.
        int type = getItemViewType(position);

        CartItemViewHolder cartItemViewHolder = null;
        CartComboItemViewHolder cartComboItemViewHolder = null;
        CartRelatedPriceItemViewHolder cartRelatedItemViewHolder = null;
        // A fresh view gets a new layout and holder, kept in the tag for reuse. Since
        // getViewTypeCount covers all four types, a recycled convertView comes from a row of the
        // same type.
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            switch (type) {
                case TYPE_PRODUCT_ITEM:
                    if (isPastOrder)
                        convertView = inflater.inflate(R.layout.item_order_item, null);
                    else
                        convertView = inflater.inflate(R.layout.item_cart_item, null);
                    cartItemViewHolder = new CartItemViewHolder(convertView);
                    convertView.setTag(cartItemViewHolder);
                    break;
                // Falls through: combo rows and unpriced related rows share the name-and-quantity
                // layout and holder.
                case TYPE_COMBO_ITEM:

                case TYPE_RELATED_ITEM_WITHOUT_PRICE:
                    if (isPastOrder)
                        convertView = inflater.inflate(R.layout.item_order_combo_item, null);
                    else
                        convertView = inflater.inflate(R.layout.item_cart_combo_item, null);

                    cartComboItemViewHolder = new CartComboItemViewHolder(convertView);
                    convertView.setTag(cartComboItemViewHolder);
                    break;
                case TYPE_RELATED_ITEM_WITH_PRICE:
                    if (isPastOrder)
                        convertView = inflater.inflate(R.layout.item_order_related_price, null);
                    else
                        convertView = inflater.inflate(R.layout.item_cart_related_price, null);

                    cartRelatedItemViewHolder = new CartRelatedPriceItemViewHolder(convertView);
                    convertView.setTag(cartRelatedItemViewHolder);
                    break;
                default:
                    if (isPastOrder)
                        convertView = inflater.inflate(R.layout.item_order_item, null);
                    else
                        convertView = inflater.inflate(R.layout.item_cart_item, null);
                    cartItemViewHolder = new CartItemViewHolder(convertView);
                    break;
            }
        } else {
            // For a reused view, the tag is cast to the holder class tied to this type.
            switch (type) {
                case TYPE_PRODUCT_ITEM:
                    cartItemViewHolder = (CartItemViewHolder) convertView.getTag();
                    break;

                case TYPE_RELATED_ITEM_WITH_PRICE:
                    cartRelatedItemViewHolder = (CartRelatedPriceItemViewHolder) convertView.getTag();
                    break;

                case TYPE_COMBO_ITEM:

                case TYPE_RELATED_ITEM_WITHOUT_PRICE:
                    cartComboItemViewHolder = (CartComboItemViewHolder) convertView.getTag();
                    break;

                default:
                    cartItemViewHolder = (CartItemViewHolder) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_PRODUCT_ITEM:
                if (cartItemViewHolder != null) {
                    cartItemViewHolder.productName.setText(datas.get(position).getProductName());
                    cartItemViewHolder.qty.setText(String.valueOf(datas.get(position).getQty()));
                    cartItemViewHolder.price.setText(FormatUtils.formatPriceWithCurrency(datas.get(position).getPrice(), mActivity));
                    // The total is qty times the unit price, for example 3 × 2.50 = 7.50, before
                    // FormatUtils adds the currency.
                    cartItemViewHolder.total.setText(FormatUtils.formatPriceWithCurrency(datas.get(position).getQty() * datas.get(position).getPrice(), mActivity));
                }
                break;
            case TYPE_COMBO_ITEM:

            case TYPE_RELATED_ITEM_WITHOUT_PRICE:
                if (cartComboItemViewHolder != null) {
                    cartComboItemViewHolder.productName.setText(datas.get(position).getProductName());
                    cartComboItemViewHolder.qty.setText(String.valueOf(datas.get(position).getQty()));
                }
                break;
            case TYPE_RELATED_ITEM_WITH_PRICE:
                if (cartRelatedItemViewHolder != null) {
                    cartRelatedItemViewHolder.productName.setText(datas.get(position).getProductName());
                    cartRelatedItemViewHolder.qty.setText(String.valueOf(datas.get(position).getQty()));
                    // Priced related rows have no unit-price view, so only the computed total is
                    // shown.
                    cartRelatedItemViewHolder.total.setText(FormatUtils.formatPriceWithCurrency(datas.get(position).getQty() * datas.get(position).getPrice(), mActivity));
                }
                break;
        }
        return convertView;
    }

    /**
     * Takes effect only for rows inflated afterwards, so it should be set before the list is first
     * drawn.
     */
    public void setPastOrder(boolean pastOrder) {
        isPastOrder = pastOrder;
    }

    /**
     * Shared name and quantity fields. This class has no constructor that binds views, so only its
     * subclasses bind them.
     */
    public static class CartItemHolder {
        @BindView(R.id.tvProductName) TextView productName;
        @BindView(R.id.tvPrQty) TextView qty;
    }

    /**
     * Holder for combo rows and unpriced related rows; it binds only the inherited name and
     * quantity.
     */
    public static class CartComboItemViewHolder extends CartItemHolder {
        public CartComboItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class CartItemViewHolder extends CartItemHolder {
        @BindView(R.id.tvPrPrice) TextView price;
        @BindView(R.id.tvPrTotal) TextView total;

        public CartItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class CartRelatedPriceItemViewHolder extends CartItemHolder {
        /**
         * Declares its own total field, separate from CartItemViewHolder's, because this row has
         * no price view.
         */
        @BindView(R.id.tvPrTotal) TextView total;

        public CartRelatedPriceItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
