/*
 * Wraps the inflated ui_item_settings_connected layout, whose root is a MotionLayout, and exposes
 * its child views as final fields so callers skip repeated lookups. Either inflate overload
 * inflates the layout and hands the root to bind. bind finds each required child by id, stops at
 * the first one absent and throws a NullPointerException naming it; otherwise it builds the
 * instance through the constructor. Each field is set once and never changes, so an instance stays
 * tied to the one view tree it was bound to.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponents.R;

@SuppressWarnings("all")
public final class UiItemSettingsConnectedBinding implements ViewBinding {
  @NonNull
  public final MotionLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final RazerButton btConnect;

  @NonNull
  public final ConstraintLayout clDeviceName;

  /**
   * Not found by id: bind takes the root itself, so container and rootView refer to the same
   * MotionLayout.
   */
  @NonNull
  public final MotionLayout container;

  @NonNull
  public final MaterialCardView cvDeviceName;

  @NonNull
  public final AppCompatImageView ivDummy;

  @NonNull
  public final AppCompatImageView ivIsConnectedTick;

  @NonNull
  public final Barrier rightBarrier;

  @NonNull
  public final MaterialTextView tvDeviceEditionName;

  @NonNull
  public final MaterialTextView tvDeviceName;

  @NonNull
  public final MaterialTextView tvForgot;

  /**
   * Only stores the references and checks none of them; when reached through bind, every child has
   * already been found.
   */
  public UiItemSettingsConnectedBinding(@NonNull MotionLayout rootView, @NonNull View bottomLine,
      @NonNull RazerButton btConnect, @NonNull ConstraintLayout clDeviceName,
      @NonNull MotionLayout container, @NonNull MaterialCardView cvDeviceName,
      @NonNull AppCompatImageView ivDummy, @NonNull AppCompatImageView ivIsConnectedTick,
      @NonNull Barrier rightBarrier, @NonNull MaterialTextView tvDeviceEditionName,
      @NonNull MaterialTextView tvDeviceName, @NonNull MaterialTextView tvForgot) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.btConnect = btConnect;
    this.clDeviceName = clDeviceName;
    this.container = container;
    this.cvDeviceName = cvDeviceName;
    this.ivDummy = ivDummy;
    this.ivIsConnectedTick = ivIsConnectedTick;
    this.rightBarrier = rightBarrier;
    this.tvDeviceEditionName = tvDeviceEditionName;
    this.tvDeviceName = tvDeviceName;
    this.tvForgot = tvForgot;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemSettingsConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemSettingsConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachment off lets the inflater build the root's layout params
    // from parent without adding it. The explicit addView then attaches it only when asked. When
    // attachToParent is true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.ui_item_settings_connected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemSettingsConnectedBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported by name.
    int id;
    // Each step writes the id it is about to look up into id, then breaks out of this labeled
    // block on a null result. The code after the block therefore reports the first missing view in
    // lookup order: a tree lacking both btConnect and tvForgot reports btConnect.
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = rootView.findViewById(id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.btConnect;
      RazerButton btConnect = rootView.findViewById(id);
      if (btConnect == null) {
        break missingId;
      }

      id = R.id.clDeviceName;
      ConstraintLayout clDeviceName = rootView.findViewById(id);
      if (clDeviceName == null) {
        break missingId;
      }

      // This cast does not touch id; a root that is not a MotionLayout fails here with a
      // ClassCastException rather than the missing-view error.
      MotionLayout container = (MotionLayout) rootView;

      id = R.id.cvDeviceName;
      MaterialCardView cvDeviceName = rootView.findViewById(id);
      if (cvDeviceName == null) {
        break missingId;
      }

      id = R.id.iv_dummy;
      AppCompatImageView ivDummy = rootView.findViewById(id);
      if (ivDummy == null) {
        break missingId;
      }

      id = R.id.ivIsConnectedTick;
      AppCompatImageView ivIsConnectedTick = rootView.findViewById(id);
      if (ivIsConnectedTick == null) {
        break missingId;
      }

      id = R.id.rightBarrier;
      Barrier rightBarrier = rootView.findViewById(id);
      if (rightBarrier == null) {
        break missingId;
      }

      id = R.id.tvDeviceEditionName;
      MaterialTextView tvDeviceEditionName = rootView.findViewById(id);
      if (tvDeviceEditionName == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      MaterialTextView tvDeviceName = rootView.findViewById(id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvForgot;
      MaterialTextView tvForgot = rootView.findViewById(id);
      if (tvForgot == null) {
        break missingId;
      }

      return new UiItemSettingsConnectedBinding((MotionLayout) rootView, bottomLine, btConnect,
          clDeviceName, container, cvDeviceName, ivDummy, ivIsConnectedTick, rightBarrier,
          tvDeviceEditionName, tvDeviceName, tvForgot);
    }
    // getResourceName gives the full package:type/entry name, so the message names the exact id
    // that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
