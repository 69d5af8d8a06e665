/*
 * Binds the share screen layout, whose one required child is a RecyclerView list, to a typed
 * field. The inflate methods build the view tree and pass it to bind, which either wraps the list
 * together with the root or throws an exception naming the missing id.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.host.R;

public final class HostActivityShareequipShareBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView hostShareequipShareList;

  private HostActivityShareequipShareBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView hostShareequipShareList) {
    this.rootView = rootView;
    this.hostShareequipShareList = hostShareequipShareList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityShareequipShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityShareequipShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching happens below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.host_activity_shareequip_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityShareequipShareBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.host_shareequip_share_list;
      RecyclerView hostShareequipShareList = rootView.findViewById(id);
      if (hostShareequipShareList == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new HostActivityShareequipShareBinding((RelativeLayout) rootView,
          hostShareequipShareList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
