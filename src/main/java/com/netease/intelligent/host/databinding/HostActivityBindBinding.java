/*
 * Holds typed references to an app bar and a RecyclerView under a LinearLayout root. inflate
 * builds the layout without attaching it, adds it to the parent if asked, and passes the root to
 * bind. bind looks up both views by ID and throws, naming the missing ID, if either one is absent.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.base.widget.AppBar;
import com.netease.intelligent.host.R;

public final class HostActivityBindBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBar appBar;

  @NonNull
  public final RecyclerView rvEquipType;

  private HostActivityBindBinding(@NonNull LinearLayout rootView, @NonNull AppBar appBar,
      @NonNull RecyclerView rvEquipType) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.rvEquipType = rvEquipType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityBindBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here and the view is added separately, so bind receives the layout root and
    // not the parent.
    View root = inflater.inflate(R.layout.host_activity_bind, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityBindBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set, so the exception names the app bar if both
    // views are missing.
    missingId: {
      id = R.id.app_bar;
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.rv_equip_type;
      RecyclerView rvEquipType = rootView.findViewById(id);
      if (rvEquipType == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new HostActivityBindBinding((LinearLayout) rootView, appBar, rvEquipType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
