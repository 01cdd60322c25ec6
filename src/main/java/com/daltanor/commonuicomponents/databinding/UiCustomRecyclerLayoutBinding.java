/*
 * Gives typed access to the children of the ui_custom_recycler_layout layout: a RecyclerView plus
 * the empty, error and loading sub-layouts, each wrapped in its own binding class. inflate builds
 * the view tree and hands its root to bind, which finds every required child by id in a fixed
 * order and throws on the first one absent. The constructor sets each final field once, so an
 * instance only refers to the tree it was bound to.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.daltanor.commonuicomponents.R;

public final class UiCustomRecyclerLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final UiRecyclerEmptyViewBinding customEmptyView;

  @NonNull
  public final UiRecyclerErrorViewBinding customErrorView;

  @NonNull
  public final UiRecyclerLoadingViewBinding customProgressView;

  @NonNull
  public final RecyclerView customRecyclerView;

  public UiCustomRecyclerLayoutBinding(@NonNull ConstraintLayout root,
      @NonNull UiRecyclerEmptyViewBinding customEmptyView,
      @NonNull UiRecyclerErrorViewBinding customErrorView,
      @NonNull UiRecyclerLoadingViewBinding customProgressView,
      @NonNull RecyclerView customRecyclerView) {
    this.root = root;
    this.customEmptyView = customEmptyView;
    this.customErrorView = customErrorView;
    this.customProgressView = customProgressView;
    this.customRecyclerView = customRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static UiCustomRecyclerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root's layout_ attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiCustomRecyclerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build fitting layout params; attaching is done
    // separately below, so the returned root is always the layout's own root view.
    View root = inflater.inflate(R.layout.ui_custom_recycler_layout, parent, false);
    // With attachToParent true, parent must be non-null or the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiCustomRecyclerLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is assigned before each search so that after a break it holds the failing id; if
    // custom_error_view is absent, the progress and recycler lookups never run and the message
    // names custom_error_view.
    missingId: {
      id = R.id.custom_empty_view;
      View customEmptyView = rootView.findViewById(id);
      if (customEmptyView == null) {
        break missingId;
      }
      UiRecyclerEmptyViewBinding binding_customEmptyView = UiRecyclerEmptyViewBinding.bind(customEmptyView);

      id = R.id.custom_error_view;
      View customErrorView = rootView.findViewById(id);
      if (customErrorView == null) {
        break missingId;
      }
      UiRecyclerErrorViewBinding binding_customErrorView = UiRecyclerErrorViewBinding.bind(customErrorView);

      id = R.id.custom_progress_view;
      View customProgressView = rootView.findViewById(id);
      if (customProgressView == null) {
        break missingId;
      }
      UiRecyclerLoadingViewBinding binding_customProgressView = UiRecyclerLoadingViewBinding.bind(customProgressView);

      id = R.id.custom_recycler_view;
      RecyclerView customRecyclerView = rootView.findViewById(id);
      if (customRecyclerView == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException even when every
      // child was found.
      return new UiCustomRecyclerLayoutBinding((ConstraintLayout) rootView, binding_customEmptyView,
          binding_customErrorView, binding_customProgressView, customRecyclerView);
    }
    // getResourceName gives the package:type/entry form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
