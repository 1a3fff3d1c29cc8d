/*
 * Declares the typed view holder for the excercise_activity_homework layout, exposing eleven views
 * as public final fields set once by the constructor. The static bind and inflate overloads funnel
 * into ViewDataBinding.bind or ViewDataBinding.inflateInternal with
 * R.layout.excercise_activity_homework and cast the result, so the library chooses the concrete
 * subclass from the layout id. Shorter overloads fill in DataBindingUtil.getDefaultComponent() as
 * the component.
 */
package com.melrato.exercise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public abstract class ExcerciseActivityHomeworkBinding extends ViewDataBinding {
  @NonNull
  public final SuperTextView answerText;

  @NonNull
  public final TextView counterText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final SuperTextView optionOneText;

  @NonNull
  public final SuperTextView optionThreeText;

  @NonNull
  public final SuperTextView optionTwoText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ViewPager2 questionPager;

  @NonNull
  public final RelativeLayout toolbarLayout;

  @NonNull
  public final StateButton submitButton;

  @NonNull
  public final TextView titleText;

  /**
   * The sequence of view parameters is the contract with subclasses; four SuperTextViews and three
   * TextViews sit side by side, so a swapped argument compiles yet binds the wrong view.
   */
  public ExcerciseActivityHomeworkBinding(Object _bindingComponent, View _root,
      int _localFieldCount, StateButton submitButton, TextView titleText, ProgressBar progressBar,
      SuperTextView optionOneText, SuperTextView optionTwoText, SuperTextView optionThreeText,
      ViewPager2 questionPager, SuperTextView answerText, TextView counterText,
      RelativeLayout toolbarLayout, TextView hintText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.titleText = titleText;
    this.progressBar = progressBar;
    this.optionOneText = optionOneText;
    this.optionTwoText = optionTwoText;
    this.optionThreeText = optionThreeText;
    this.questionPager = questionPager;
    this.answerText = answerText;
    this.counterText = counterText;
    this.toolbarLayout = toolbarLayout;
    this.hintText = hintText;
  }

  public static ExcerciseActivityHomeworkBinding bind(@NonNull View view) {
    // Expects the root of an already inflated excercise_activity_homework hierarchy.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExcerciseActivityHomeworkBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The layout id passed here is what lets the library return an object of this type, making the
    // cast valid.
    return (ExcerciseActivityHomeworkBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.excercise_activity_homework);
  }

  @NonNull
  public static ExcerciseActivityHomeworkBinding inflate(@NonNull LayoutInflater inflater) {
    // Ends up inflating with a null parent and attachToRoot false, so the caller must add the
    // returned root to a container itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ExcerciseActivityHomeworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A non-null root provides layout params; attachToRoot true also adds the inflated views to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExcerciseActivityHomeworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ExcerciseActivityHomeworkBinding) ViewDataBinding.inflateInternal(inflater, R.layout.excercise_activity_homework, root, attachToRoot, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static ExcerciseActivityHomeworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (ExcerciseActivityHomeworkBinding) ViewDataBinding.inflateInternal(inflater, R.layout.excercise_activity_homework, null, false, bindingComponent);
  }
}
