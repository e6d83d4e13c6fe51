/*
 * ButterKnife Unbinder for FeedbackFragment. It binds etFeedback and wires btnSendFeedback to
 * sendFeedback, then undoes both in unbind.
 */
package com.ixvorix.chelsea.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixvorix.chelsea.R;

public class FeedbackFragment_ViewBinding implements Unbinder {
  private FeedbackFragment target;

  /**
   * Kept so unbind can remove the click listener from the same button.
   */
  private View btnSendFeedbackView;

  public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
    this.target = target;

    View view;
    target.etFeedback = Utils.findRequiredViewAsType(source, R.id.etFeedback, "field 'etFeedback'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnSendFeedback, "method 'sendFeedback'");
    btnSendFeedbackView = view;
    // The debouncing listener drops repeat clicks until the main thread's next pass, so a double
    // tap sends one intent.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendFeedback();
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etFeedback = null;

    // Removing the listener stops the button from holding a reference to the fragment.
    btnSendFeedbackView.setOnClickListener(null);
    btnSendFeedbackView = null;
  }
}
