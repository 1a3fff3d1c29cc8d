/*
 * Declares the typed view holder for the excercise_activity_mistakes_detail layout, holding
 * fifteen views in public final fields that the constructor assigns once. Each bind and inflate
 * overload reaches ViewDataBinding.bind or ViewDataBinding.inflateInternal with
 * R.layout.excercise_activity_mistakes_detail and casts the result to this type, relying on the
 * library to build the matching subclass for that layout id. Overloads lacking a component
 * argument use DataBindingUtil.getDefaultComponent().
 */
package com.melrato.exercise.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.melrato.exercise.R;

public abstract class ExcerciseActivityMistakesDetailBinding extends ViewDataBinding {
  @NonNull
  public final TextView analysisText;

  @NonNull
  public final TextView answerText;

  @NonNull
  public final EditText answerInput;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final CardView contentCard;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView photoImage;

  @NonNull
  public final ViewPager2 imagePager;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView scoreText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView typeText;

  /**
   * Subclasses must pass views in this exact parameter order; seven TextViews and two ImageViews
   * share types, so a misplaced argument compiles but lands in the wrong field.
   */
  public ExcerciseActivityMistakesDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView backImage, EditText answerInput, ImageButton deleteButton,
      ImageView photoImage, CardView contentCard, LinearLayout contentLayout,
      ProgressBar loadingProgress, ViewPager2 imagePager, TextView titleText, TextView analysisText,
      TextView answerText, TextView scoreText, TextView dateText, TextView typeText,
      TextView noteText) {
    // A local field count of zero tells the base class there are no observable fields to track.
    super(_bindingComponent, _root, _localFieldCount);
    this.backImage = backImage;
    this.answerInput = answerInput;
    this.deleteButton = deleteButton;
    this.photoImage = photoImage;
    this.contentCard = contentCard;
    this.contentLayout = contentLayout;
    this.loadingProgress = loadingProgress;
    this.imagePager = imagePager;
    this.titleText = titleText;
    this.analysisText = analysisText;
    this.answerText = answerText;
    this.scoreText = scoreText;
    this.dateText = dateText;
    this.typeText = typeText;
    this.noteText = noteText;
  }

  public static ExcerciseActivityMistakesDetailBinding bind(@NonNull View view) {
    // The view must be the root of an inflated excercise_activity_mistakes_detail hierarchy.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ExcerciseActivityMistakesDetailBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // Valid only because the layout id maps to a subclass of this type.
    return (ExcerciseActivityMistakesDetailBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.excercise_activity_mistakes_detail);
  }

  @NonNull
  public static ExcerciseActivityMistakesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, leaving the caller to attach the returned
    // root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ExcerciseActivityMistakesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a non-null root gives the inflated root its layout params; attachToRoot true also
    // adds it as a child.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ExcerciseActivityMistakesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Returns the binding for the new hierarchy; when attached, its root is the inflated layout's
    // root, not the parent.
    return (ExcerciseActivityMistakesDetailBinding) ViewDataBinding.inflateInternal(inflater, R.layout.excercise_activity_mistakes_detail, root, attachToRoot, bindingComponent);
  }

  @NonNull
  @Deprecated
  public static ExcerciseActivityMistakesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (ExcerciseActivityMistakesDetailBinding) ViewDataBinding.inflateInternal(inflater, R.layout.excercise_activity_mistakes_detail, null, false, bindingComponent);
  }
}
