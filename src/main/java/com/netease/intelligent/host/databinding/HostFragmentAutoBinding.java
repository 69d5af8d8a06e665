/*
 * Binds the host_fragment_auto layout and exposes its ConstraintLayout root, a BannerViewPager and
 * a ShadowLayout. inflate builds the tree, and bind looks up the banner and then the scene button.
 * The first missing view ends the lookup with a NullPointerException that names it.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lihang.ShadowLayout;
import com.netease.intelligent.host.R;
import com.zhpan.bannerview.BannerViewPager;

public final class HostFragmentAutoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BannerViewPager banner;

  @NonNull
  public final ShadowLayout btnScene;

  private HostFragmentAutoBinding(@NonNull ConstraintLayout rootView,
      @NonNull BannerViewPager banner, @NonNull ShadowLayout btnScene) {
    this.rootView = rootView;
    this.banner = banner;
    this.btnScene = btnScene;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostFragmentAutoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostFragmentAutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_fragment_auto, parent, false);
    // Attaching happens after inflation, so the same bind path runs whether or not the root joins
    // parent. A null parent combined with attachToParent true fails at this call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostFragmentAutoBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is banner first, then btn_scene, so when both are absent the error reports
    // banner.
    missingId: {
      id = R.id.banner;
      BannerViewPager banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.btn_scene;
      ShadowLayout btnScene = rootView.findViewById(id);
      if (btnScene == null) {
        break missingId;
      }

      // Both children are non-null at this point, and the cast requires the root to be a
      // ConstraintLayout.
      return new HostFragmentAutoBinding((ConstraintLayout) rootView, banner, btnScene);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
