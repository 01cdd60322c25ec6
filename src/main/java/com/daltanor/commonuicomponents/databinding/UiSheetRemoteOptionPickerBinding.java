/*
 * Binds the remote option picker sheet layout. It inflates the layout or takes an already inflated
 * root, finds the dialog button, the option list and both text views by ID, and keeps them as
 * final fields. Both inflate overloads end in bind, which either returns a complete binding or
 * throws. A holder of an instance can therefore use every field without null checks.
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

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponents.R;

public final class UiSheetRemoteOptionPickerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RazerButton btDialog;

  @NonNull
  public final RecyclerView rvRemoteOptions;

  @NonNull
  public final MaterialTextView tvSubTitle;

  @NonNull
  public final MaterialTextView tvTitle;

  public UiSheetRemoteOptionPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RazerButton btDialog, @NonNull RecyclerView rvRemoteOptions,
      @NonNull MaterialTextView tvSubTitle, @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.btDialog = btDialog;
    this.rvRemoteOptions = rvRemoteOptions;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiSheetRemoteOptionPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiSheetRemoteOptionPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so bind always receives the
    // layout's own root rather than the parent, while the parent still supplies layout parameters.
    // The one-argument overload passes a null parent.
    View root = inflater.inflate(R.layout.ui_sheet_remote_option_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiSheetRemoteOptionPickerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block stops at the first view that is not found, and id still holds that view's
    // ID, so the exception names exactly the missing view. For example, a layout lacking
    // tvSubTitle fails after btDialog and rvRemoteOptions were found.
    missingId: {
      id = R.id.btDialog;
      RazerButton btDialog = (RazerButton) rootView.findViewById(id);
      if (btDialog == null) {
        break missingId;
      }

      id = R.id.rvRemoteOptions;
      RecyclerView rvRemoteOptions = (RecyclerView) rootView.findViewById(id);
      if (rvRemoteOptions == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      MaterialTextView tvSubTitle = (MaterialTextView) rootView.findViewById(id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView tvTitle = (MaterialTextView) rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of any other type fails here with a
      // ClassCastException.
      return new UiSheetRemoteOptionPickerBinding((ConstraintLayout) rootView, btDialog,
          rvRemoteOptions, tvSubTitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
