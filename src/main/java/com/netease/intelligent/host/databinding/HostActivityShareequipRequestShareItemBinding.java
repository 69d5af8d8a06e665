/*
 * Binds the views of the share-request item layout to typed fields so callers don't need to look
 * them up again. Both inflate methods inflate the layout and hand the tree to bind, and callers
 * holding an already inflated view can call bind directly. Bind looks up six child views in a
 * fixed order and builds the binding only when all of them are present. The fields are final and
 * set once in the private constructor, so a binding always refers to the tree it was built from.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.host.R;

public final class HostActivityShareequipRequestShareItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button hostShareequipAccept;

  @NonNull
  public final View hostShareequipAcceptBackground;

  @NonNull
  public final TextView hostShareequipEquipName;

  @NonNull
  public final TextView hostShareequipEquipUsername;

  @NonNull
  public final ImageButton hostShareequipMore;

  @NonNull
  public final ImageView hostShareequipProductImage;

  private HostActivityShareequipRequestShareItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button hostShareequipAccept, @NonNull View hostShareequipAcceptBackground,
      @NonNull TextView hostShareequipEquipName, @NonNull TextView hostShareequipEquipUsername,
      @NonNull ImageButton hostShareequipMore, @NonNull ImageView hostShareequipProductImage) {
    this.rootView = rootView;
    this.hostShareequipAccept = hostShareequipAccept;
    this.hostShareequipAcceptBackground = hostShareequipAcceptBackground;
    this.hostShareequipEquipName = hostShareequipEquipName;
    this.hostShareequipEquipUsername = hostShareequipEquipUsername;
    this.hostShareequipMore = hostShareequipMore;
    this.hostShareequipProductImage = hostShareequipProductImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityShareequipRequestShareItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflater creates no layout params for the root from a parent, and the
    // view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityShareequipRequestShareItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout params, and attaching happens below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.host_activity_shareequip_request_share_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityShareequipRequestShareItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    // A break leaves this labelled block with id still holding the failed lookup, so the return
    // inside is reached only when all six views are found.
    missingId: {
      id = R.id.host_shareequip_accept;
      Button hostShareequipAccept = rootView.findViewById(id);
      if (hostShareequipAccept == null) {
        break missingId;
      }

      id = R.id.host_shareequip_accept_background;
      View hostShareequipAcceptBackground = rootView.findViewById(id);
      if (hostShareequipAcceptBackground == null) {
        break missingId;
      }

      id = R.id.host_shareequip_equip_name;
      TextView hostShareequipEquipName = rootView.findViewById(id);
      if (hostShareequipEquipName == null) {
        break missingId;
      }

      id = R.id.host_shareequip_equip_username;
      TextView hostShareequipEquipUsername = rootView.findViewById(id);
      if (hostShareequipEquipUsername == null) {
        break missingId;
      }

      id = R.id.host_shareequip_more;
      ImageButton hostShareequipMore = rootView.findViewById(id);
      if (hostShareequipMore == null) {
        break missingId;
      }

      id = R.id.host_shareequip_product_image;
      ImageView hostShareequipProductImage = rootView.findViewById(id);
      if (hostShareequipProductImage == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new HostActivityShareequipRequestShareItemBinding((ConstraintLayout) rootView,
          hostShareequipAccept, hostShareequipAcceptBackground, hostShareequipEquipName,
          hostShareequipEquipUsername, hostShareequipMore, hostShareequipProductImage);
    }
    // For example, if the first five views are found and the product image is not, id still holds
    // R.id.host_shareequip_product_image, and that id's full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
