/*
 * Binds the ui_layout_toolbar_with_text layout, whose root is a Toolbar holding a header subtree.
 * bind finds the header's root view by id and passes it to UiLayoutHeaderWithTextBinding.bind,
 * which checks the header's own children; the result is stored as layoutHeaderMain. Only the
 * header id is checked in this class.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.daltanor.commonuicomponents.R;

@SuppressWarnings("all")
public final class UiLayoutToolbarWithTextBinding implements ViewBinding {
  @NonNull
  public final Toolbar rootView;

  @NonNull
  public final UiLayoutHeaderWithTextBinding layoutHeaderMain;

  @NonNull
  public final Toolbar toolbar;

  public UiLayoutToolbarWithTextBinding(@NonNull Toolbar rootView,
      @NonNull UiLayoutHeaderWithTextBinding layoutHeaderMain, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.layoutHeaderMain = layoutHeaderMain;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutToolbarWithTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiLayoutToolbarWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_layout_toolbar_with_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiLayoutToolbarWithTextBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing one can be reported by name.
    int id;
    missingId: {
      // A missing layout_header_main is reported here, but a header lacking one of its children
      // fails inside the nested bind, so that message names the inner id instead.
      id = R.id.layout_header_main;
      View layoutHeaderMain = rootView.findViewById(id);
      if (layoutHeaderMain == null) {
        break missingId;
      }
      UiLayoutHeaderWithTextBinding binding_layoutHeaderMain = UiLayoutHeaderWithTextBinding.bind(layoutHeaderMain);

      // Same object as rootView, taken by a cast rather than a lookup.
      Toolbar toolbar = (Toolbar) rootView;

      return new UiLayoutToolbarWithTextBinding((Toolbar) rootView, binding_layoutHeaderMain,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
