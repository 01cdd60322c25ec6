/*
 * Gives typed access to the views of the ui_item_option_picker layout: a ConstraintLayout root
 * with two text views, an image, a Barrier and two Guidelines. inflate turns the layout resource
 * into a view tree and hands its root to bind. bind resolves each of the six children by id and
 * throws naming the first that cannot be found. The constructor only stores the references it is
 * given.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponents.R;

public final class UiItemOptionPickerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Barrier barrierEnd;

  /**
   * Both guidelines are required by bind; removing either id from the layout makes every bind of
   * it throw.
   */
  @NonNull
  public final Guideline guideLeft;

  @NonNull
  public final Guideline guideRight;

  @NonNull
  public final AppCompatImageView ivOptionRight;

  @NonNull
  public final MaterialTextView tvSettingsSubTitle;

  @NonNull
  public final MaterialTextView tvSettingsTitle;

  public UiItemOptionPickerBinding(@NonNull ConstraintLayout root, @NonNull Barrier barrierEnd,
      @NonNull Guideline guideLeft, @NonNull Guideline guideRight,
      @NonNull AppCompatImageView ivOptionRight, @NonNull MaterialTextView tvSettingsSubTitle,
      @NonNull MaterialTextView tvSettingsTitle) {
    this.root = root;
    this.barrierEnd = barrierEnd;
    this.guideLeft = guideLeft;
    this.guideRight = guideRight;
    this.ivOptionRight = ivOptionRight;
    this.tvSettingsSubTitle = tvSettingsSubTitle;
    this.tvSettingsTitle = tvSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static UiItemOptionPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemOptionPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true the root is added to parent
    // afterwards, which then must not be null.
    View root = inflater.inflate(R.layout.ui_item_option_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemOptionPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Searches barrierEnd, guideLeft, guideRight, ivOptionRight, tvSettingsSubTitle and
    // tvSettingsTitle in that order; a layout lacking guideRight produces an error naming
    // guideRight without checking the last three.
    missingId: {
      id = R.id.barrierEnd;
      Barrier barrierEnd = rootView.findViewById(id);
      if (barrierEnd == null) {
        break missingId;
      }

      id = R.id.guideLeft;
      Guideline guideLeft = rootView.findViewById(id);
      if (guideLeft == null) {
        break missingId;
      }

      id = R.id.guideRight;
      Guideline guideRight = rootView.findViewById(id);
      if (guideRight == null) {
        break missingId;
      }

      id = R.id.ivOptionRight;
      AppCompatImageView ivOptionRight = rootView.findViewById(id);
      if (ivOptionRight == null) {
        break missingId;
      }

      id = R.id.tvSettingsSubTitle;
      MaterialTextView tvSettingsSubTitle = rootView.findViewById(id);
      if (tvSettingsSubTitle == null) {
        break missingId;
      }

      id = R.id.tvSettingsTitle;
      MaterialTextView tvSettingsTitle = rootView.findViewById(id);
      if (tvSettingsTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here rather than the
      // missing-view error.
      return new UiItemOptionPickerBinding((ConstraintLayout) rootView, barrierEnd, guideLeft,
          guideRight, ivOptionRight, tvSettingsSubTitle, tvSettingsTitle);
    }
    // Turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
