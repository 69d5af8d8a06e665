/*
 * Holds the ConstraintLayout root of the host_layout_shareequip_addshare layout together with its
 * AppBar and RecyclerView. bind looks up app_bar, then host_shareequip_addshare, under the root
 * and builds the binding only when both exist. Otherwise it throws a NullPointerException naming
 * the first missing ID.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.base.widget.AppBar;
import com.netease.intelligent.host.R;

public final class HostLayoutShareequipAddshareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppBar from the base widget package. The generic findViewById in bind casts to it, so
   * a different view under app_bar throws ClassCastException.
   */
  @NonNull
  public final AppBar appBar;

  /**
   * Never null once bind returns, since bind throws when host_shareequip_addshare is absent.
   */
  @NonNull
  public final RecyclerView hostShareequipAddshare;

  private HostLayoutShareequipAddshareBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBar appBar, @NonNull RecyclerView hostShareequipAddshare) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.hostShareequipAddshare = hostShareequipAddshare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostLayoutShareequipAddshareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostLayoutShareequipAddshareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, so root is the layout root, not parent; attaching
    // happens below only when asked.
    View root = inflater.inflate(R.layout.host_layout_shareequip_addshare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostLayoutShareequipAddshareBinding bind(@NonNull View rootView) {
    // On a missing view, id holds that view's ID for the error message.
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.host_shareequip_addshare;
      RecyclerView hostShareequipAddshare = rootView.findViewById(id);
      if (hostShareequipAddshare == null) {
        break missingId;
      }

      return new HostLayoutShareequipAddshareBinding((ConstraintLayout) rootView, appBar,
          hostShareequipAddshare);
    }
    // Reached only when a lookup failed, with id still holding that lookup's ID. For example, it
    // names app_bar if the AppBar is absent, even when the RecyclerView exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
