/*
 * Callback for a tapped list item, with its view, position and adapter tag.
 */
package com.ixvorix.chelsea.interfaces;

import android.view.View;

public interface RecyclerViewClickListener {
    void recyclerViewListClicked(View v, int position, String adapterTag);
}
