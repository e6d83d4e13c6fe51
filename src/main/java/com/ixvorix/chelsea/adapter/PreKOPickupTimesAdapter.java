/*
 * Shows a fixed list of pickup-time strings in a RecyclerView and highlights the one row whose
 * position was given at construction with a bold font and a tinted background. Each row inflates
 * item_delivery, and ButterKnife binds its container and text view in the holder. A tap on any row
 * is forwarded to the shared RecyclerViewClickListener with the row's adapter position and this
 * adapter's simple class name as a tag. The highlight is fixed for the adapter's lifetime, so
 * moving it means building a new adapter with another position.
 */
package com.ixvorix.chelsea.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.interfaces.RecyclerViewClickListener;

import java.util.ArrayList;

public class PreKOPickupTimesAdapter extends RecyclerView.Adapter<PreKOPickupTimesAdapter.PreKOPickupTimesViewHolder> {

    private RecyclerViewClickListener itemListener;
    private final ArrayList<String> preKOPickupTimes;
    /**
     * Position of the highlighted row; a value outside 0..size-1, such as -1, leaves every row in
     * the regular style.
     */
    private final int selectedItem;

    public PreKOPickupTimesAdapter(RecyclerViewClickListener itemListener, ArrayList<String> preKOPickupTimes, int selectedItem) {
        this.itemListener = itemListener;
        this.preKOPickupTimes = preKOPickupTimes;
        this.selectedItem = selectedItem;
    }

    @Override
    public PreKOPickupTimesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery, parent, false);
        return new PreKOPickupTimesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PreKOPickupTimesViewHolder holder, int position) {
        holder.tvDelivery.setText(preKOPickupTimes.get(position));

        // Both branches set the font and the background because holders are recycled: a holder
        // last bound as the selected row would otherwise keep its bold text and tint at whatever
        // position it is reused for.
        if (selectedItem == position) {
            Typeface typeface = ResourcesCompat.getFont(holder.tvDelivery.getContext(), R.font.font_bold);
            holder.tvDelivery.setTypeface(typeface);
            holder.rlDeliveryItem.setBackgroundColor(holder.rlDeliveryItem.getContext().getResources().getColor(R.color.primary_color_transparent));
        } else {
            Typeface typeface = ResourcesCompat.getFont(holder.tvDelivery.getContext(), R.font.font_regular);
            holder.tvDelivery.setTypeface(typeface);
            holder.rlDeliveryItem.setBackgroundColor(holder.rlDeliveryItem.getContext().getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return preKOPickupTimes.size();
    }

    public class PreKOPickupTimesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Sent with every click so that one listener serving several lists can tell this list
         * apart; it is the outer adapter's name, "PreKOPickupTimesAdapter", not the holder's name.
         */
        String TAG = PreKOPickupTimesAdapter.class.getSimpleName();

        @BindView(R.id.rlDeliveryItem)
        RelativeLayout rlDeliveryItem;

        @BindView(R.id.tvDelivery)
        TextView tvDelivery;

        public PreKOPickupTimesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is passed on as it is, so while a layout change is pending it can be
            // RecyclerView.NO_POSITION (-1).
            itemListener.recyclerViewListClicked(v, this.getAdapterPosition(), TAG);
        }
    }
}
