/*
 * Declares the typed view holder for the ex_frag_knowledge layout, with fourteen public final view
 * fields that the constructor fills once from arguments a subclass supplies. Every bind and
 * inflate overload ends in ViewDataBinding.bind or ViewDataBinding.inflateInternal with
 * R.layout.ex_frag_knowledge and casts the result to this type, so the data binding library picks
 * the concrete object from the layout id. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent().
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

public abstract class ExFragKnowledgeBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final TextView countText;

  @NonNull
  public final RecyclerView knowledgeList;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final ImageView emptyImage;

  @NonNull
  public final StateButton firstButton;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final StateButton secondButton;

  @NonNull
  public final StateButton thirdButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TextView descText;

  @NonNull
  public final RelativeLayout headerLayout;

  /**
   * Parameter order differs from field declaration order, and several parameters share a type
   * (three StateButtons, four TextViews), so passing views in the wrong sequence still compiles
   * but wires the wrong view into a field.
   */
  public ExFragKnowledgeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomLayout, StateButton firstButton, StateButton secondButton,
      StateButton thirdButton, TextView titleText, RecyclerView knowledgeList, ImageView emptyImage,
      LinearLayout containerLayout, ProgressBar loadingProgress, TextView countText,
      TextView nameText, ViewPager2 viewPager, TextView descText, RelativeLayout headerLayout) {
    // The base class uses the local field count to size its tracking of observed fields;
    // subclasses pass 0 when nothing is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLayout = bottomLayout;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.titleText = titleText;
    this.knowledgeList = knowledgeList;
    this.emptyImage = emptyImage;
    this.containerLayout = containerLayout;
    this.loadingProgress = loadingProgress;
    this.countText = countText;
    this.nameText = nameText;
    this.viewPager = viewPager;
    this.descText = descText;
    this.headerLayout = headerLayout;
  }

  public static ExFragKnowledgeBinding bind(@NonNull View view) {
    // The view must be the root of an inflated ex_frag_knowledge hierarchy for the library to map
    // it to this binding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExFragKnowledgeBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast holds because the layout id makes the library build a subclass of this type.
    return (ExFragKnowledgeBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.ex_frag_knowledge);
  }

  @NonNull
  public static ExFragKnowledgeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to the two-argument form, which inflates with no parent and attachToRoot false, so
    // the returned root is not added to any view group.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ExFragKnowledgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When root is non-null, it supplies layout params, and with attachToRoot true the inflated
    // hierarchy is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExFragKnowledgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ExFragKnowledgeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ex_frag_knowledge, root, attachToRoot, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static ExFragKnowledgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (ExFragKnowledgeBinding) ViewDataBinding.inflateInternal(inflater, R.layout.ex_frag_knowledge, null, false, bindingComponent);
  }
}
