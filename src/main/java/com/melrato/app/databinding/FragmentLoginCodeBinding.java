/*
 * Exposes the views of the fragment_login_code layout: an area-code text, a phone EditText, a
 * clear image, and login, register-tip and register texts, each as a public final field. Static
 * inflate and bind factories either add the default binding component or give the layout id to
 * ViewDataBinding, which builds the concrete subclass and passes the views to the constructor. The
 * root view has no field here.
 */
package com.melrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melrato.app.R;

/**
 * Abstract; the subclass found for this layout supplies the views.
 */
public abstract class FragmentLoginCodeBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText etPhone;

  @NonNull
  public final ImageView ivClearMobile;

  @NonNull
  public final AppCompatTextView tvAreaCode;

  @NonNull
  public final AppCompatTextView tvLogin;

  @NonNull
  public final AppCompatTextView tvRegister;

  @NonNull
  public final AppCompatTextView tvRegisterTip;

  /**
   * Only assigns the fields. The views must arrive in parameter order, because a swap would
   * compile as long as the types match.
   */
  public FragmentLoginCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText etPhone, ImageView ivClearMobile, AppCompatTextView tvAreaCode,
      AppCompatTextView tvLogin, AppCompatTextView tvRegister, AppCompatTextView tvRegisterTip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etPhone = etPhone;
    this.ivClearMobile = ivClearMobile;
    this.tvAreaCode = tvAreaCode;
    this.tvLogin = tvLogin;
    this.tvRegister = tvRegister;
    this.tvRegisterTip = tvRegisterTip;
  }

  @NonNull
  public static FragmentLoginCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout params from XML are ignored until it is attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLoginCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginCodeBinding>inflateInternal(inflater, R.layout.fragment_login_code, null, false, component);
  }

  @NonNull
  public static FragmentLoginCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, parent only provides layout params.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLoginCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginCodeBinding>inflateInternal(inflater, R.layout.fragment_login_code, parent, attachToParent, component);
  }

  public static FragmentLoginCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoginCodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view was inflated from fragment_login_code.
    return (FragmentLoginCodeBinding)bind(component, view, R.layout.fragment_login_code);
  }
}
