/*
 * Holds the views of an entry screen: an app bar, name, description and buy text, an image, a
 * submit button, and the constraint-layout root under an extra name. inflate creates the layout
 * and passes it to bind. bind searches for six children in a fixed order and stops at the first
 * one missing. When all are found it returns the holder; otherwise it throws a
 * NullPointerException carrying that child's resource name.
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

public final class HostActivityEquipEntryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBar appBar;

  @NonNull
  public final TextView equipEntryEquipBuy;

  @NonNull
  public final TextView equipEntryEquipDesc;

  @NonNull
  public final ImageView equipEntryEquipImage;

  @NonNull
  public final TextView equipEntryEquipName;

  /**
   * Refers to the same view as rootView; bind assigns it from the root rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout equipEntryRoot;

  @NonNull
  public final Button equipEntrySubmit;

  private HostActivityEquipEntryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBar appBar, @NonNull TextView equipEntryEquipBuy,
      @NonNull TextView equipEntryEquipDesc, @NonNull ImageView equipEntryEquipImage,
      @NonNull TextView equipEntryEquipName, @NonNull ConstraintLayout equipEntryRoot,
      @NonNull Button equipEntrySubmit) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.equipEntryEquipBuy = equipEntryEquipBuy;
    this.equipEntryEquipDesc = equipEntryEquipDesc;
    this.equipEntryEquipImage = equipEntryEquipImage;
    this.equipEntryEquipName = equipEntryEquipName;
    this.equipEntryRoot = equipEntryRoot;
    this.equipEntrySubmit = equipEntrySubmit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityEquipEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // A binding made this way is detached, so the caller must add getRoot() to a container or
    // window itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityEquipEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params only. The manual addView below attaches the
    // root, and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.host_activity_equip_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityEquipEntryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Lookups run in the order written. When several views are missing, the message names only the
    // first one, for example the app bar rather than the buy text.
    missingId: {
      id = R.id.app_bar;
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.equip_entry_equip_buy;
      TextView equipEntryEquipBuy = rootView.findViewById(id);
      if (equipEntryEquipBuy == null) {
        break missingId;
      }

      id = R.id.equip_entry_equip_desc;
      TextView equipEntryEquipDesc = rootView.findViewById(id);
      if (equipEntryEquipDesc == null) {
        break missingId;
      }

      id = R.id.equip_entry_equip_image;
      ImageView equipEntryEquipImage = rootView.findViewById(id);
      if (equipEntryEquipImage == null) {
        break missingId;
      }

      id = R.id.equip_entry_equip_name;
      TextView equipEntryEquipName = rootView.findViewById(id);
      if (equipEntryEquipName == null) {
        break missingId;
      }

      // Sits between lookups but performs none, so it cannot end the block; it only casts the
      // root, and throws ClassCastException for a root of another type.
      ConstraintLayout equipEntryRoot = (ConstraintLayout) rootView;

      id = R.id.equip_entry_submit;
      Button equipEntrySubmit = rootView.findViewById(id);
      if (equipEntrySubmit == null) {
        break missingId;
      }

      // Three of these arguments are TextViews. Swapping their order would still compile but would
      // bind the wrong views to the name, description and buy fields.
      return new HostActivityEquipEntryBinding((ConstraintLayout) rootView, appBar,
          equipEntryEquipBuy, equipEntryEquipDesc, equipEntryEquipImage, equipEntryEquipName,
          equipEntryRoot, equipEntrySubmit);
    }
    // getResourceName turns the numeric id back into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
