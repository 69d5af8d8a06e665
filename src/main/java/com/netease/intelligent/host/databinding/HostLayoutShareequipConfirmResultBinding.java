/*
 * Holds typed references to the views of the host_layout_shareequip_confirm_result layout, a
 * ConstraintLayout tree with an AppBar, two buttons, an icon and two text views. inflate turns the
 * layout resource into a view tree and passes its root to bind. bind fetches six children by id in
 * field order and stops at the first absent one with a NullPointerException that names it. Every
 * field is final, so an instance keeps the views bind found for its whole life.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.base.widget.AppBar;
import com.netease.intelligent.host.R;

public final class HostLayoutShareequipConfirmResultBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBar appBar;

  @NonNull
  public final Button hostShareequipAddAgin;

  @NonNull
  public final Button hostShareequipBackHome;

  @NonNull
  public final ImageView hostShareequipInviteResultIcon;

  @NonNull
  public final TextView hostShareequipInviteResultReason;

  @NonNull
  public final TextView hostShareequipInviteResultText;

  private HostLayoutShareequipConfirmResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBar appBar, @NonNull Button hostShareequipAddAgin,
      @NonNull Button hostShareequipBackHome, @NonNull ImageView hostShareequipInviteResultIcon,
      @NonNull TextView hostShareequipInviteResultReason,
      @NonNull TextView hostShareequipInviteResultText) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.hostShareequipAddAgin = hostShareequipAddAgin;
    this.hostShareequipBackHome = hostShareequipBackHome;
    this.hostShareequipInviteResultIcon = hostShareequipInviteResultIcon;
    this.hostShareequipInviteResultReason = hostShareequipInviteResultReason;
    this.hostShareequipInviteResultText = hostShareequipInviteResultText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostLayoutShareequipConfirmResultBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has no parent from which to build LayoutParams, so the root's
    // layout_ attributes are not applied; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostLayoutShareequipConfirmResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_layout_shareequip_confirm_result, parent, false);
    if (attachToParent) {
      // addView appends the root as the parent's last child and uses the layout params built
      // during inflation against that parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostLayoutShareequipConfirmResultBinding bind(@NonNull View rootView) {
    int id;
    // When several views are missing, only the first in this order is reported: app_bar, add_agin,
    // back_home, result_icon, result_reason, result_text. The block is left at the first null, so
    // the lookups after it are skipped.
    missingId: {
      id = R.id.app_bar;
      // findViewById checks the root and then its descendants depth first and returns the first
      // match, so if an id appears twice the earlier view in the tree wins.
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.host_shareequip_add_agin;
      Button hostShareequipAddAgin = rootView.findViewById(id);
      if (hostShareequipAddAgin == null) {
        break missingId;
      }

      id = R.id.host_shareequip_back_home;
      Button hostShareequipBackHome = rootView.findViewById(id);
      if (hostShareequipBackHome == null) {
        break missingId;
      }

      id = R.id.host_shareequip_invite_result_icon;
      ImageView hostShareequipInviteResultIcon = rootView.findViewById(id);
      if (hostShareequipInviteResultIcon == null) {
        break missingId;
      }

      id = R.id.host_shareequip_invite_result_reason;
      TextView hostShareequipInviteResultReason = rootView.findViewById(id);
      if (hostShareequipInviteResultReason == null) {
        break missingId;
      }

      id = R.id.host_shareequip_invite_result_text;
      TextView hostShareequipInviteResultText = rootView.findViewById(id);
      if (hostShareequipInviteResultText == null) {
        break missingId;
      }

      // Throws ClassCastException if bind was given a root of some other type.
      return new HostLayoutShareequipConfirmResultBinding((ConstraintLayout) rootView, appBar,
          hostShareequipAddAgin, hostShareequipBackHome, hostShareequipInviteResultIcon,
          hostShareequipInviteResultReason, hostShareequipInviteResultText);
    }
    // Reached only through a break; getResourceName turns the int id into the package:type/entry
    // form that the message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
