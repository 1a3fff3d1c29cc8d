/*
 * Abstract binding for the ex_activity_question_webs layout. It exposes the layout's fourteen ID'd
 * views as final fields and offers static ways to inflate the layout or bind an existing view.
 * Every inflate overload ends in ViewDataBinding.inflateInternal with this layout's resource ID.
 * bind passes the same ID to ViewDataBinding.bind and casts the result. The fields are set once by
 * the constructor and never change.
 */
package com.melrato.exercise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.coorchice.library.SuperTextView;
import com.melrato.app.widget.button.StateButton;
import com.melrato.exercise.R;

public abstract class ExActivityQuestionWebsBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bar;

  @NonNull
  public final StateButton btnLeft;

  @NonNull
  public final StateButton btnRight;

  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final TextView count;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView right;

  @NonNull
  public final TextView title;

  @NonNull
  public final SuperTextView tvBody;

  @NonNull
  public final ViewPager2 vpQuestion;

  @NonNull
  public final TextView vpAddCart;

  @NonNull
  public final RelativeLayout vpCartBtn;

  @NonNull
  public final TextView vpCartCount;

  @NonNull
  public final RelativeLayout vpPay;

  /**
   * Each view argument arrives already cast from the slot that the subclass's view-ID table
   * assigned, and _localFieldCount is 0 because nothing in this layout is observed.
   */
  public ExActivityQuestionWebsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bar, StateButton btnLeft, StateButton btnRight,
      TextView btnSubmit, TextView count, ProgressBar progressBar, TextView right, TextView title,
      SuperTextView tvBody, ViewPager2 vpQuestion, TextView vpAddCart, RelativeLayout vpCartBtn,
      TextView vpCartCount, RelativeLayout vpPay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bar = bar;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.btnSubmit = btnSubmit;
    this.count = count;
    this.progressBar = progressBar;
    this.right = right;
    this.title = title;
    this.tvBody = tvBody;
    this.vpQuestion = vpQuestion;
    this.vpAddCart = vpAddCart;
    this.vpCartBtn = vpCartBtn;
    this.vpCartCount = vpCartCount;
    this.vpPay = vpPay;
  }

  @NonNull
  public static ExActivityQuestionWebsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses whatever default component DataBindingUtil holds, which is null when none has been set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ExActivityQuestionWebsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ExActivityQuestionWebsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params and, when attachToRoot is true, also becomes the parent of the
    // inflated view.
    return ViewDataBinding.<ExActivityQuestionWebsBinding>inflateInternal(inflater, R.layout.ex_activity_question_webs, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ExActivityQuestionWebsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the view is inflated detached and without parent layout params.
    return ViewDataBinding.<ExActivityQuestionWebsBinding>inflateInternal(inflater, R.layout.ex_activity_question_webs, null, false, component);
  }

  public static ExActivityQuestionWebsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExActivityQuestionWebsBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper builds this binding only when the view's tag matches ex_activity_question_webs;
    // any other tag on this layout throws before the cast is reached.
    return (ExActivityQuestionWebsBinding)bind(component, view, R.layout.ex_activity_question_webs);
  }
}
