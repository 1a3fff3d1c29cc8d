/*
 * Gives typed access to the views of the activity_login2 layout, with one public final field for
 * each view that has an id. The static factories either inflate that layout or wrap a view tree
 * already inflated from it. Each factory either forwards to an overload with the default binding
 * component or passes the layout id to ViewDataBinding, which builds the concrete subclass and
 * fills the fields through the constructor. The fields are set once and never reassigned, so a
 * caller can keep this object for as long as the view tree lives.
 */
package com.melrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.melrato.app.R;

/**
 * Abstract so that the subclass ViewDataBinding picks for this layout supplies the views; callers
 * should hold this type rather than the subclass.
 */
public abstract class ActivityLogin2Binding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView btnSwitch;

  @NonNull
  public final AppCompatCheckBox cbPrivacy;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivHello;

  @NonNull
  public final AppCompatImageView ivSelectCode;

  @NonNull
  public final AppCompatImageView ivSelectPwd;

  @NonNull
  public final AppCompatImageView ivTab;

  @NonNull
  public final LinearLayoutCompat llLoginType;

  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final Space spaceLoginType;

  @NonNull
  public final AppCompatTextView tvCodeType;

  @NonNull
  public final TextView tvOtherLoginType;

  @NonNull
  public final AppCompatTextView tvPwdType;

  @NonNull
  public final TextView tvQq;

  @NonNull
  public final AppCompatTextView tvTip;

  @NonNull
  public final TextView tvWechat;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Only stores references. The view arguments are positional, so a subclass must pass them in
   * exactly this order or the fields end up with the wrong views. _localFieldCount tells the
   * superclass how many observable fields to track.
   */
  public ActivityLogin2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView btnSwitch, AppCompatCheckBox cbPrivacy, AppCompatImageView ivClose,
      AppCompatImageView ivHello, AppCompatImageView ivSelectCode, AppCompatImageView ivSelectPwd,
      AppCompatImageView ivTab, LinearLayoutCompat llLoginType, ConstraintLayout constraintRoot,
      Space spaceLoginType, AppCompatTextView tvCodeType, TextView tvOtherLoginType,
      AppCompatTextView tvPwdType, TextView tvQq, AppCompatTextView tvTip, TextView tvWechat,
      ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSwitch = btnSwitch;
    this.cbPrivacy = cbPrivacy;
    this.ivClose = ivClose;
    this.ivHello = ivHello;
    this.ivSelectCode = ivSelectCode;
    this.ivSelectPwd = ivSelectPwd;
    this.ivTab = ivTab;
    this.llLoginType = llLoginType;
    this.constraintRoot = constraintRoot;
    this.spaceLoginType = spaceLoginType;
    this.tvCodeType = tvCodeType;
    this.tvOtherLoginType = tvOtherLoginType;
    this.tvPwdType = tvPwdType;
    this.tvQq = tvQq;
    this.tvTip = tvTip;
    this.tvWechat = tvWechat;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityLogin2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the XML are not applied until the
    // caller adds the root to a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLogin2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLogin2Binding>inflateInternal(inflater, R.layout.activity_login2, null, false, component);
  }

  @NonNull
  public static ActivityLogin2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added to parent immediately; with false, parent only
    // supplies layout params and the caller must add the root itself.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLogin2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ActivityLogin2Binding>inflateInternal(inflater, R.layout.activity_login2, parent, attachToParent, component);
  }

  /**
   * The view must be the root of a tree inflated from activity_login2.
   */
  public static ActivityLogin2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLogin2Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the lookup for this layout id returned a binding of this type.
    return (ActivityLogin2Binding)bind(component, view, R.layout.activity_login2);
  }
}
