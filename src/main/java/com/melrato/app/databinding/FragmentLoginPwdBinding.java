/*
 * Exposes the views of the fragment_login_pwd layout: phone and password inputs, each with its
 * container and clear image, a password-visibility checkbox, an area-code text, and login,
 * register, register-tip and forgot-password texts. Each view is a public final field. The static
 * factories either forward with the default binding component or give R.layout.fragment_login_pwd
 * to ViewDataBinding, which builds the concrete subclass and passes the views to the constructor.
 * The fields are assigned once and never change afterwards.
 */
package com.melrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melrato.app.R;

/**
 * Abstract so the concrete subclass for this layout supplies the views; callers should refer to
 * this type.
 */
public abstract class FragmentLoginPwdBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatCheckBox cbPwdEyes;

  @NonNull
  public final AppCompatEditText etPhone;

  @NonNull
  public final AppCompatEditText etPwd;

  @NonNull
  public final ImageView ivClearMobile;

  @NonNull
  public final ImageView ivClearPwd;

  @NonNull
  public final LinearLayout llPhone;

  @NonNull
  public final LinearLayoutCompat llPwd;

  @NonNull
  public final AppCompatTextView tvAreaCode;

  @NonNull
  public final AppCompatTextView tvForgetPwd;

  @NonNull
  public final AppCompatTextView tvLogin;

  @NonNull
  public final AppCompatTextView tvRegister;

  @NonNull
  public final AppCompatTextView tvRegisterTip;

  /**
   * Twelve view parameters are matched by position, so their order must match the subclass's call;
   * two AppCompatEditText or five AppCompatTextView parameters swapped by mistake would still
   * compile.
   */
  public FragmentLoginPwdBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatCheckBox cbPwdEyes, AppCompatEditText etPhone, AppCompatEditText etPwd,
      ImageView ivClearMobile, ImageView ivClearPwd, LinearLayout llPhone,
      LinearLayoutCompat llPwd, AppCompatTextView tvAreaCode, AppCompatTextView tvForgetPwd,
      AppCompatTextView tvLogin, AppCompatTextView tvRegister, AppCompatTextView tvRegisterTip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbPwdEyes = cbPwdEyes;
    this.etPhone = etPhone;
    this.etPwd = etPwd;
    this.ivClearMobile = ivClearMobile;
    this.ivClearPwd = ivClearPwd;
    this.llPhone = llPhone;
    this.llPwd = llPwd;
    this.tvAreaCode = tvAreaCode;
    this.tvForgetPwd = tvForgetPwd;
    this.tvLogin = tvLogin;
    this.tvRegister = tvRegister;
    this.tvRegisterTip = tvRegisterTip;
  }

  @NonNull
  public static FragmentLoginPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not applied yet.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLoginPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginPwdBinding>inflateInternal(inflater, R.layout.fragment_login_pwd, null, false, component);
  }

  @NonNull
  public static FragmentLoginPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToParent leaves adding the root to the caller; parent then only
    // supplies layout params.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLoginPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginPwdBinding>inflateInternal(inflater, R.layout.fragment_login_pwd, parent, attachToParent, component);
  }

  public static FragmentLoginPwdBinding bind(@NonNull View view) {
    // The view must be the root of a tree inflated from fragment_login_pwd, or the cast in the
    // overload fails.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoginPwdBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentLoginPwdBinding)bind(component, view, R.layout.fragment_login_pwd);
  }
}
