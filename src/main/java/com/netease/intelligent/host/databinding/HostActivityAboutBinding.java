/*
 * Holds typed references to the views of the about-screen layout, found by ID under a
 * ConstraintLayout root. inflate builds the layout without attaching it, adds it to the parent if
 * asked, and then passes it to bind. bind looks up each required view in a fixed order and either
 * returns a filled instance or throws. Seven of the eight IDs come from this module's R class,
 * while tv_name comes from com.netease.intelligent.R.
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

public final class HostActivityAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBar appBar;

  @NonNull
  public final ConstraintLayout blockPrivacy;

  @NonNull
  public final ConstraintLayout blockSdk;

  @NonNull
  public final ConstraintLayout blockService;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvVersion;

  /**
   * The constructor is private, so instances come only from bind after every view has been found.
   */
  private HostActivityAboutBinding(@NonNull ConstraintLayout rootView, @NonNull AppBar appBar,
      @NonNull ConstraintLayout blockPrivacy, @NonNull ConstraintLayout blockSdk,
      @NonNull ConstraintLayout blockService, @NonNull Button btnUpdate, @NonNull ImageView ivIcon,
      @NonNull TextView tvName, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.blockPrivacy = blockPrivacy;
    this.blockSdk = blockSdk;
    this.blockService = blockService;
    this.btnUpdate = btnUpdate;
    this.ivIcon = ivIcon;
    this.tvName = tvName;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here and the view is added separately, so the parent only supplies layout
    // params and bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.host_activity_about, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves the block with id still holding that view's ID, so the exception
    // names the first missing view in lookup order.
    missingId: {
      id = R.id.app_bar;
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.block_privacy;
      ConstraintLayout blockPrivacy = rootView.findViewById(id);
      if (blockPrivacy == null) {
        break missingId;
      }

      id = R.id.block_sdk;
      ConstraintLayout blockSdk = rootView.findViewById(id);
      if (blockSdk == null) {
        break missingId;
      }

      id = R.id.block_service;
      ConstraintLayout blockService = rootView.findViewById(id);
      if (blockService == null) {
        break missingId;
      }

      id = R.id.btn_update;
      Button btnUpdate = rootView.findViewById(id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      // This ID comes from a different R class than the others, so the layout must use that same
      // ID for the lookup to succeed.
      id = com.netease.intelligent.R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = rootView.findViewById(id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new HostActivityAboutBinding((ConstraintLayout) rootView, appBar, blockPrivacy,
          blockSdk, blockService, btnUpdate, ivIcon, tvName, tvVersion);
    }
    // The ID is turned into its resource name so the error message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
