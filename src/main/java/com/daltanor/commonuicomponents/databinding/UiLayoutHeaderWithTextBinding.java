/*
 * Binds the ui_layout_header_with_text layout, a ConstraintLayout root with a header image and two
 * text views. inflate inflates the layout and hands the root to bind. bind looks up each child by
 * id and either returns the filled instance or throws a NullPointerException naming the first
 * missing id. The toolbar binding in this package calls bind on a subtree of its own layout, so
 * this class also binds trees it did not inflate.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponents.R;

@SuppressWarnings("all")
public final class UiLayoutHeaderWithTextBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivHeader;

  @NonNull
  public final MaterialTextView tvAddDevices;

  @NonNull
  public final MaterialTextView tvToolbarTitle;

  public UiLayoutHeaderWithTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivHeader, @NonNull MaterialTextView tvAddDevices,
      @NonNull MaterialTextView tvToolbarTitle) {
    this.rootView = rootView;
    this.ivHeader = ivHeader;
    this.tvAddDevices = tvAddDevices;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutHeaderWithTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiLayoutHeaderWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.ui_layout_header_with_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiLayoutHeaderWithTextBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported by name.
    int id;
    // Lookups run ivHeader, tvAddDevices, tvToolbarTitle; the first null breaks out with id set to
    // that view's id, and later ones are not tried.
    missingId: {
      id = R.id.ivHeader;
      AppCompatImageView ivHeader = rootView.findViewById(id);
      if (ivHeader == null) {
        break missingId;
      }

      id = R.id.tvAddDevices;
      MaterialTextView tvAddDevices = rootView.findViewById(id);
      if (tvAddDevices == null) {
        break missingId;
      }

      id = R.id.tvToolbarTitle;
      MaterialTextView tvToolbarTitle = rootView.findViewById(id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other root type throws a ClassCastException
      // instead of the missing-view error.
      return new UiLayoutHeaderWithTextBinding((ConstraintLayout) rootView, ivHeader, tvAddDevices,
          tvToolbarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
