/*
 * Binds a layout whose root is a linear layout and exposes that root under a second name, together
 * with a floating action button found inside it. Only the button needs a lookup. bind throws with
 * the button's resource name when the button is absent.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.netease.intelligent.host.R;

public final class HostActivityDemoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout demoRootView;

  @NonNull
  public final FloatingActionButton fab;

  private HostActivityDemoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout demoRootView, @NonNull FloatingActionButton fab) {
    this.rootView = rootView;
    this.demoRootView = demoRootView;
    this.fab = fab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityDemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. The root is attached below when asked,
    // which requires a non-null parent.
    View root = inflater.inflate(R.layout.host_activity_demo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityDemoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // The root itself serves as demoRootView, so this step cannot break out to the error path.
      // The cast still throws ClassCastException if the root is not a LinearLayout.
      LinearLayout demoRootView = (LinearLayout) rootView;

      // The button id is taken from a resource class outside this module's R.
      id = com.netease.intelligent.R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      // rootView and demoRootView are the same object, so getRoot() and demoRootView return one
      // view.
      return new HostActivityDemoBinding((LinearLayout) rootView, demoRootView, fab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
