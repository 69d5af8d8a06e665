/*
 * Binds the update dialog layout to typed final fields. inflate builds the view tree and hands it
 * to bind, or a caller passes an already inflated tree straight to bind. bind resolves seven child
 * views by id and pairs them with the root through the private constructor, so a binding either
 * holds every view or is never created. The top view must be a ConstraintLayout, and getRoot
 * returns that same view.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.base.widget.CustomTextView;
import com.netease.intelligent.host.R;

public final class HostLayoutUpdateDialogBinding implements ViewBinding {
  /**
   * Same object as commonAlertDialogRoot, because bind passes the root view for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ConstraintLayout commonAlertDialogRoot;

  @NonNull
  public final RelativeLayout commonAlertDialogWrapper;

  @NonNull
  public final CustomTextView content;

  @NonNull
  public final Button ok;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final CustomTextView updateHint;

  @NonNull
  public final CustomTextView updateVersion;

  private HostLayoutUpdateDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView close, @NonNull ConstraintLayout commonAlertDialogRoot,
      @NonNull RelativeLayout commonAlertDialogWrapper, @NonNull CustomTextView content,
      @NonNull Button ok, @NonNull RelativeLayout topLayout, @NonNull CustomTextView updateHint,
      @NonNull CustomTextView updateVersion) {
    this.rootView = rootView;
    this.close = close;
    this.commonAlertDialogRoot = commonAlertDialogRoot;
    this.commonAlertDialogWrapper = commonAlertDialogWrapper;
    this.content = content;
    this.ok = ok;
    this.topLayout = topLayout;
    this.updateHint = updateHint;
    this.updateVersion = updateVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the root's layout_ attributes from the XML have
   * no parent to resolve against until the caller adds the view somewhere.
   */
  @NonNull
  public static HostLayoutUpdateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only to supply layout params, since attach is always false
   * there. Attaching happens afterwards through addView, which throws a NullPointerException if
   * attachToParent is true and parent is null.
   */
  @NonNull
  public static HostLayoutUpdateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_layout_update_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostLayoutUpdateDialogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its id.
    int id;
    // A break out of this labeled block skips the return and falls through to the error path
    // below, with id still holding the lookup that failed.
    missingId: {
      id = com.netease.intelligent.R.id.close;
      ImageView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      // No lookup is needed because the root doubles as this view. The cast throws
      // ClassCastException if the top of the tree is not a ConstraintLayout.
      ConstraintLayout commonAlertDialogRoot = (ConstraintLayout) rootView;

      id = R.id.common_alert_dialog_wrapper;
      RelativeLayout commonAlertDialogWrapper = rootView.findViewById(id);
      if (commonAlertDialogWrapper == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.content;
      CustomTextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.ok;
      Button ok = rootView.findViewById(id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.update_hint;
      CustomTextView updateHint = rootView.findViewById(id);
      if (updateHint == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.update_version;
      CustomTextView updateVersion = rootView.findViewById(id);
      if (updateVersion == null) {
        break missingId;
      }

      return new HostLayoutUpdateDialogBinding((ConstraintLayout) rootView, close,
          commonAlertDialogRoot, commonAlertDialogWrapper, content, ok, topLayout, updateHint,
          updateVersion);
    }
    // getResourceName turns the integer into the full package:type/entry name. For example, a
    // missing ok button is reported by its id's name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
