/*
 * Lists stadium blocks in a RecyclerView, one item_block row per block showing its code. The row
 * whose position equals the selection index given to the constructor is drawn with a bold font on
 * a tinted background, and every other row uses the regular font on white. Each row's holder binds
 * its text and container views through ButterKnife and handles its own taps, passing the view,
 * position and the tag "StadiumBlockAdapter" to the shared RecyclerViewClickListener. removeItems
 * can narrow the list by swapping in a filtered copy, and the count and bind calls read whichever
 * list the field holds at that moment.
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
import com.ixvorix.chelsea.rest.bean.StadiumBlock;

import java.util.ArrayList;
import java.util.List;

public class StadiumBlockAdapter extends RecyclerView.Adapter<StadiumBlockAdapter.BlockViewHolder> {
    /**
     * Public, and replaced as a whole by removeItems, so a caller still holding the list passed to
     * the constructor keeps the unfiltered list after a removal.
     */
    public ArrayList<StadiumBlock> stadiumBlocks;
    private RecyclerViewClickListener itemListener;
    /**
     * Fixed at construction; a value outside 0..size-1, such as -1, leaves every row in the
     * regular style.
     */
    private int selectedItem;


    /*
    Constructor
     */
    public StadiumBlockAdapter(RecyclerViewClickListener listener, ArrayList<StadiumBlock> blocks, int selecteditem) {
        itemListener = listener;
        stadiumBlocks = blocks;
        selectedItem = selecteditem;
    }

    /*
    Return Item Count
     */
    @Override
    public int getItemCount() {
        return stadiumBlocks.size();
    }

    /*
    Create View Holder
     */
    @NonNull
    @Override
    public BlockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_block, parent, false);
        return new BlockViewHolder(row);
    }

    /*
    View Binder
     */
    @Override
    public void onBindViewHolder(@NonNull BlockViewHolder holder, int position) {
        holder.tvBlock.setText(stadiumBlocks.get(position).getCode());

        // Both branches set the font and background because holders are reused, so a holder
        // recycled from the highlighted row must be reset to regular on white.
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
    public class BlockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Sent with every click so a listener shared by several adapters can tell which list was
         * tapped.
         */
        String TAG = "StadiumBlockAdapter";

        /*
        View Binder
         */
        @BindView(R.id.tvBlock) TextView tvBlock;
        @BindView(R.id.rlBlockItem) RelativeLayout rlBlockItem;

        BlockViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the tap comes while the
            // row is being removed or rebound, and that value is forwarded unchanged.
            itemListener.recyclerViewListClicked(v, getAdapterPosition(), TAG);
        }
    }

    /**
     * Keeps only the blocks whose id is not in blockIds, in their original order; for example, ids
     * 3, 5, 7 with blockIds [5] leave 3, 7. A null or empty blockIds leaves the list as it is.
     * contains compares by equals, so a block is dropped only if its getId value equals an Integer
     * entry.
     */
    public void removeItems(List<Integer> blockIds) {
        ArrayList<StadiumBlock> itemList = new ArrayList<>();
        if(blockIds != null && blockIds.size() > 0) {
            for (int x = 0; x < stadiumBlocks.size(); x++) {
                if (!blockIds.contains(stadiumBlocks.get(x).getId())) {
                    itemList.add(stadiumBlocks.get(x));
                }
            }
            // The field now points to the new list, and the list that was passed in is not
            // modified.
            this.stadiumBlocks = itemList;
        }
    }
}
