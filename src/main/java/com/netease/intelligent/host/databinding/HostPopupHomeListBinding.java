/*
 * Holds typed references to six views of the home list popup layout under its ConstraintLayout
 * root, including a MaxHeightRecyclerView. inflate produces the tree and passes it to bind. bind
 * resolves each child by id and builds the binding through the private constructor only when all
 * six exist, so callers can use every field without null checks.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.base.widget.recyclerView.MaxHeightRecyclerView;
import com.netease.intelligent.host.R;

public final class HostPopupHomeListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clSelected;

  /**
   * Typed as a plain View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final FrameLayout flManager;

  @NonNull
  public final ImageView iv;

  @NonNull
  public final MaxHeightRecyclerView rv;

  @NonNull
  public final TextView tv;

  private HostPopupHomeListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSelected, @NonNull View divider, @NonNull FrameLayout flManager,
      @NonNull ImageView iv, @NonNull MaxHeightRecyclerView rv, @NonNull TextView tv) {
    this.rootView = rootView;
    this.clSelected = clSelected;
    this.divider = divider;
    this.flManager = flManager;
    this.iv = iv;
    this.rv = rv;
    this.tv = tv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attach, so the returned root carries
   * no parent-derived layout params.
   */
  @NonNull
  public static HostPopupHomeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostPopupHomeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_popup_home_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostPopupHomeListBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its id.
    int id;
    // Ids here come from two different R classes, but a failed lookup under either one lands on
    // the same error path below.
    missingId: {
      id = com.netease.intelligent.R.id.cl_selected;
      ConstraintLayout clSelected = rootView.findViewById(id);
      if (clSelected == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.fl_manager;
      FrameLayout flManager = rootView.findViewById(id);
      if (flManager == null) {
        break missingId;
      }

      id = R.id.iv;
      // The assignment casts the result to the declared type. A view under this id that is not an
      // ImageView passes the null check but throws ClassCastException here.
      ImageView iv = rootView.findViewById(id);
      if (iv == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.rv;
      MaxHeightRecyclerView rv = rootView.findViewById(id);
      if (rv == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv;
      TextView tv = rootView.findViewById(id);
      if (tv == null) {
        break missingId;
      }

      return new HostPopupHomeListBinding((ConstraintLayout) rootView, clSelected, divider,
          flManager, iv, rv, tv);
    }
    // Only the earliest failure is reported. For example, if fl_manager and rv are both absent,
    // the message names fl_manager because its lookup comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
