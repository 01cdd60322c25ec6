/*
 * Binds the ui_item_settings_title layout, whose root is itself the only exposed view: a single
 * MaterialTextView serving as both rootView and tvDeviceName. inflate inflates the layout and
 * passes the root to bind, which needs no id lookups and so has no missing-view path.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponents.R;

import java.util.Objects;

@SuppressWarnings("all")
public final class UiItemSettingsTitleBinding implements ViewBinding {
  @NonNull
  public final MaterialTextView rootView;

  /**
   * Same object as rootView; bind assigns both from the one cast.
   */
  @NonNull
  public final MaterialTextView tvDeviceName;

  public UiItemSettingsTitleBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView tvDeviceName) {
    this.rootView = rootView;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemSettingsTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemSettingsTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_item_settings_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemSettingsTitleBinding bind(@NonNull View rootView) {
    // With no lookups to fail, this is the only null guard: a null root throws a
    // NullPointerException with message "rootView", and a root of another type fails at the cast
    // below.
    Objects.requireNonNull(rootView, "rootView");

    MaterialTextView tvDeviceName = (MaterialTextView) rootView;

    return new UiItemSettingsTitleBinding((MaterialTextView) rootView, tvDeviceName);
  }
}
