/*
 * Binds the ui_layout_battery_level layout and keeps each of its views as a final field. The
 * layout is a ConstraintLayout tree holding a circular progress indicator, two constraint Groups,
 * a center Guideline, image views and text views. inflate inflates the layout detached and passes
 * its root to bind. bind resolves every child by id in a fixed order and either returns a filled
 * instance or throws a NullPointerException naming the first id it could not find. The instance
 * holds only references, so calls through it act on the live views of the bound tree.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.daltanor.commonuicomponents.R;

@SuppressWarnings("all")
public final class UiLayoutBatteryLevelBinding implements ViewBinding {
  /**
   * The tree's root; batteryContainer is this same ConstraintLayout, not a separate child.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout batteryContainer;

  @NonNull
  public final CircularProgressIndicator batteryProgress;

  /**
   * Group and Guideline are ConstraintLayout helpers, but bind requires them by id like any other
   * child, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Group groupLeft;

  @NonNull
  public final Group groupRight;

  @NonNull
  public final Guideline guidelineCenter;

  @NonNull
  public final AppCompatImageView ivBatteryPower;

  @NonNull
  public final ShapeableImageView ivLeftCircle;

  @NonNull
  public final ShapeableImageView ivRightCircle;

  @NonNull
  public final AppCompatTextView tvBatteryLevel;

  @NonNull
  public final AppCompatTextView tvLeft;

  @NonNull
  public final AppCompatTextView tvRight;

  /**
   * Assigns the twelve references as given; the checks for missing views are done in bind, not
   * here.
   */
  public UiLayoutBatteryLevelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout batteryContainer,
      @NonNull CircularProgressIndicator batteryProgress, @NonNull Group groupLeft,
      @NonNull Group groupRight, @NonNull Guideline guidelineCenter,
      @NonNull AppCompatImageView ivBatteryPower, @NonNull ShapeableImageView ivLeftCircle,
      @NonNull ShapeableImageView ivRightCircle, @NonNull AppCompatTextView tvBatteryLevel,
      @NonNull AppCompatTextView tvLeft, @NonNull AppCompatTextView tvRight) {
    this.rootView = rootView;
    this.batteryContainer = batteryContainer;
    this.batteryProgress = batteryProgress;
    this.groupLeft = groupLeft;
    this.groupRight = groupRight;
    this.guidelineCenter = guidelineCenter;
    this.ivBatteryPower = ivBatteryPower;
    this.ivLeftCircle = ivLeftCircle;
    this.ivRightCircle = ivRightCircle;
    this.tvBatteryLevel = tvBatteryLevel;
    this.tvLeft = tvLeft;
    this.tvRight = tvRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutBatteryLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiLayoutBatteryLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build the root's layout params. The root joins parent through addView
    // just when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.ui_layout_battery_level, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiLayoutBatteryLevelBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported by name.
    int id;
    // Breaking out of this labeled block skips the return and lands on the error path with id
    // still holding the failed lookup. For example, if tvLeft is absent, id equals R.id.tvLeft and
    // tvRight is never looked up.
    missingId: {
      // Taken from the root by a cast rather than a lookup, so it never reaches a break and needs
      // no id.
      ConstraintLayout batteryContainer = (ConstraintLayout) rootView;

      id = R.id.batteryProgress;
      CircularProgressIndicator batteryProgress = rootView.findViewById(id);
      if (batteryProgress == null) {
        break missingId;
      }

      id = R.id.groupLeft;
      Group groupLeft = rootView.findViewById(id);
      if (groupLeft == null) {
        break missingId;
      }

      id = R.id.groupRight;
      Group groupRight = rootView.findViewById(id);
      if (groupRight == null) {
        break missingId;
      }

      id = R.id.guidelineCenter;
      Guideline guidelineCenter = rootView.findViewById(id);
      if (guidelineCenter == null) {
        break missingId;
      }

      id = R.id.ivBatteryPower;
      AppCompatImageView ivBatteryPower = rootView.findViewById(id);
      if (ivBatteryPower == null) {
        break missingId;
      }

      id = R.id.ivLeftCircle;
      ShapeableImageView ivLeftCircle = rootView.findViewById(id);
      if (ivLeftCircle == null) {
        break missingId;
      }

      id = R.id.ivRightCircle;
      ShapeableImageView ivRightCircle = rootView.findViewById(id);
      if (ivRightCircle == null) {
        break missingId;
      }

      id = R.id.tvBatteryLevel;
      AppCompatTextView tvBatteryLevel = rootView.findViewById(id);
      if (tvBatteryLevel == null) {
        break missingId;
      }

      id = R.id.tvLeft;
      AppCompatTextView tvLeft = rootView.findViewById(id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tvRight;
      AppCompatTextView tvRight = rootView.findViewById(id);
      if (tvRight == null) {
        break missingId;
      }

      return new UiLayoutBatteryLevelBinding((ConstraintLayout) rootView, batteryContainer,
          batteryProgress, groupLeft, groupRight, guidelineCenter, ivBatteryPower, ivLeftCircle,
          ivRightCircle, tvBatteryLevel, tvLeft, tvRight);
    }
    // Resolves the numeric id to its full resource name so the exception message says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
