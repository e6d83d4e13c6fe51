/*
 * Lists menu groups in a RecyclerView where each row holds its own vertical RecyclerView of that
 * group's products. onCreateViewHolder gives each inner list a layout manager, the shared divider
 * and the shared view pool. onBindViewHolder then attaches a new MenuProductsComboAdapter built
 * from the group's products, id and quantity.
 */
package com.ixvorix.chelsea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.bean.MenuGroup;

import java.util.List;

public class MenuComboAdapter extends RecyclerView.Adapter<MenuComboAdapter.MenuComboAdapterViewHolder> {

    private final List<MenuGroup> items;
    /**
     * One pool serves every inner list, so product views scrolled out of one group can be reused
     * by another.
     */
    private final RecyclerView.RecycledViewPool viewPool;
    /**
     * Holds only the adapter from the latest bind; each row keeps its own adapter through
     * setAdapter.
     */
    private MenuProductsComboAdapter groupAdapter;
    private final Context context;
    private final DividerItemDecoration itemDecorator;
    private LinearLayoutManager mLayoutManager;


    public MenuComboAdapter(List<MenuGroup> items, Context ctx) {
        this.items = items;
        this.context = ctx;
        // Built once here and added to every inner list in onCreateViewHolder.
        this.itemDecorator = new DividerItemDecoration(ctx, DividerItemDecoration.HORIZONTAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(ctx, R.drawable.divider_tr_4));

        this.viewPool = new RecyclerView.RecycledViewPool();
    }

    @NonNull
    @Override
    public MenuComboAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_products_combo_row, parent, false);
        MenuComboAdapterViewHolder holder = new MenuComboAdapterViewHolder(view);

        // Each inner list needs its own LinearLayoutManager, because one manager can serve only
        // one RecyclerView; the field keeps just the newest.
        mLayoutManager = new LinearLayoutManager(context);
        holder.rvItems.setLayoutManager(mLayoutManager);
        holder.rvItems.addItemDecoration(itemDecorator); //Show the divider
        holder.rvItems.setRecycledViewPool(viewPool);


        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuComboAdapterViewHolder holder, int position) {
        final MenuGroup group = items.get(position);

        // A new adapter on every bind, so a recycled row shows the group at its new position
        // rather than the old one.
        groupAdapter = new MenuProductsComboAdapter(group.getProducts(), group.getId(), group.getQuantity(), context);
        holder.rvItems.setAdapter(groupAdapter);

    }

    @Override
    public int getItemCount() {
        // A null group list gives zero rows.
        return items == null ? 0 : items.size();
    }

    public class MenuComboAdapterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rvItems) RecyclerView rvItems;

        public MenuComboAdapterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
