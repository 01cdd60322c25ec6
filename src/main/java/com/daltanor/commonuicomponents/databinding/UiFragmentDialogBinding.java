/*
 * Gives typed access to the views of the ui_fragment_dialog layout, whose root is a
 * MaterialCardView holding two RazerButtons, a ConstraintLayout, a RazerDottedProgressBar and two
 * text views. inflate creates the tree and passes its root to bind. bind looks up the six children
 * by id in a fixed order and throws naming the first one missing; otherwise it builds a binding
 * with every field set.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponent.custom.RazerDottedProgressBar;
import com.daltanor.commonuicomponents.R;

public final class UiFragmentDialogBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView root;

  /**
   * Not a separate child: bind passes the root view itself here, so alertCard and root are the
   * same object.
   */
  @NonNull
  public final MaterialCardView alertCard;

  @NonNull
  public final RazerButton btCancel;

  @NonNull
  public final RazerButton btOk;

  @NonNull
  public final ConstraintLayout clAlert;

  @NonNull
  public final RazerDottedProgressBar dottedProgress;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvTitle;

  public UiFragmentDialogBinding(@NonNull MaterialCardView root,
      @NonNull MaterialCardView alertCard, @NonNull RazerButton btCancel,
      @NonNull RazerButton btOk, @NonNull ConstraintLayout clAlert,
      @NonNull RazerDottedProgressBar dottedProgress, @NonNull AppCompatTextView tvMessage,
      @NonNull AppCompatTextView tvTitle) {
    this.root = root;
    this.alertCard = alertCard;
    this.btCancel = btCancel;
    this.btOk = btOk;
    this.clAlert = clAlert;
    this.dottedProgress = dottedProgress;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static UiFragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs the layout params; the separate addView below does the attaching, so a
    // null parent with attachToParent true throws NullPointerException there.
    View root = inflater.inflate(R.layout.ui_fragment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to MaterialCardView before any lookup, so a root of another type throws
   * ClassCastException ahead of any missing-id report.
   */
  @NonNull
  public static UiFragmentDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    MaterialCardView alertCard = (MaterialCardView) rootView;

    int id;
    // id always holds the id being searched; for example, if tvMessage is absent the exception
    // names tvMessage and tvTitle is never looked up.
    missingId: {
      id = R.id.btCancel;
      RazerButton btCancel = rootView.findViewById(id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.btOk;
      RazerButton btOk = rootView.findViewById(id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.clAlert;
      ConstraintLayout clAlert = rootView.findViewById(id);
      if (clAlert == null) {
        break missingId;
      }

      id = R.id.dottedProgress;
      RazerDottedProgressBar dottedProgress = rootView.findViewById(id);
      if (dottedProgress == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new UiFragmentDialogBinding((MaterialCardView) rootView, alertCard, btCancel, btOk,
          clAlert, dottedProgress, tvMessage, tvTitle);
    }
    // Converts the numeric id into its resource name so the error names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
