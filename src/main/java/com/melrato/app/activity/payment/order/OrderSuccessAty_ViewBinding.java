/*
 * Wires an OrderSuccessAty's view fields and click handlers from a root view, and later clears
 * them. The constructor looks up each view by id and fails with a descriptive message if a view is
 * missing or has the wrong type. It assigns the views into the activity's fields and attaches
 * listeners that call qqQrClick and backClick. The two clickable views are kept so unbind can
 * detach their listeners, and unbind may run only once because a second call throws.
 */
package com.melrato.app.activity.payment.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrato.app.R;

public class OrderSuccessAty_ViewBinding implements Unbinder {

    public OrderSuccessAty target;

    public View qqQrView;

    public View backView;

    @UiThread
    public OrderSuccessAty_ViewBinding(OrderSuccessAty OrderSuccessAty) {
        // Binds against the window's decor view, so the activity's layout must already be set when
        // this constructor runs.
        this(OrderSuccessAty, OrderSuccessAty.getWindow().getDecorView());
    }

    @UiThread
    public OrderSuccessAty_ViewBinding(final OrderSuccessAty aty, View view) {
        this.target = aty;

        aty.titleTv = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'titleTv'", TextView.class);
        aty.totalTv = Utils.findRequiredViewAsType(view, R.id.tv_total, "field 'totalTv'", TextView.class);
        aty.realMoneyTv = Utils.findRequiredViewAsType(view, R.id.tv_real_money, "field 'realMoneyTv'", TextView.class);
        aty.itemsContainer = Utils.findRequiredViewAsType(view, R.id.items_container, "field 'itemsContainer'", LinearLayout.class);
        // Looked up once as a plain View, so the same instance serves both as the qqQrTv field
        // after a checked cast and as the click target.
        View view2 = Utils.findRequiredView(view, R.id.tv_qq_qr, "field 'qqQrTv' and method 'qqQrClick'");
        aty.qqQrTv = Utils.castView(view2, R.id.tv_qq_qr, "field 'qqQrTv'", TextView.class);
        qqQrView = view2;
        // DebouncingOnClickListener suppresses rapid repeated taps, so a quick double tap runs
        // qqQrClick once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                aty.qqQrClick();
            }
        });
        aty.qqQrDivider = Utils.findRequiredView(view, R.id.qq_qr_divider, "field 'qqQrDivider'");
        View view3 = Utils.findRequiredView(view, R.id.iv_back, "method 'backClick'");
        backView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                aty.backClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderSuccessAty aty = target;
        // Clearing target first makes a second unbind fail here instead of touching fields that
        // are already null.
        if (aty == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        aty.titleTv = null;
        aty.totalTv = null;
        aty.realMoneyTv = null;
        aty.itemsContainer = null;
        aty.qqQrTv = null;
        aty.qqQrDivider = null;
        // Listeners are removed before the references are dropped, so the views no longer call
        // back into the activity.
        qqQrView.setOnClickListener(null);
        qqQrView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
