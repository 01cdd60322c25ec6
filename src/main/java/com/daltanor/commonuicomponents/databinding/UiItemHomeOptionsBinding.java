/*
 * Gives typed access to the views of the ui_item_home_options layout: a MaterialCardView root
 * holding a button, a switch, two images, two text views and two ConstraintLayout helpers. inflate
 * builds the tree from the layout resource and passes its root to bind. bind searches for eight
 * children by id in a fixed order and stops at the first one missing, throwing with that view's
 * resource name. Only when all are found does it call the constructor, which stores each reference
 * in a final field.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponent.custom.RazerSwitch;
import com.daltanor.commonuicomponents.R;

public final class UiItemHomeOptionsBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView root;

  /**
   * Constraint helpers such as this Barrier and guideForText are looked up like ordinary views, so
   * a layout lacking either id fails bind.
   */
  @NonNull
  public final Barrier barrierEnd;

  @NonNull
  public final RazerButton btOption;

  @NonNull
  public final Guideline guideForText;

  @NonNull
  public final AppCompatImageView ivOptionLeft;

  @NonNull
  public final AppCompatImageView ivOptionRight;

  @NonNull
  public final RazerSwitch switchRight;

  @NonNull
  public final MaterialTextView tvOptionDescription;

  @NonNull
  public final MaterialTextView tvOptionTitle;

  public UiItemHomeOptionsBinding(@NonNull MaterialCardView root, @NonNull Barrier barrierEnd,
      @NonNull RazerButton btOption, @NonNull Guideline guideForText,
      @NonNull AppCompatImageView ivOptionLeft, @NonNull AppCompatImageView ivOptionRight,
      @NonNull RazerSwitch switchRight, @NonNull MaterialTextView tvOptionDescription,
      @NonNull MaterialTextView tvOptionTitle) {
    this.root = root;
    this.barrierEnd = barrierEnd;
    this.btOption = btOption;
    this.guideForText = guideForText;
    this.ivOptionLeft = ivOptionLeft;
    this.ivOptionRight = ivOptionRight;
    this.switchRight = switchRight;
    this.tvOptionDescription = tvOptionDescription;
    this.tvOptionTitle = tvOptionTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static UiItemHomeOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes yield no layout params until it
    // is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemHomeOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; the view is added below instead, and a true
    // flag with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.ui_item_home_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemHomeOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The order is barrierEnd, btOption, guideForText, ivOptionLeft, ivOptionRight, switchRight,
    // tvOptionDescription, tvOptionTitle; if ivOptionRight and tvOptionTitle are both missing,
    // only ivOptionRight is reported.
    missingId: {
      id = R.id.barrierEnd;
      Barrier barrierEnd = rootView.findViewById(id);
      if (barrierEnd == null) {
        break missingId;
      }

      id = R.id.btOption;
      RazerButton btOption = rootView.findViewById(id);
      if (btOption == null) {
        break missingId;
      }

      id = R.id.guideForText;
      Guideline guideForText = rootView.findViewById(id);
      if (guideForText == null) {
        break missingId;
      }

      id = R.id.ivOptionLeft;
      AppCompatImageView ivOptionLeft = rootView.findViewById(id);
      if (ivOptionLeft == null) {
        break missingId;
      }

      id = R.id.ivOptionRight;
      AppCompatImageView ivOptionRight = rootView.findViewById(id);
      if (ivOptionRight == null) {
        break missingId;
      }

      id = R.id.switchRight;
      RazerSwitch switchRight = rootView.findViewById(id);
      if (switchRight == null) {
        break missingId;
      }

      id = R.id.tvOptionDescription;
      MaterialTextView tvOptionDescription = rootView.findViewById(id);
      if (tvOptionDescription == null) {
        break missingId;
      }

      id = R.id.tvOptionTitle;
      MaterialTextView tvOptionTitle = rootView.findViewById(id);
      if (tvOptionTitle == null) {
        break missingId;
      }

      // The root must be a MaterialCardView; any other type throws ClassCastException here after
      // all lookups succeed.
      return new UiItemHomeOptionsBinding((MaterialCardView) rootView, barrierEnd, btOption,
          guideForText, ivOptionLeft, ivOptionRight, switchRight, tvOptionDescription,
          tvOptionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
