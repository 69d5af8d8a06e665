/*
 * Gives typed access to twenty-three views inside the host_fragment_home layout, whose root is a
 * FrameLayout rather than a ConstraintLayout. These include a MotionLayout, a SmartRefreshLayout,
 * a TabLayout and a ViewPager2 for rooms, a NotifyView and a constraint Group, along with several
 * containers, images and labels. inflate and bind share one path: inflation produces the tree,
 * then bind resolves every child in field order and only then constructs the binding. As a result,
 * no field of a returned binding is null. Most IDs come from the com.netease.intelligent R class
 * and six come from the host module's R class.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lihang.ShadowLayout;
import com.netease.intelligent.base.widget.NotifyView;
import com.netease.intelligent.host.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public final class HostFragmentHomeBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, so both getRoot and the cast in bind depend on the layout's top element
   * being a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clEnv;

  @NonNull
  public final ConstraintLayout clTop;

  /**
   * A constraint Group holds no content of its own. It references other views by ID, and changing
   * its visibility changes theirs, so it acts as a handle on several views at once.
   */
  @NonNull
  public final Group groupEditTitle;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View guideShadow;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final ImageView ivEnvArrow;

  @NonNull
  public final ImageView ivHome;

  @NonNull
  public final ImageView ivHomeBg;

  @NonNull
  public final ImageView ivRoomBg;

  /**
   * Typed as ShadowLayout, so ImageView methods are not available on this reference despite its
   * name.
   */
  @NonNull
  public final ShadowLayout ivTopBg;

  @NonNull
  public final LinearLayout llEnv;

  @NonNull
  public final LinearLayout llFamily;

  @NonNull
  public final LinearLayout llHasEnv;

  /**
   * Held with its MotionLayout type, so callers can drive its transitions directly through this
   * reference.
   */
  @NonNull
  public final MotionLayout mlContent;

  @NonNull
  public final NotifyView nvNotify;

  @NonNull
  public final SmartRefreshLayout rl;

  @NonNull
  public final TabLayout tabRoom;

  @NonNull
  public final TextView tvDragHint;

  @NonNull
  public final TextView tvEditComplete;

  @NonNull
  public final TextView tvEditTitle;

  @NonNull
  public final TextView tvHome;

  @NonNull
  public final TextView tvNoEnv;

  @NonNull
  public final ViewPager2 vpRoom;

  /**
   * Private, so every instance comes from bind, which has already checked each argument for null.
   * Many parameters share a type, such as the six TextViews and five ImageViews, so a swapped
   * argument here or in the call from bind would still compile. The order must therefore match the
   * field list exactly.
   */
  private HostFragmentHomeBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout clEnv, @NonNull ConstraintLayout clTop,
      @NonNull Group groupEditTitle, @NonNull View guideShadow, @NonNull ImageView ivAdd,
      @NonNull ImageView ivEnvArrow, @NonNull ImageView ivHome, @NonNull ImageView ivHomeBg,
      @NonNull ImageView ivRoomBg, @NonNull ShadowLayout ivTopBg, @NonNull LinearLayout llEnv,
      @NonNull LinearLayout llFamily, @NonNull LinearLayout llHasEnv,
      @NonNull MotionLayout mlContent, @NonNull NotifyView nvNotify,
      @NonNull SmartRefreshLayout rl, @NonNull TabLayout tabRoom, @NonNull TextView tvDragHint,
      @NonNull TextView tvEditComplete, @NonNull TextView tvEditTitle, @NonNull TextView tvHome,
      @NonNull TextView tvNoEnv, @NonNull ViewPager2 vpRoom) {
    this.rootView = rootView;
    this.clEnv = clEnv;
    this.clTop = clTop;
    this.groupEditTitle = groupEditTitle;
    this.guideShadow = guideShadow;
    this.ivAdd = ivAdd;
    this.ivEnvArrow = ivEnvArrow;
    this.ivHome = ivHome;
    this.ivHomeBg = ivHomeBg;
    this.ivRoomBg = ivRoomBg;
    this.ivTopBg = ivTopBg;
    this.llEnv = llEnv;
    this.llFamily = llFamily;
    this.llHasEnv = llHasEnv;
    this.mlContent = mlContent;
    this.nvNotify = nvNotify;
    this.rl = rl;
    this.tabRoom = tabRoom;
    this.tvDragHint = tvDragHint;
    this.tvEditComplete = tvEditComplete;
    this.tvEditTitle = tvEditTitle;
    this.tvHome = tvHome;
    this.tvNoEnv = tvNoEnv;
    this.vpRoom = vpRoom;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostFragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root has no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostFragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the root by hand. When attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.host_fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostFragmentHomeBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup, so after a break it identifies the view that was not found.
    int id;
    missingId: {
      // Lookups run in field order, and when several views are absent only the first in this
      // sequence is reported. For example, if both cl_env and vp_room are missing, the error names
      // cl_env, and fixing it then surfaces vp_room on the next run.
      id = R.id.cl_env;
      ConstraintLayout clEnv = rootView.findViewById(id);
      if (clEnv == null) {
        break missingId;
      }

      // This ID comes from com.netease.intelligent.R, unlike cl_env above. The two R classes are
      // distinct, so an ID must be taken from the class the layout actually uses.
      id = com.netease.intelligent.R.id.cl_top;
      ConstraintLayout clTop = rootView.findViewById(id);
      if (clTop == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.group_edit_title;
      Group groupEditTitle = rootView.findViewById(id);
      if (groupEditTitle == null) {
        break missingId;
      }

      id = R.id.guide_shadow;
      View guideShadow = rootView.findViewById(id);
      if (guideShadow == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.iv_add;
      ImageView ivAdd = rootView.findViewById(id);
      if (ivAdd == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.iv_env_arrow;
      ImageView ivEnvArrow = rootView.findViewById(id);
      if (ivEnvArrow == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.iv_home;
      ImageView ivHome = rootView.findViewById(id);
      if (ivHome == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.iv_home_bg;
      ImageView ivHomeBg = rootView.findViewById(id);
      if (ivHomeBg == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.iv_room_bg;
      ImageView ivRoomBg = rootView.findViewById(id);
      if (ivRoomBg == null) {
        break missingId;
      }

      // findViewById's generic return is assigned without a type check. If the layout gives
      // iv_top_bg any view other than a ShadowLayout, a ClassCastException is thrown at this
      // assignment rather than a null being returned.
      id = R.id.iv_top_bg;
      ShadowLayout ivTopBg = rootView.findViewById(id);
      if (ivTopBg == null) {
        break missingId;
      }

      id = R.id.ll_env;
      LinearLayout llEnv = rootView.findViewById(id);
      if (llEnv == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.ll_family;
      LinearLayout llFamily = rootView.findViewById(id);
      if (llFamily == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.ll_has_env;
      LinearLayout llHasEnv = rootView.findViewById(id);
      if (llHasEnv == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.ml_content;
      MotionLayout mlContent = rootView.findViewById(id);
      if (mlContent == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.nv_notify;
      NotifyView nvNotify = rootView.findViewById(id);
      if (nvNotify == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.rl;
      SmartRefreshLayout rl = rootView.findViewById(id);
      if (rl == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tab_room;
      TabLayout tabRoom = rootView.findViewById(id);
      if (tabRoom == null) {
        break missingId;
      }

      id = R.id.tv_drag_hint;
      TextView tvDragHint = rootView.findViewById(id);
      if (tvDragHint == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_edit_complete;
      TextView tvEditComplete = rootView.findViewById(id);
      if (tvEditComplete == null) {
        break missingId;
      }

      id = R.id.tv_edit_title;
      TextView tvEditTitle = rootView.findViewById(id);
      if (tvEditTitle == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_home;
      TextView tvHome = rootView.findViewById(id);
      if (tvHome == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_no_env;
      TextView tvNoEnv = rootView.findViewById(id);
      if (tvNoEnv == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.vp_room;
      ViewPager2 vpRoom = rootView.findViewById(id);
      if (vpRoom == null) {
        break missingId;
      }

      // Every child is non-null here, so the FrameLayout cast is the last step that can fail.
      return new HostFragmentHomeBinding((FrameLayout) rootView, clEnv, clTop, groupEditTitle,
          guideShadow, ivAdd, ivEnvArrow, ivHome, ivHomeBg, ivRoomBg, ivTopBg, llEnv, llFamily,
          llHasEnv, mlContent, nvNotify, rl, tabRoom, tvDragHint, tvEditComplete, tvEditTitle,
          tvHome, tvNoEnv, vpRoom);
    }
    // Reached only by a break, so id holds the failing lookup's ID and the message carries its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
