/*
 * Lists stadium sections in a RecyclerView, each showing its code in the item_section layout. The
 * item whose position equals the selection index passed to the constructor gets the bold font and
 * tinted background, and every other item gets the regular font on white. Each holder catches taps
 * and passes them to the shared RecyclerViewClickListener with the tag "StadiumSectionAdapter", so
 * the caller decides what a selection does.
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
import com.ixvorix.chelsea.rest.bean.StadiumSection;

import java.util.ArrayList;

public class StadiumSectionAdapter extends RecyclerView.Adapter<StadiumSectionAdapter.SectionViewHolder> {
    /**
     * Private and never reassigned after construction, so the item count follows the caller's list
     * object.
     */
    private ArrayList<StadiumSection> stadiumSections;
    /**
     * For example, with three sections and selectedItem 1, the middle item is bold and tinted;
     * with -1, no item is.
     */
    private int selectedItem;
    private RecyclerViewClickListener itemListener;

    /*
    Constructor
     */
    public StadiumSectionAdapter (RecyclerViewClickListener listener, ArrayList<StadiumSection> sectionDatum, int selecteditem) {
        itemListener = listener;
        selectedItem = selecteditem;
        stadiumSections = sectionDatum;
    }

    /*
    Return Item Count
     */
    @Override
    public int getItemCount() {
        return stadiumSections.size();
    }

    /*
    Create View Holder
     */
    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false);
        return new SectionViewHolder(row);
    }

    /*
    View Binder
     */
    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        holder.tvSection.setText(stadiumSections.get(position).getCode());

        // Styles are set in both branches so a holder recycled from the selected row does not
        // carry its bold font or tint to another position.
        if (selectedItem == position) {
            Typeface font = ResourcesCompat.getFont(holder.tvSection.getContext(), R.font.font_bold);
            holder.tvSection.setTypeface(font);
            holder.rlSectionItem.setBackgroundColor(holder.rlSectionItem.getContext().getResources().getColor(R.color.primary_color_transparent));
        } else {
            Typeface font = ResourcesCompat.getFont(holder.tvSection.getContext(), R.font.font_regular);
            holder.tvSection.setTypeface(font);
            holder.rlSectionItem.setBackgroundColor(holder.rlSectionItem.getContext().getResources().getColor(R.color.white));
        }
    }

    /*
    Item Click listener
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String TAG = "StadiumSectionAdapter";

        /*
        View Binder
         */
        @BindView(R.id.tvSection)
        TextView tvSection;
        @BindView(R.id.rlSectionItem)
        RelativeLayout rlSectionItem;

        SectionViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards the tapped view, its current adapter position (NO_POSITION, which is -1,
            // during a pending change) and this adapter's tag.
            itemListener.recyclerViewListClicked(v, getAdapterPosition(), TAG);
        }
    }
}
