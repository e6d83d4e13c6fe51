/*
 * Shows a vertical list of menu groups, each with a title, a two-column grid of at most four of
 * its products, and a "view all" link. Each row builds its own MenuProductsAdapter and
 * GridLayoutManager when bound, but all the nested grids share a single RecycledViewPool, so
 * product views can be reused across groups. A group index and a product index passed in at
 * construction make one row scroll its grid to a product the first time it is bound. Tapping "view
 * all" uses the navigation controller found from rootView to open the full product list for that
 * group.
 */
package com.ixvorix.chelsea.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.bean.MenuGroup;
import com.ixvorix.chelsea.custom.MenuProductsData;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuAdapterViewHolder> {

    private List<MenuGroup> items;

    private RecyclerView.RecycledViewPool viewPool;
    private MenuProductsAdapter groupAdapter;
    private Context context;
    private View rootView;
    private DividerItemDecoration itemDecorator;
    /**
     * A value of -1 means there is no pending scroll. Both indexes are reset to -1 once the scroll
     * is done, so it happens only once.
     */
    private int groupIndexShow;
    private int productIndexShow;
    private GridLayoutManager mLayoutManager;

    public MenuAdapter(List<MenuGroup> items, int groupIndexShow, int productIndexShow, Context ctx, View rootView) {
        this.items = items;
        this.groupIndexShow = groupIndexShow;
        this.productIndexShow = productIndexShow;
        this.context = ctx;
        this.rootView = rootView;
        this.itemDecorator = new DividerItemDecoration(ctx, DividerItemDecoration.HORIZONTAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(ctx, R.drawable.divider_tr_4));

        // A single pool is shared by every row's grid, so product views from one group can be
        // reused in another.
        this.viewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public MenuAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_products_row, parent, false);
        return new MenuAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuAdapterViewHolder holder, int position) {

        final MenuGroup group = items.get(position);
        holder.tvGroup.setText(group.getName());
        holder.tvGroup.setSelected(true);

        // This is a raw List because subList below narrows it to the first four products while the
        // group keeps its full list.
        List shownProducts = group.getProducts();

        // For example, a group with 7 products shows products 0 to 3 here, makes the link visible
        // and labels it "view all (7)".
        if(group.getProducts().size() > 4){
            shownProducts = group.getProducts().subList(0, 4);
        }

        // These fields are replaced on every bind, so they only refer to the most recently bound
        // row's adapter and layout manager.
        groupAdapter = new MenuProductsAdapter(shownProducts, group.getName(), context, rootView);
        mLayoutManager = new GridLayoutManager(context, 2);
        holder.rvItems.setLayoutManager(mLayoutManager);
        holder.rvItems.setRecycledViewPool(viewPool);
        holder.rvItems.setAdapter(groupAdapter);

        if (groupIndexShow >= 0) {
            if (position == groupIndexShow) {
                // If the group matches but productIndexShow is negative, neither index is reset,
                // so the check runs again on later binds.
                if (productIndexShow >= 0) {
                    holder.rvItems.getLayoutManager().scrollToPosition(productIndexShow);
                    productIndexShow = -1;
                    groupIndexShow = -1;
                }
            }
        }

        if (group.getProducts().size() > 4) {
            holder.tvSeeAll.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the link's space, so rows with four or fewer
            // products keep the same layout.
            holder.tvSeeAll.setVisibility(View.INVISIBLE);
        }

        String viewAllText = String.format("view all (%s)", group.getProducts().size());
        holder.tvSeeAll.setText(viewAllText);
        holder.tvSeeAll.setOnClickListener(v -> {
            // This passes the group's full product list, not the four-item slice shown in the
            // grid.
            MenuProductsData data = new MenuProductsData(group.getProducts());
            Bundle bundle = new Bundle();
            bundle.putString("products_group_title", group.getName());
            bundle.putSerializable("products_group_items", data);
            Navigation.findNavController(rootView).navigate(R.id.action_global_menuViewAllProductsFragment, bundle);
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    public static class MenuAdapterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvProductGroup) TextView tvGroup;
        @BindView(R.id.rvItems) RecyclerView rvItems;
        @BindView(R.id.tvSeeAll) TextView tvSeeAll;

        public MenuAdapterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
