/*
 * Binds a home screen layout under a constraint-layout root. The layout holds a bottom navigation
 * bar, one tab view named for the me tab, and a ViewPager2. bind looks these up in that order and
 * returns the holder, or throws with the first missing id's resource name. The holder does not
 * connect the pager to the navigation.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import code.solution.widget.bottomnavigation.FlyBottomNavigation;
import code.solution.widget.bottomnavigation.FlyTabView;

import com.netease.intelligent.host.R;

public final class HostActivityHomeV5Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FlyBottomNavigation nav;

  @NonNull
  public final FlyTabView tabMe;

  @NonNull
  public final ViewPager2 vp;

  private HostActivityHomeV5Binding(@NonNull ConstraintLayout rootView,
      @NonNull FlyBottomNavigation nav, @NonNull FlyTabView tabMe, @NonNull ViewPager2 vp) {
    this.rootView = rootView;
    this.nav = nav;
    this.tabMe = tabMe;
    this.vp = vp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityHomeV5Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params; the caller attaches getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityHomeV5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Adding to it happens below and needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.host_activity_home_v5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityHomeV5Binding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // All three ids come from a resource class outside this module's R.
      id = com.netease.intelligent.R.id.nav;
      FlyBottomNavigation nav = rootView.findViewById(id);
      if (nav == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tab_me;
      // The tab is searched from the root, not from nav. It only needs to be somewhere in the
      // tree, and it is still found if it sits inside nav.
      FlyTabView tabMe = rootView.findViewById(id);
      if (tabMe == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.vp;
      // The target type is ViewPager2, so a view with this id of another type fails with
      // ClassCastException.
      ViewPager2 vp = rootView.findViewById(id);
      if (vp == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a ConstraintLayout.
      return new HostActivityHomeV5Binding((ConstraintLayout) rootView, nav, tabMe, vp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
