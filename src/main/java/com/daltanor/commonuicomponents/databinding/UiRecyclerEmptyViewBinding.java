/*
 * Binds the ui_recycler_empty_view layout: a ConstraintLayout with a title, a description and an
 * image. inflate inflates the layout and passes the root to bind. bind requires all three children
 * by id and throws a NullPointerException naming the first one absent. UiRecyclerErrorViewBinding
 * looks up these same three ids and adds a button.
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
public final class UiRecyclerEmptyViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView emptyDescription;

  @NonNull
  public final AppCompatImageView emptyImage;

  @NonNull
  public final MaterialTextView emptyTitle;

  /**
   * Keeps references only; when reached through bind, each child has already been checked as
   * present.
   */
  public UiRecyclerEmptyViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView emptyDescription, @NonNull AppCompatImageView emptyImage,
      @NonNull MaterialTextView emptyTitle) {
    this.rootView = rootView;
    this.emptyDescription = emptyDescription;
    this.emptyImage = emptyImage;
    this.emptyTitle = emptyTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiRecyclerEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiRecyclerEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the root gets layout params from parent. It is
    // attached only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.ui_recycler_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiRecyclerEmptyViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported by name.
    int id;
    // Lookup order is emptyDescription, emptyImage, emptyTitle. On the first null, id keeps that
    // view's id and control jumps past the return to the throw.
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

      return new UiRecyclerEmptyViewBinding((ConstraintLayout) rootView, emptyDescription,
          emptyImage, emptyTitle);
    }
    // Turns the numeric id into its name so the message reads "Missing required view with ID: "
    // followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
