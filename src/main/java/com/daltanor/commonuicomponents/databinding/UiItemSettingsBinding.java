/*
 * Gives typed access to the views of the ui_item_settings layout: a ConstraintLayout root with a
 * RazerButton, a RazerSwitch, an image, three text views, a Barrier and two Guidelines. inflate
 * builds the tree and passes its root to bind. bind looks up the nine children by id in a fixed
 * order, breaks out of its labeled block at the first one absent and throws with that id's
 * resource name. Otherwise it passes all nine plus the cast root to the constructor, which keeps
 * them in final fields.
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
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponent.custom.RazerSwitch;
import com.daltanor.commonuicomponents.R;

public final class UiItemSettingsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Barrier barrierEnd;

  /**
   * Required like every other child here; a layout variant without btForgot or switchRight cannot
   * be bound by this class.
   */
  @NonNull
  public final RazerButton btForgot;

  @NonNull
  public final Guideline guideLeft;

  @NonNull
  public final Guideline guideRight;

  @NonNull
  public final AppCompatImageView ivOptionRight;

  @NonNull
  public final RazerSwitch switchRight;

  @NonNull
  public final MaterialTextView tvSettingsDes;

  @NonNull
  public final MaterialTextView tvSettingsSubTitle;

  @NonNull
  public final MaterialTextView tvSettingsTitle;

  public UiItemSettingsBinding(@NonNull ConstraintLayout root, @NonNull Barrier barrierEnd,
      @NonNull RazerButton btForgot, @NonNull Guideline guideLeft, @NonNull Guideline guideRight,
      @NonNull AppCompatImageView ivOptionRight, @NonNull RazerSwitch switchRight,
      @NonNull MaterialTextView tvSettingsDes, @NonNull MaterialTextView tvSettingsSubTitle,
      @NonNull MaterialTextView tvSettingsTitle) {
    this.root = root;
    this.barrierEnd = barrierEnd;
    this.btForgot = btForgot;
    this.guideLeft = guideLeft;
    this.guideRight = guideRight;
    this.ivOptionRight = ivOptionRight;
    this.switchRight = switchRight;
    this.tvSettingsDes = tvSettingsDes;
    this.tvSettingsSubTitle = tvSettingsSubTitle;
    this.tvSettingsTitle = tvSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static UiItemSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params while attaching is left to addView
    // below; attachToParent true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.ui_item_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Nine lookups run from barrierEnd to tvSettingsTitle; if only tvSettingsDes is missing, six
    // lookups succeed, the seventh fails and the error names tvSettingsDes.
    missingId: {
      id = R.id.barrierEnd;
      Barrier barrierEnd = rootView.findViewById(id);
      if (barrierEnd == null) {
        break missingId;
      }

      id = R.id.btForgot;
      RazerButton btForgot = rootView.findViewById(id);
      if (btForgot == null) {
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

      id = R.id.switchRight;
      RazerSwitch switchRight = rootView.findViewById(id);
      if (switchRight == null) {
        break missingId;
      }

      id = R.id.tvSettingsDes;
      MaterialTextView tvSettingsDes = rootView.findViewById(id);
      if (tvSettingsDes == null) {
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

      // The cast needs a ConstraintLayout root; otherwise ClassCastException is thrown after all
      // nine lookups pass.
      return new UiItemSettingsBinding((ConstraintLayout) rootView, barrierEnd, btForgot, guideLeft,
          guideRight, ivOptionRight, switchRight, tvSettingsDes, tvSettingsSubTitle,
          tvSettingsTitle);
    }
    // The exception message ends with the full resource name, not the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
