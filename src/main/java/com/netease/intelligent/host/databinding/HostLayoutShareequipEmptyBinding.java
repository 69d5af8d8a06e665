/*
 * Wraps the host_layout_shareequip_empty layout: a ConstraintLayout root that holds a submit
 * button, a text view and an image. The inflate overloads create the view tree and delegate to
 * bind. bind resolves the three children by id and builds the binding, or throws a
 * NullPointerException naming the first id it could not find. Each instance pairs one root with
 * the children found beneath it.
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

import com.netease.intelligent.host.R;

public final class HostLayoutShareequipEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button equipEntrySubmit;

  @NonNull
  public final TextView homeShareequipEmptyText;

  @NonNull
  public final ImageView hostShareequipEmptyImage;

  private HostLayoutShareequipEmptyBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button equipEntrySubmit, @NonNull TextView homeShareequipEmptyText,
      @NonNull ImageView hostShareequipEmptyImage) {
    this.rootView = rootView;
    this.equipEntrySubmit = equipEntrySubmit;
    this.homeShareequipEmptyText = homeShareequipEmptyText;
    this.hostShareequipEmptyImage = hostShareequipEmptyImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostLayoutShareequipEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: there is no parent to size against and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostLayoutShareequipEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that layout params resolve; whether the root is attached is
    // decided separately below.
    View root = inflater.inflate(R.layout.host_layout_shareequip_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostLayoutShareequipEmptyBinding bind(@NonNull View rootView) {
    int id;
    // Checks run submit, then text, then image; if text and image are both missing, the message
    // names home_shareequip_empty_text, because id is left at the first failure.
    missingId: {
      id = R.id.equip_entry_submit;
      Button equipEntrySubmit = rootView.findViewById(id);
      if (equipEntrySubmit == null) {
        break missingId;
      }

      id = R.id.home_shareequip_empty_text;
      TextView homeShareequipEmptyText = rootView.findViewById(id);
      if (homeShareequipEmptyText == null) {
        break missingId;
      }

      id = R.id.host_shareequip_empty_image;
      ImageView hostShareequipEmptyImage = rootView.findViewById(id);
      if (hostShareequipEmptyImage == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a ConstraintLayout.
      return new HostLayoutShareequipEmptyBinding((ConstraintLayout) rootView, equipEntrySubmit,
          homeShareequipEmptyText, hostShareequipEmptyImage);
    }
    // The message is "Missing required view with ID: " followed by the full resource name of the
    // id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
