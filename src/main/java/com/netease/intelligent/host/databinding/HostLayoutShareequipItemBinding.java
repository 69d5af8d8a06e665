/*
 * Binds the host_layout_shareequip_item layout, a ConstraintLayout that holds a background view, a
 * LinearLayout, an image, a name text and two texts, not_shared and shared. inflate creates the
 * tree and forwards it to bind. bind resolves six children by id and uses the root itself as
 * hostShareequipItemRoot, or fails with a NullPointerException naming the first missing id. The
 * root therefore reaches callers twice, through getRoot and through hostShareequipItemRoot, as one
 * and the same object.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.host.R;

public final class HostLayoutShareequipItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View background;

  @NonNull
  public final LinearLayout hostLinearlayout;

  @NonNull
  public final ImageView hostShareequipEquipImage;

  @NonNull
  public final TextView hostShareequipEquipNamme;

  @NonNull
  public final ConstraintLayout hostShareequipItemRoot;

  @NonNull
  public final TextView hostShareequipNotShared;

  @NonNull
  public final TextView hostShareequipShared;

  private HostLayoutShareequipItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View background, @NonNull LinearLayout hostLinearlayout,
      @NonNull ImageView hostShareequipEquipImage, @NonNull TextView hostShareequipEquipNamme,
      @NonNull ConstraintLayout hostShareequipItemRoot, @NonNull TextView hostShareequipNotShared,
      @NonNull TextView hostShareequipShared) {
    this.rootView = rootView;
    this.background = background;
    this.hostLinearlayout = hostLinearlayout;
    this.hostShareequipEquipImage = hostShareequipEquipImage;
    this.hostShareequipEquipNamme = hostShareequipEquipNamme;
    this.hostShareequipItemRoot = hostShareequipItemRoot;
    this.hostShareequipNotShared = hostShareequipNotShared;
    this.hostShareequipShared = hostShareequipShared;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostLayoutShareequipItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostLayoutShareequipItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attachToRoot is false gives the root correct layout params without
    // adding it to the parent yet.
    View root = inflater.inflate(R.layout.host_layout_shareequip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostLayoutShareequipItemBinding bind(@NonNull View rootView) {
    int id;
    // Trace: if background, linearlayout, image and name are present but not_shared is missing, id
    // is R.id.host_shareequip_not_shared when the break happens, and the message carries that
    // name; shared is never looked up.
    missingId: {
      id = R.id.background;
      View background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.host_linearlayout;
      LinearLayout hostLinearlayout = rootView.findViewById(id);
      if (hostLinearlayout == null) {
        break missingId;
      }

      id = R.id.host_shareequip_equip_image;
      ImageView hostShareequipEquipImage = rootView.findViewById(id);
      if (hostShareequipEquipImage == null) {
        break missingId;
      }

      id = R.id.host_shareequip_equip_namme;
      TextView hostShareequipEquipNamme = rootView.findViewById(id);
      if (hostShareequipEquipNamme == null) {
        break missingId;
      }

      // This step sets no id. A wrong root type throws ClassCastException here rather than taking
      // the missing-id path, and if a later lookup fails, id names that later view.
      ConstraintLayout hostShareequipItemRoot = (ConstraintLayout) rootView;

      id = R.id.host_shareequip_not_shared;
      TextView hostShareequipNotShared = rootView.findViewById(id);
      if (hostShareequipNotShared == null) {
        break missingId;
      }

      id = R.id.host_shareequip_shared;
      TextView hostShareequipShared = rootView.findViewById(id);
      if (hostShareequipShared == null) {
        break missingId;
      }

      // Every argument is non-null by this point, because each null lookup has already left the
      // block.
      return new HostLayoutShareequipItemBinding((ConstraintLayout) rootView, background,
          hostLinearlayout, hostShareequipEquipImage, hostShareequipEquipNamme,
          hostShareequipItemRoot, hostShareequipNotShared, hostShareequipShared);
    }
    // Reached only when a lookup returned null; the resource name of the last id tried goes into
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
