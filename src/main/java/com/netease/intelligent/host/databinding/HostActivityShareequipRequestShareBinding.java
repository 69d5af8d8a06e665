/*
 * Holds a layout with a relative-layout root and a RecyclerView list, either by inflating it or by
 * binding an existing view. bind finds the list by id and returns the holder, or throws with the
 * list's resource name when it is absent.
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

public final class HostActivityShareequipRequestShareBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * No adapter or layout manager is set here; the list is exposed exactly as it was found.
   */
  @NonNull
  public final RecyclerView hostShareequipShareList;

  private HostActivityShareequipRequestShareBinding(@NonNull RelativeLayout rootView,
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
  public static HostActivityShareequipRequestShareBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityShareequipRequestShareBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. The addView below attaches the root and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.host_activity_shareequip_request_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityShareequipRequestShareBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.host_shareequip_share_list;
      // findViewById checks the root first and then its descendants, so the list must be inside
      // this layout's tree.
      RecyclerView hostShareequipShareList = rootView.findViewById(id);
      if (hostShareequipShareList == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a RelativeLayout.
      return new HostActivityShareequipRequestShareBinding((RelativeLayout) rootView,
          hostShareequipShareList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
