/*
 * Builds one row per product from an ArrayList, showing its name, formatted price, a remotely
 * loaded image and a cart count read from the shared StadiaCache.tokenCartItems map. Rows are
 * recycled through a holder kept as the row's tag, and ButterKnife binds the child views once for
 * each inflated row. The add and remove buttons carry the product id as their tag. Two shared
 * click listeners parse that id back and post a TokensData event on the BusProvider bus, so any
 * change to the cart is left to whatever subscribes to it.
 */
package com.ixvorix.chelsea.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.TokensData;
import com.ixvorix.chelsea.rest.bean.Product;
import com.ixvorix.chelsea.utils.FormatUtils;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import java.util.ArrayList;

public class TokensAdapter extends ArrayAdapter<Product> {

    private static final String TAG = "SCChelsea";

    /**
     * Same list handed to the superclass; getCount and getView read it directly.
     */
    private ArrayList<Product> datas;
    private Context mContext;
    private Activity mActivity;
    /**
     * Overwritten on every getView call, so it only holds the most recently bound product; the
     * listeners read the id from the view tag instead.
     */
    private Product data;

    public TokensAdapter(Activity activity, Context ctx, int resource, ArrayList<Product> objects) {
        super(ctx, resource, objects);
        mActivity = activity;
        mContext = ctx;
        datas = objects;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        if (datas != null)
            return datas.size();
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        data = datas.get(position);
        TokenViewHolder holder;

        // Only a fresh inflation creates a holder; recycled rows reuse the one saved in their tag.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_token, null);
            holder = new TokenViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TokenViewHolder) convertView.getTag();
        }

        if (holder != null) {
            holder.tvTokenName.setText(data.getName());
            holder.tvPrice.setText(FormatUtils.formatPriceWithCurrency(data.getPrice(), mContext));

            //PRODUCT IMAGE
            String strImageUrl;
            // Image source order: a full imageUrl wins, then a bare image name becomes base URL +
            // name + ".png", else the fallback file on the same base URL. Blank values and the
            // literal text "null" in any case count as missing.
            if (data.getImageUrl() != null && data.getImageUrl().trim().length() > 0 && !"null".equalsIgnoreCase(data.getImageUrl())) {
                strImageUrl = data.getImageUrl();
            }
            else if (data.getImage() != null && data.getImage().trim().length() > 0 && !"null".equalsIgnoreCase(data.getImage())) {
                strImageUrl = HttpUtils.PRODUCT_IMAGE_BASE_URL + data.getImage() + ".png";
            }
            else {
                strImageUrl = HttpUtils.PRODUCT_IMAGE_BASE_URL + "no_product_photo.jpg";
            }

            if (strImageUrl.contains("http://")) {
                strImageUrl = strImageUrl.replace("http://", "https://");
            }

            Picasso.get()
                    .load(strImageUrl)
                    .placeholder(R.drawable.no_product_photo)
                    .error(R.drawable.no_product_photo)
                    .resizeDimen(R.dimen.product_image_size, R.dimen.product_image_size)
                    .centerInside()
                    .into(holder.ivToken);

            // Rows are recycled, so the id tags must be reset on every bind or a click would act
            // on a previous product.
            holder.ivAddToken.setTag(data.getId());
            holder.ivAddToken.setOnClickListener(mOnAddClickListener);
            holder.ivRemoveToken.setTag(data.getId());
            holder.ivRemoveToken.setOnClickListener(mOnRemoveClickListener);

            // A product id missing from the map counts as zero. If the map is null, the count
            // label and remove button keep whatever state the recycled row had.
            if (StadiaCache.tokenCartItems != null) {
                int count = StadiaCache.tokenCartItems.containsKey(data.getId()) ? StadiaCache.tokenCartItems.get(data.getId()) : 0;
                if (holder.tvTokenCount != null) {
                    if (count > 0) {
                        holder.tvTokenCount.setText("x" + count);
                        holder.tvTokenCount.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the view's space in the layout, so the row does not
                        // shift when a count appears.
                        holder.tvTokenCount.setVisibility(View.INVISIBLE);
                    }
                }

                if (holder.ivRemoveToken != null) {
                    if (count > 0) {
                        holder.ivRemoveToken.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivRemoveToken.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        return convertView;
    }

    private View.OnClickListener mOnAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stays 0 if the tag isn't numeric, and the positive-id check then posts nothing.
            int productId = 0;
            try {
                productId = Integer.parseInt(view.getTag().toString());
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "TokensAdapter: " + nfe.getMessage());
            }
            // Flags (true, false) mark an add; the parent is cast to RelativeLayout so the
            // subscriber can reach the row, which throws if the button's parent is another type.
            if (productId > 0)
                BusProvider.getInstance().post(new TokensData(true, false, productId, (RelativeLayout) view.getParent()));
        }
    };

    private View.OnClickListener mOnRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Mirrors the add listener but posts flags (false, true) to request a removal.
            int productId = 0;
            try {
                productId = Integer.parseInt(view.getTag().toString());
            } catch (NumberFormatException nfe) {
                Log.e(TAG, "TokensAdapter: " + nfe.getMessage());
            }
            if (productId > 0)
                BusProvider.getInstance().post(new TokensData(false, true, productId, (RelativeLayout) view.getParent()));
        }
    };

    public static class TokenViewHolder {
        @BindView(R.id.tvTokenName)
        TextView tvTokenName;
        @BindView(R.id.tvTokenCount)
        TextView tvTokenCount;
        @BindView(R.id.tvPrice)
        TextView tvPrice;
        @BindView(R.id.ivToken)
        ImageView ivToken;
        @BindView(R.id.ivAddToken)
        ImageView ivAddToken;
        @BindView(R.id.ivRemoveToken)
        ImageView ivRemoveToken;

        /**
         * Binds each annotated field to the child of v with that id.
         */
        public TokenViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
