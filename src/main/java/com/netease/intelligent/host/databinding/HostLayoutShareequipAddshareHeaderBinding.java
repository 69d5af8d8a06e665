/*
 * Binds the host_layout_shareequip_addshare_header layout, whose root is a LinearLayout, into one
 * object that has a field for each required child. Callers either use one of the two inflate
 * overloads, which build the view tree and end in bind, or pass an already inflated root straight
 * to bind. bind looks up four children by id in a fixed order and throws on the first one that is
 * absent. The root is exposed twice, through getRoot and through rootLayout, and both hold the
 * same instance.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.host.R;

public final class HostLayoutShareequipAddshareHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout hostShareequipAddequipEmpty;

  @NonNull
  public final LinearLayout hostShareequipAddequipNit;

  @NonNull
  public final TextView hostShareequipAddequipRecentTitle;

  @NonNull
  public final LinearLayout hostShareequipAddequipWechat;

  @NonNull
  public final LinearLayout rootLayout;

  private HostLayoutShareequipAddshareHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout hostShareequipAddequipEmpty,
      @NonNull LinearLayout hostShareequipAddequipNit,
      @NonNull TextView hostShareequipAddequipRecentTitle,
      @NonNull LinearLayout hostShareequipAddequipWechat, @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.hostShareequipAddequipEmpty = hostShareequipAddequipEmpty;
    this.hostShareequipAddequipNit = hostShareequipAddequipNit;
    this.hostShareequipAddequipRecentTitle = hostShareequipAddequipRecentTitle;
    this.hostShareequipAddequipWechat = hostShareequipAddequipWechat;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostLayoutShareequipAddshareHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostLayoutShareequipAddshareHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent still supplies
    // layout params for the root; attaching is done by hand below, and only when asked.
    View root = inflater.inflate(R.layout.host_layout_shareequip_addshare_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostLayoutShareequipAddshareHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a null lookup breaks out while id still holds the id just tried, so the error
    // below names the first missing view; if empty and nit are present but recent_title is absent,
    // the message ends in that title's resource name and wechat is never looked up.
    missingId: {
      id = R.id.host_shareequip_addequip_empty;
      RelativeLayout hostShareequipAddequipEmpty = rootView.findViewById(id);
      if (hostShareequipAddequipEmpty == null) {
        break missingId;
      }

      id = R.id.host_shareequip_addequip_nit;
      LinearLayout hostShareequipAddequipNit = rootView.findViewById(id);
      if (hostShareequipAddequipNit == null) {
        break missingId;
      }

      id = R.id.host_shareequip_addequip_recent_title;
      TextView hostShareequipAddequipRecentTitle = rootView.findViewById(id);
      if (hostShareequipAddequipRecentTitle == null) {
        break missingId;
      }

      id = R.id.host_shareequip_addequip_wechat;
      LinearLayout hostShareequipAddequipWechat = rootView.findViewById(id);
      if (hostShareequipAddequipWechat == null) {
        break missingId;
      }

      // Throws ClassCastException if the root handed to bind is not a LinearLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new HostLayoutShareequipAddshareHeaderBinding((LinearLayout) rootView,
          hostShareequipAddequipEmpty, hostShareequipAddequipNit,
          hostShareequipAddequipRecentTitle, hostShareequipAddequipWechat, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
