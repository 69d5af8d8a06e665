/*
 * Wraps the guide popup layout, a ConstraintLayout root holding an ImageView and a TextView, in
 * typed fields. inflate builds the tree and defers to bind, which looks up both children by id and
 * throws with the id's name if either is absent.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.host.R;

public final class HostPopGuideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivTriangle;

  @NonNull
  public final TextView tvGuide;

  private HostPopGuideBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivTriangle,
      @NonNull TextView tvGuide) {
    this.rootView = rootView;
    this.ivTriangle = ivTriangle;
    this.tvGuide = tvGuide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostPopGuideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent only controls the later addView call, so passing true with a null parent ends
   * in a NullPointerException.
   */
  @NonNull
  public static HostPopGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_pop_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostPopGuideBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its id.
    int id;
    // Breaking out of this block means a lookup failed, and id still holds that view's id for the
    // message below.
    missingId: {
      id = com.netease.intelligent.R.id.iv_triangle;
      ImageView ivTriangle = rootView.findViewById(id);
      if (ivTriangle == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_guide;
      TextView tvGuide = rootView.findViewById(id);
      if (tvGuide == null) {
        break missingId;
      }

      // The root is only cast at this point. A root that is not a ConstraintLayout therefore
      // throws ClassCastException after both children were already found.
      return new HostPopGuideBinding((ConstraintLayout) rootView, ivTriangle, tvGuide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
