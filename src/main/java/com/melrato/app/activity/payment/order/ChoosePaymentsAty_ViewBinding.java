/*
 * Connects the activity's view fields to their layout views and clears them again on unbind.
 */
package com.melrato.app.activity.payment.order;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.melrato.app.R;
import com.melrato.app.widget.PaymentMethodView;
import com.melrato.app.widget.TitleBar;

public class ChoosePaymentsAty_ViewBinding implements Unbinder {
  public ChoosePaymentsAty target;

  @UiThread
  public ChoosePaymentsAty_ViewBinding(ChoosePaymentsAty target) {
    // Without an explicit source view, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChoosePaymentsAty_ViewBinding(ChoosePaymentsAty target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a missing id or a view of another class fails here
    // rather than at first use.
    target.contentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentView'", LinearLayout.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", TitleBar.class);
    target.bottomTv = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'bottomTv'", TextView.class);
    target.paymentMethodView = Utils.findRequiredViewAsType(source, R.id.paymentMethodView, "field 'paymentMethodView'", PaymentMethodView.class);
    target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'confirmBtn'", Button.class);
    target.progressContainer = Utils.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ChoosePaymentsAty target = this.target;
    // unbind() can run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first is what makes that check work; after that, each bound field is
    // set back to null.
    this.target = null;

    target.contentView = null;
    target.titleBar = null;
    target.bottomTv = null;
    target.paymentMethodView = null;
    target.confirmBtn = null;
    target.progressContainer = null;
  }
}
