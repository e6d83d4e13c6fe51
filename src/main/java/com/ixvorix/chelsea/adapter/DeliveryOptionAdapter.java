/*
 * Lists delivery options in a RecyclerView and draws one of them as selected, with a bold font and
 * a translucent primary-colour background. Rows are read from a SparseArray by index, and each row
 * shows the option's description. Taps are not handled here: each view holder passes the tapped
 * view, its adapter position and a tag string to the RecyclerViewClickListener supplied in the
 * constructor.
 */
package com.ixvorix.chelsea.adapter;

import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.interfaces.RecyclerViewClickListener;
import com.ixvorix.chelsea.rest.bean.DeliveryOption;

public class DeliveryOptionAdapter extends RecyclerView.Adapter<DeliveryOptionAdapter.DeliveryItemViewHolder> {
    private final SparseArray<DeliveryOption> deliveryOptions;
    /**
     * This is an index into the SparseArray's order, not a key. Because it is final, the
     * highlighted row stays the same for the life of this adapter.
     */
    private final int selectedItem;
    private RecyclerViewClickListener itemListener;

    public DeliveryOptionAdapter(RecyclerViewClickListener listener, SparseArray<DeliveryOption> deliveryOptions, int selected) {
        itemListener = listener;
        this.selectedItem = selected;
        this.deliveryOptions = deliveryOptions;
    }

    @Override
    public int getItemCount() {
        return deliveryOptions.size();
    }

    @NonNull
    @Override
    public DeliveryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery, parent, false);
        return new DeliveryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeliveryItemViewHolder holder, int position) {
        // valueAt reads by index in ascending key order, so position 0 is the entry with the
        // smallest key, whatever that key is.
        holder.tvDelivery.setText(deliveryOptions.valueAt(position).getDesc());
        // Both branches set the font and the background because holders are recycled; without the
        // else branch, a reused row could keep the bold selected styling.
        if (selectedItem == position) {
            Typeface font = ResourcesCompat.getFont(holder.tvDelivery.getContext(), R.font.font_bold);
            holder.tvDelivery.setTypeface(font);
            holder.rlDeliveryItem.setBackgroundColor(holder.rlDeliveryItem.getContext().getResources().getColor(R.color.primary_color_transparent));
        } else {
            Typeface font = ResourcesCompat.getFont(holder.tvDelivery.getContext(), R.font.font_regular);
            holder.tvDelivery.setTypeface(font);
            holder.rlDeliveryItem.setBackgroundColor(holder.rlDeliveryItem.getContext().getResources().getColor(R.color.white));
        }
    }

    public class DeliveryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tvDelivery) TextView tvDelivery;
        @BindView(R.id.rlDeliveryItem) RelativeLayout rlDeliveryItem;

        String TAG = "DeliveryOptionAdapter";

        DeliveryItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // TAG tells a shared listener which adapter the click came from. getAdapterPosition
            // returns RecyclerView.NO_POSITION (-1) if the item is no longer in the adapter.
            itemListener.recyclerViewListClicked(view, this.getAdapterPosition(), TAG);
        }
    }
}
