/*
 * Wraps a card-back layout with no child views bound by id, so the holder carries only its
 * constraint-layout root. bind has no lookups and cannot report a missing view; it only checks and
 * casts the root.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.host.R;

public final class HostActivityHomeCardBackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private HostActivityHomeCardBackBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityHomeCardBackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityHomeCardBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. When attachToParent is true the root is added below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.host_activity_home_card_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityHomeCardBackBinding bind(@NonNull View rootView) {
    // The annotation alone does not stop a null at run time. This check fails early with the
    // parameter name instead of failing later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the view is not a ConstraintLayout.
    return new HostActivityHomeCardBackBinding((ConstraintLayout) rootView);
  }
}
