/*
 * Wraps a launch layout whose frame-layout root has no child views bound by id. Only the root is
 * kept, and bind never reports a missing view.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.host.R;

public final class HostActivityLaunchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private HostActivityLaunchBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityLaunchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the addView below needs it non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.host_activity_launch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityLaunchBinding bind(@NonNull View rootView) {
    // The annotation does not block a null at run time, so this check fails early with the
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the view is not a FrameLayout.
    return new HostActivityLaunchBinding((FrameLayout) rootView);
  }
}
