/*
 * Holds the views of host_layout_shareequip_usermanager_item, a ConstraintLayout with an
 * accept-time text, two buttons, a ShapeableImageView avatar and a nickname text. Callers inflate
 * it, optionally into a parent, and the resulting root goes to bind. bind resolves the five
 * children by id in the order the fields are declared and throws a NullPointerException naming the
 * first missing one. Because bind also takes an existing root, it can wrap a view tree that was
 * inflated by other means.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.netease.intelligent.host.R;

public final class HostLayoutShareequipUsermanagerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView hostShareequipUsermanagerAcceptTime;

  @NonNull
  public final Button hostShareequipUsermanagerAddShareequip;

  @NonNull
  public final ShapeableImageView hostShareequipUsermanagerAvatar;

  @NonNull
  public final Button hostShareequipUsermanagerCancel;

  @NonNull
  public final TextView hostShareequipUsermanagerNickname;

  private HostLayoutShareequipUsermanagerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hostShareequipUsermanagerAcceptTime,
      @NonNull Button hostShareequipUsermanagerAddShareequip,
      @NonNull ShapeableImageView hostShareequipUsermanagerAvatar,
      @NonNull Button hostShareequipUsermanagerCancel,
      @NonNull TextView hostShareequipUsermanagerNickname) {
    this.rootView = rootView;
    this.hostShareequipUsermanagerAcceptTime = hostShareequipUsermanagerAcceptTime;
    this.hostShareequipUsermanagerAddShareequip = hostShareequipUsermanagerAddShareequip;
    this.hostShareequipUsermanagerAvatar = hostShareequipUsermanagerAvatar;
    this.hostShareequipUsermanagerCancel = hostShareequipUsermanagerCancel;
    this.hostShareequipUsermanagerNickname = hostShareequipUsermanagerNickname;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostLayoutShareequipUsermanagerItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Calls the three-argument form with a null parent and false, so the row is returned detached
    // and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostLayoutShareequipUsermanagerItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true, the root is added afterwards
    // with the layout params that were generated against the given parent.
    View root = inflater.inflate(R.layout.host_layout_shareequip_usermanager_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostLayoutShareequipUsermanagerItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is accept_time, add_shareequip, avatar, cancel, nickname; if the avatar and
    // nickname are both missing, only the avatar is reported, because the first null breaks out of
    // the block.
    missingId: {
      id = R.id.host_shareequip_usermanager_accept_time;
      TextView hostShareequipUsermanagerAcceptTime = rootView.findViewById(id);
      if (hostShareequipUsermanagerAcceptTime == null) {
        break missingId;
      }

      id = R.id.host_shareequip_usermanager_add_shareequip;
      Button hostShareequipUsermanagerAddShareequip = rootView.findViewById(id);
      if (hostShareequipUsermanagerAddShareequip == null) {
        break missingId;
      }

      id = R.id.host_shareequip_usermanager_avatar;
      ShapeableImageView hostShareequipUsermanagerAvatar = rootView.findViewById(id);
      if (hostShareequipUsermanagerAvatar == null) {
        break missingId;
      }

      id = R.id.host_shareequip_usermanager_cancel;
      Button hostShareequipUsermanagerCancel = rootView.findViewById(id);
      if (hostShareequipUsermanagerCancel == null) {
        break missingId;
      }

      id = R.id.host_shareequip_usermanager_nickname;
      TextView hostShareequipUsermanagerNickname = rootView.findViewById(id);
      if (hostShareequipUsermanagerNickname == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all five lookups have succeeded.
      return new HostLayoutShareequipUsermanagerItemBinding((ConstraintLayout) rootView,
          hostShareequipUsermanagerAcceptTime, hostShareequipUsermanagerAddShareequip,
          hostShareequipUsermanagerAvatar, hostShareequipUsermanagerCancel,
          hostShareequipUsermanagerNickname);
    }
    // id still holds the value from the failed lookup, so getResourceName yields that view's full
    // name, such as package:id/host_shareequip_usermanager_cancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
