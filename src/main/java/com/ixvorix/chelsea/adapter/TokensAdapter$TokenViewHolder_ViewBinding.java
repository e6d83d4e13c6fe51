/*
 * Binds the six view fields of TokensAdapter.TokenViewHolder to views in a row layout and clears
 * them again. The constructor finds each view in source by resource id and casts it to the field's
 * type. unbind nulls the same fields and drops the holder reference, so each binding can be
 * cleared once.
 */
package com.ixvorix.chelsea.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class TokensAdapter$TokenViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind; null afterwards marks this binding as cleared.
   */
  private TokensAdapter.TokenViewHolder target;

  public TokensAdapter$TokenViewHolder_ViewBinding(TokensAdapter.TokenViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if source lacks the id or the view has
    // another type.
    target.tvTokenName = Utils.findRequiredViewAsType(source, R.id.tvTokenName, "field 'tvTokenName'", TextView.class);
    target.tvTokenCount = Utils.findRequiredViewAsType(source, R.id.tvTokenCount, "field 'tvTokenCount'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.ivToken = Utils.findRequiredViewAsType(source, R.id.ivToken, "field 'ivToken'", ImageView.class);
    target.ivAddToken = Utils.findRequiredViewAsType(source, R.id.ivAddToken, "field 'ivAddToken'", ImageView.class);
    target.ivRemoveToken = Utils.findRequiredViewAsType(source, R.id.ivRemoveToken, "field 'ivRemoveToken'", ImageView.class);
  }

  @Override
  public void unbind() {
    TokensAdapter.TokenViewHolder target = this.target;
    // A second unbind call fails here instead of clearing an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTokenName = null;
    target.tvTokenCount = null;
    target.tvPrice = null;
    target.ivToken = null;
    target.ivAddToken = null;
    target.ivRemoveToken = null;
  }
}
