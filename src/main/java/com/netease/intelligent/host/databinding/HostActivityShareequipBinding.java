/*
 * Binds a screen under a constraint-layout root, made of an app bar, a custom tab strip and a
 * ViewPager from the older viewpager package. Both inflate forms end in bind. bind finds the three
 * views in order and throws on the first missing one with its resource name. The holder does not
 * link the tabs to the pager.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.netease.intelligent.base.widget.AppBar;
import com.netease.intelligent.host.R;
import com.netease.intelligent.host.modules.shareequip.home.views.ShareEquipTabs;

public final class HostActivityShareequipBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBar appBar;

  @NonNull
  public final ShareEquipTabs hostShareequipTab;

  /**
   * This is androidx.viewpager.widget.ViewPager, not ViewPager2, so the layout must declare that
   * class or the lookup's cast fails.
   */
  @NonNull
  public final ViewPager hostViewPager;

  private HostActivityShareequipBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBar appBar, @NonNull ShareEquipTabs hostShareequipTab,
      @NonNull ViewPager hostViewPager) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.hostShareequipTab = hostShareequipTab;
    this.hostViewPager = hostViewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityShareequipBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityShareequipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is attached below when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.host_activity_shareequip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityShareequipBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // This is the same app_bar id the equip entry binding uses. Each binding searches only its
      // own tree, so the shared id does not clash.
      id = R.id.app_bar;
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.host_shareequip_tab;
      ShareEquipTabs hostShareequipTab = rootView.findViewById(id);
      if (hostShareequipTab == null) {
        break missingId;
      }

      id = R.id.host_view_pager;
      // A view with this id that is not a ViewPager fails the implicit cast with
      // ClassCastException.
      ViewPager hostViewPager = rootView.findViewById(id);
      if (hostViewPager == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a ConstraintLayout.
      return new HostActivityShareequipBinding((ConstraintLayout) rootView, appBar,
          hostShareequipTab, hostViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
