/*
 * Collects typed references to two images, a LinearLayout, a TabLayout, a TextView and a
 * ViewPager2 under the ConstraintLayout root of host_fragment_ai. Callers either inflate the
 * layout or pass in an existing root, and both routes end in bind. bind resolves all six children
 * before any binding object exists, so a returned binding never holds a null field. The tab strip
 * and the pager are stored side by side, and this class does not link them to each other.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.netease.intelligent.host.R;

public final class HostFragmentAiBinding implements ViewBinding {
  /**
   * Root of the inflated tree; getRoot hands it to whatever fragment or container displays it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivHome;

  @NonNull
  public final LinearLayout llFamily;

  @NonNull
  public final TabLayout tabAi;

  @NonNull
  public final TextView tvHome;

  @NonNull
  public final ViewPager2 vpAi;

  private HostFragmentAiBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivBg,
      @NonNull ImageView ivHome, @NonNull LinearLayout llFamily, @NonNull TabLayout tabAi,
      @NonNull TextView tvHome, @NonNull ViewPager2 vpAi) {
    this.rootView = rootView;
    this.ivBg = ivBg;
    this.ivHome = ivHome;
    this.llFamily = llFamily;
    this.tabAi = tabAi;
    this.tvHome = tvHome;
    this.vpAi = vpAi;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostFragmentAiBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the caller must place the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostFragmentAiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Attaching happens only through the addView below, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.host_fragment_ai, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostFragmentAiBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one shared exit path, so the throw is not
    // repeated six times.
    missingId: {
      id = R.id.iv_bg;
      ImageView ivBg = rootView.findViewById(id);
      if (ivBg == null) {
        break missingId;
      }

      // This ID and the other com.netease.intelligent IDs resolve against a different R class than
      // iv_bg, tab_ai and vp_ai do. Each ID must match the view's ID in the layout, or the lookup
      // returns null.
      id = com.netease.intelligent.R.id.iv_home;
      ImageView ivHome = rootView.findViewById(id);
      if (ivHome == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.ll_family;
      LinearLayout llFamily = rootView.findViewById(id);
      if (llFamily == null) {
        break missingId;
      }

      id = R.id.tab_ai;
      TabLayout tabAi = rootView.findViewById(id);
      if (tabAi == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_home;
      TextView tvHome = rootView.findViewById(id);
      if (tvHome == null) {
        break missingId;
      }

      id = R.id.vp_ai;
      ViewPager2 vpAi = rootView.findViewById(id);
      if (vpAi == null) {
        break missingId;
      }

      // All six lookups succeeded by this point, so the ConstraintLayout cast is the only step
      // that can still fail.
      return new HostFragmentAiBinding((ConstraintLayout) rootView, ivBg, ivHome, llFamily, tabAi,
          tvHome, vpAi);
    }
    // getResourceName turns the integer ID into its package:type/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
