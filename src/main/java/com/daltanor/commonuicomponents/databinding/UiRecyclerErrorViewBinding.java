/*
 * Binds the ui_recycler_error_view layout: a ConstraintLayout with a title, a description, an
 * image and errorButton. The first three are looked up by the same ids the empty-view binding
 * uses. inflate inflates the layout and hands the root to bind. bind requires all four children
 * and throws a NullPointerException naming the first absent id; otherwise it builds the instance
 * through the constructor.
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
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponents.R;

@SuppressWarnings("all")
public final class UiRecyclerErrorViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView emptyDescription;

  @NonNull
  public final AppCompatImageView emptyImage;

  @NonNull
  public final MaterialTextView emptyTitle;

  /**
   * The one member beyond those of the empty-view binding; bind looks it up last, so its absence
   * is reported only when the other three are present.
   */
  @NonNull
  public final RazerButton errorButton;

  public UiRecyclerErrorViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView emptyDescription, @NonNull AppCompatImageView emptyImage,
      @NonNull MaterialTextView emptyTitle, @NonNull RazerButton errorButton) {
    this.rootView = rootView;
    this.emptyDescription = emptyDescription;
    this.emptyImage = emptyImage;
    this.emptyTitle = emptyTitle;
    this.errorButton = errorButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiRecyclerErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiRecyclerErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since addView is called on it. Otherwise the
    // root is returned unattached, with layout params from parent when one is given.
    View root = inflater.inflate(R.layout.ui_recycler_error_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiRecyclerErrorViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks here with id already set to the view it was searching for. For a
    // layout missing both emptyImage and errorButton, the message names emptyImage.
    missingId: {
      id = R.id.emptyDescription;
      MaterialTextView emptyDescription = rootView.findViewById(id);
      if (emptyDescription == null) {
        break missingId;
      }

      id = R.id.emptyImage;
      AppCompatImageView emptyImage = rootView.findViewById(id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.emptyTitle;
      MaterialTextView emptyTitle = rootView.findViewById(id);
      if (emptyTitle == null) {
        break missingId;
      }

      id = R.id.errorButton;
      RazerButton errorButton = rootView.findViewById(id);
      if (errorButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all lookups succeed, so a wrong root type
      // shows up as a ClassCastException after the presence checks.
      return new UiRecyclerErrorViewBinding((ConstraintLayout) rootView, emptyDescription,
          emptyImage, emptyTitle, errorButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
