/*
 * Binds a ConstraintLayout screen with an AppBar, a Button, a ShapeableImageView and three
 * TextViews to typed final fields. inflate builds the tree from the host layout and hands it to
 * bind. bind resolves all six children by id from the host module's R class and creates the
 * binding only if every one exists, otherwise it throws with the missing id's name.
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
import com.netease.intelligent.base.widget.AppBar;
import com.netease.intelligent.host.R;

public final class HostShareequipReconfirmInviteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBar appBar;

  @NonNull
  public final Button equipEntrySubmit;

  @NonNull
  public final TextView hostShareequipInviteInvalidHint;

  @NonNull
  public final ShapeableImageView hostShareequipInviteUserAvatar;

  @NonNull
  public final TextView hostShareequipInviteUserName;

  @NonNull
  public final TextView hostShareequipInviteUserNickname;

  private HostShareequipReconfirmInviteBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBar appBar, @NonNull Button equipEntrySubmit,
      @NonNull TextView hostShareequipInviteInvalidHint,
      @NonNull ShapeableImageView hostShareequipInviteUserAvatar,
      @NonNull TextView hostShareequipInviteUserName,
      @NonNull TextView hostShareequipInviteUserNickname) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.equipEntrySubmit = equipEntrySubmit;
    this.hostShareequipInviteInvalidHint = hostShareequipInviteInvalidHint;
    this.hostShareequipInviteUserAvatar = hostShareequipInviteUserAvatar;
    this.hostShareequipInviteUserName = hostShareequipInviteUserName;
    this.hostShareequipInviteUserNickname = hostShareequipInviteUserNickname;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostShareequipReconfirmInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, so the view is created exactly once. bind runs
   * after any addView, so the binding refers to the same view that was attached.
   */
  @NonNull
  public static HostShareequipReconfirmInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets its type decide the root's layout params even though the view is not
    // attached yet.
    View root = inflater.inflate(R.layout.host_shareequip_reconfirm_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostShareequipReconfirmInviteBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its id.
    int id;
    // Unlike some of the document's other bindings, every id in this block comes from the host
    // module's own R class.
    missingId: {
      id = R.id.app_bar;
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.equip_entry_submit;
      Button equipEntrySubmit = rootView.findViewById(id);
      if (equipEntrySubmit == null) {
        break missingId;
      }

      id = R.id.host_shareequip_invite_invalid_hint;
      TextView hostShareequipInviteInvalidHint = rootView.findViewById(id);
      if (hostShareequipInviteInvalidHint == null) {
        break missingId;
      }

      // The declared type is ShapeableImageView, so the view under this id must be that class or a
      // subclass. A plain ImageView passes the null check but fails the implicit cast with
      // ClassCastException.
      id = R.id.host_shareequip_invite_user_avatar;
      ShapeableImageView hostShareequipInviteUserAvatar = rootView.findViewById(id);
      if (hostShareequipInviteUserAvatar == null) {
        break missingId;
      }

      id = R.id.host_shareequip_invite_user_name;
      TextView hostShareequipInviteUserName = rootView.findViewById(id);
      if (hostShareequipInviteUserName == null) {
        break missingId;
      }

      id = R.id.host_shareequip_invite_user_nickname;
      TextView hostShareequipInviteUserNickname = rootView.findViewById(id);
      if (hostShareequipInviteUserNickname == null) {
        break missingId;
      }

      // All six lookups succeeded at this point, so every public field is non-null, matching its
      // NonNull annotation.
      return new HostShareequipReconfirmInviteBinding((ConstraintLayout) rootView, appBar,
          equipEntrySubmit, hostShareequipInviteInvalidHint, hostShareequipInviteUserAvatar,
          hostShareequipInviteUserName, hostShareequipInviteUserNickname);
    }
    // For example, if host_shareequip_invite_user_name is absent, the message ends with that
    // entry's full resource name, and the nickname lookup after it is never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
