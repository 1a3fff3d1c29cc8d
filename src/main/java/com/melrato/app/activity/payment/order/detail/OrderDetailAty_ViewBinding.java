/*
 * Finds the required LinearLayout with id content under the given root and assigns it to the
 * activity's contentView. unbind clears that field and the target, and a second unbind throws
 * IllegalStateException.
 */
package com.melrato.app.activity.payment.order.detail;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrato.app.R;

public class OrderDetailAty_ViewBinding implements Unbinder {
  public OrderDetailAty target;

  @UiThread
  public OrderDetailAty_ViewBinding(OrderDetailAty target) {
    // Uses the window's decor view as the root, so the lookup covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailAty_ViewBinding(OrderDetailAty target, View source) {
    this.target = target;

    target.contentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailAty target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
  }
}
