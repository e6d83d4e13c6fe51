/*
 * Shows StadiumRowAddSeasonTicketSeat items in a RecyclerView, one row per item with its name,
 * reusing the item_block layout and view ids of the block list. The row at the position given as
 * selectedItem is drawn bold on a tinted background, and all others are drawn regular on white.
 * Each holder binds its views with ButterKnife and handles its own taps, forwarding the view,
 * adapter position and the tag "StadiumRowAddSeasonTicketSeatAdapter" to the shared click
 * listener.
 */
package com.ixvorix.chelsea.adapter;

import android.graphics.Typeface;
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
import com.ixvorix.chelsea.rest.bean.StadiumRowAddSeasonTicketSeat;

import java.util.ArrayList;

public class StadiumRowAddSeasonTicketSeatAdapter extends RecyclerView.Adapter<StadiumRowAddSeasonTicketSeatAdapter.RowViewHolder> {
    /**
     * Held by reference: getItemCount and onBindViewHolder read it at call time, so changes a
     * caller makes show only on the next count or bind.
     */
    public ArrayList<StadiumRowAddSeasonTicketSeat> stadiumRows;
    private int selectedItem;
    private RecyclerViewClickListener itemListener;

    /*
    Constructor
     */
    public StadiumRowAddSeasonTicketSeatAdapter(RecyclerViewClickListener listener, ArrayList<StadiumRowAddSeasonTicketSeat> rows, int selecteditem) {
        itemListener = listener;
        stadiumRows = rows;
        selectedItem = selecteditem;
    }

    /*
    Return Item Count
     */
    @Override
    public int getItemCount() {
        return stadiumRows.size();
    }

    /*
    Create View Holder
     */
    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same item_block layout as the block list, so the holder's fields tvBlock and
        // rlBlockItem match that layout's ids.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_block, parent, false);
        return new RowViewHolder(row);
    }

    /*
    View Binder
     */
    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        holder.tvBlock.setText(stadiumRows.get(position).getName());

        // Both branches apply a style because a recycled holder keeps the previous row's font and
        // colour.
        if (selectedItem == position) {
            Typeface font = ResourcesCompat.getFont(holder.tvBlock.getContext(), R.font.font_bold);
            holder.tvBlock.setTypeface(font);
            holder.rlBlockItem.setBackgroundColor(holder.rlBlockItem.getContext().getResources().getColor(R.color.primary_color_transparent));
        } else {
            Typeface font = ResourcesCompat.getFont(holder.tvBlock.getContext(), R.font.font_regular);
            holder.tvBlock.setTypeface(font);
            holder.rlBlockItem.setBackgroundColor(holder.rlBlockItem.getContext().getResources().getColor(R.color.white));
        }
    }

    /*
    Item Click listener
     */
    public class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String TAG = "StadiumRowAddSeasonTicketSeatAdapter";

        /*
        View Binder
         */
        @BindView(R.id.tvBlock)
        TextView tvBlock;
        @BindView(R.id.rlBlockItem)
        RelativeLayout rlBlockItem;

        RowViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag lets a listener shared across adapters tell this list's clicks apart, and
            // the position may be NO_POSITION (-1) while a layout change is pending.
            itemListener.recyclerViewListClicked(v, getAdapterPosition(), TAG);
        }
    }
}
