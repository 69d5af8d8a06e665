/*
 * Binds host_layout_shareequip_usermanager, a RelativeLayout root that holds an AppBar and a
 * RecyclerView. inflate builds the tree and hands the root to bind. bind requires both children by
 * id and otherwise throws a NullPointerException naming the missing one. The root is exposed
 * through getRoot and also through hostShareequipUsermanagerRoot, which bind sets from the root
 * itself.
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

import com.netease.intelligent.base.widget.AppBar;
import com.netease.intelligent.host.R;

public final class HostLayoutShareequipUsermanagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBar appBar;

  /**
   * Only the view is held here; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView hostShareequipUsermanagerList;

  @NonNull
  public final RelativeLayout hostShareequipUsermanagerRoot;

  private HostLayoutShareequipUsermanagerBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBar appBar, @NonNull RecyclerView hostShareequipUsermanagerList,
      @NonNull RelativeLayout hostShareequipUsermanagerRoot) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.hostShareequipUsermanagerList = hostShareequipUsermanagerList;
    this.hostShareequipUsermanagerRoot = hostShareequipUsermanagerRoot;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostLayoutShareequipUsermanagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostLayoutShareequipUsermanagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_layout_shareequip_usermanager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostLayoutShareequipUsermanagerBinding bind(@NonNull View rootView) {
    int id;
    // app_bar is checked first, so if both children are missing the message names app_bar.
    missingId: {
      id = R.id.app_bar;
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.host_shareequip_usermanager_list;
      RecyclerView hostShareequipUsermanagerList = rootView.findViewById(id);
      if (hostShareequipUsermanagerList == null) {
        break missingId;
      }

      // Same object as rootView, taken by cast; a root that is not a RelativeLayout throws
      // ClassCastException here.
      RelativeLayout hostShareequipUsermanagerRoot = (RelativeLayout) rootView;

      return new HostLayoutShareequipUsermanagerBinding((RelativeLayout) rootView, appBar,
          hostShareequipUsermanagerList, hostShareequipUsermanagerRoot);
    }
    // Turns the failed int id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
