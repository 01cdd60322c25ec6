/*
 * Binds the ui_recycler_loading_view layout: a ConstraintLayout root holding one dotted progress
 * bar. inflate inflates the layout and passes the root to bind. bind looks up dottedProgress by id
 * and throws a NullPointerException naming it when absent.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.daltanor.commonuicomponent.custom.RazerDottedProgressBar;
import com.daltanor.commonuicomponents.R;

@SuppressWarnings("all")
public final class UiRecyclerLoadingViewBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RazerDottedProgressBar dottedProgress;

  public UiRecyclerLoadingViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RazerDottedProgressBar dottedProgress) {
    this.rootView = rootView;
    this.dottedProgress = dottedProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiRecyclerLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiRecyclerLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here; addView runs only when attachToParent is true, so
    // parent must be non-null then.
    View root = inflater.inflate(R.layout.ui_recycler_loading_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiRecyclerLoadingViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported by name.
    int id;
    // With a single lookup, the break path can only ever report dottedProgress.
    missingId: {
      id = R.id.dottedProgress;
      RazerDottedProgressBar dottedProgress = rootView.findViewById(id);
      if (dottedProgress == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after the lookup succeeds, so a wrong root type
      // throws a ClassCastException, not the missing-view error.
      return new UiRecyclerLoadingViewBinding((ConstraintLayout) rootView, dottedProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
