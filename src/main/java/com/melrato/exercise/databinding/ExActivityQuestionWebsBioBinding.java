/*
 * Abstract binding for the ex_activity_question_webs_bio layout. It exposes seventeen ID'd views,
 * including a RecyclerView, an ImageView and two StateButtons, as final fields set once by the
 * constructor. Static inflate overloads all end in ViewDataBinding.inflateInternal with this
 * layout's resource ID. The bind methods pass the same ID to ViewDataBinding.bind and cast the
 * result. Most of these views share field names with the question-webs binding, but the two types
 * are unrelated and can't be used in place of each other.
 */
package com.melrato.exercise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melrato.app.widget.button.StateButton;
import com.melrato.exercise.R;

public abstract class ExActivityQuestionWebsBioBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bar;

  @NonNull
  public final StateButton btnLeft;

  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final RecyclerView gvOption;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView note;

  @NonNull
  public final StateButton option;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView right;

  @NonNull
  public final TextView title;

  @NonNull
  public final ViewPager2 vpQuestion;

  @NonNull
  public final TextView rules;

  @NonNull
  public final TextView vpAddCart;

  @NonNull
  public final RelativeLayout vpCartBtn;

  @NonNull
  public final TextView vpCartCount;

  @NonNull
  public final RelativeLayout vpPay;

  /**
   * The parameter order is not the slot order of the subclass's ID table. The subclass picks each
   * slot to fit this order, so reordering these parameters means reordering its casts too.
   * _localFieldCount is 0 because nothing is observed.
   */
  public ExActivityQuestionWebsBioBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bar, StateButton btnLeft, TextView btnSubmit,
      RecyclerView gvOption, ImageView iv, TextView count, TextView note, StateButton option,
      ProgressBar progressBar, TextView right, TextView title, ViewPager2 vpQuestion, TextView rules,
      TextView vpAddCart, RelativeLayout vpCartBtn, TextView vpCartCount, RelativeLayout vpPay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bar = bar;
    this.btnLeft = btnLeft;
    this.btnSubmit = btnSubmit;
    this.gvOption = gvOption;
    this.iv = iv;
    this.count = count;
    this.note = note;
    this.option = option;
    this.progressBar = progressBar;
    this.right = right;
    this.title = title;
    this.vpQuestion = vpQuestion;
    this.rules = rules;
    this.vpAddCart = vpAddCart;
    this.vpCartBtn = vpCartBtn;
    this.vpCartCount = vpCartCount;
    this.vpPay = vpPay;
  }

  @NonNull
  public static ExActivityQuestionWebsBioBinding inflate(@NonNull LayoutInflater inflater) {
    // Falls back to the default component DataBindingUtil holds, which is null when none has been
    // set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ExActivityQuestionWebsBioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ExActivityQuestionWebsBioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params and, when attachToRoot is true, also becomes the parent of the
    // inflated view.
    return ViewDataBinding.<ExActivityQuestionWebsBioBinding>inflateInternal(inflater, R.layout.ex_activity_question_webs_bio, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ExActivityQuestionWebsBioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and therefore no parent layout params.
    return ViewDataBinding.<ExActivityQuestionWebsBioBinding>inflateInternal(inflater, R.layout.ex_activity_question_webs_bio, null, false, component);
  }

  public static ExActivityQuestionWebsBioBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExActivityQuestionWebsBioBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The mapper returns this type only for a view whose tag is
    // "layout/ex_activity_question_webs_bio_0"; any other tag on this layout throws inside bind
    // before the cast.
    return (ExActivityQuestionWebsBioBinding)bind(component, view, R.layout.ex_activity_question_webs_bio);
  }
}
