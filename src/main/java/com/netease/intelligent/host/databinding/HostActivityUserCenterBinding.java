/*
 * Binds the user-center screen layout, with 26 required child views, to typed public fields. Both
 * inflate overloads inflate the layout and pass the tree to bind. Bind looks up each view in
 * declaration order and constructs the binding only when every one is found. The first absent view
 * ends the search and is reported by its resource name. Eighteen of the ids come from this
 * module's R class, and eight come from com.netease.intelligent.R: iv_avatar, iv_avatar_arrow,
 * iv_share_red_dot, tv_clear_size, tv_copy, tv_id, tv_logout and tv_name.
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

import com.netease.intelligent.base.widget.AppBar;
import com.netease.intelligent.base.widget.CircleImageView;
import com.netease.intelligent.host.R;

public final class HostActivityUserCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBar appBar;

  @NonNull
  public final ImageView ivAboutArrow;

  @NonNull
  public final ImageView ivAboutIcon;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ImageView ivAvatarArrow;

  @NonNull
  public final ImageView ivClearArrow;

  @NonNull
  public final ImageView ivClearIcon;

  @NonNull
  public final ImageView ivHelpArrow;

  @NonNull
  public final ImageView ivHelpIcon;

  @NonNull
  public final ImageView ivShareArrow;

  @NonNull
  public final ImageView ivShareIcon;

  @NonNull
  public final ImageView ivShareRedDot;

  @NonNull
  public final TextView tvAboutTitle;

  @NonNull
  public final TextView tvClearSize;

  @NonNull
  public final TextView tvClearTitle;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final TextView tvHelpTitle;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvShareTitle;

  @NonNull
  public final View viewAbout;

  @NonNull
  public final View viewClear;

  @NonNull
  public final View viewHead;

  @NonNull
  public final View viewHelp;

  @NonNull
  public final View viewShare;

  /**
   * The parameter order must match the call at the end of bind exactly. There are ten ImageView,
   * nine TextView and five View parameters, so two swapped arguments of the same type would still
   * compile but would bind fields to the wrong views.
   */
  private HostActivityUserCenterBinding(@NonNull ConstraintLayout rootView, @NonNull AppBar appBar,
      @NonNull ImageView ivAboutArrow, @NonNull ImageView ivAboutIcon,
      @NonNull CircleImageView ivAvatar, @NonNull ImageView ivAvatarArrow,
      @NonNull ImageView ivClearArrow, @NonNull ImageView ivClearIcon,
      @NonNull ImageView ivHelpArrow, @NonNull ImageView ivHelpIcon, @NonNull ImageView ivShareArrow,
      @NonNull ImageView ivShareIcon, @NonNull ImageView ivShareRedDot,
      @NonNull TextView tvAboutTitle, @NonNull TextView tvClearSize, @NonNull TextView tvClearTitle,
      @NonNull TextView tvCopy, @NonNull TextView tvHelpTitle, @NonNull TextView tvId,
      @NonNull TextView tvLogout, @NonNull TextView tvName, @NonNull TextView tvShareTitle,
      @NonNull View viewAbout, @NonNull View viewClear, @NonNull View viewHead,
      @NonNull View viewHelp, @NonNull View viewShare) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.ivAboutArrow = ivAboutArrow;
    this.ivAboutIcon = ivAboutIcon;
    this.ivAvatar = ivAvatar;
    this.ivAvatarArrow = ivAvatarArrow;
    this.ivClearArrow = ivClearArrow;
    this.ivClearIcon = ivClearIcon;
    this.ivHelpArrow = ivHelpArrow;
    this.ivHelpIcon = ivHelpIcon;
    this.ivShareArrow = ivShareArrow;
    this.ivShareIcon = ivShareIcon;
    this.ivShareRedDot = ivShareRedDot;
    this.tvAboutTitle = tvAboutTitle;
    this.tvClearSize = tvClearSize;
    this.tvClearTitle = tvClearTitle;
    this.tvCopy = tvCopy;
    this.tvHelpTitle = tvHelpTitle;
    this.tvId = tvId;
    this.tvLogout = tvLogout;
    this.tvName = tvName;
    this.tvShareTitle = tvShareTitle;
    this.viewAbout = viewAbout;
    this.viewClear = viewClear;
    this.viewHead = viewHead;
    this.viewHelp = viewHelp;
    this.viewShare = viewShare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater creates no layout params for the root from a parent, and the
    // view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, and attaching happens below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.host_activity_user_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end in bind, so a layout that lacks a required view fails the same way
    // whether it was inflated here or bound directly.
    return bind(root);
  }

  @NonNull
  public static HostActivityUserCenterBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    // Each break leaves the labelled block with id still set to the failed lookup, and the order
    // of the lookups below decides which id gets reported.
    missingId: {
      id = R.id.app_bar;
      // The generic findViewById result is cast on assignment, so a view with this id that is not
      // an AppBar throws ClassCastException rather than taking the missing-view path. The same
      // holds for every typed lookup below.
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.iv_about_arrow;
      ImageView ivAboutArrow = rootView.findViewById(id);
      if (ivAboutArrow == null) {
        break missingId;
      }

      id = R.id.iv_about_icon;
      ImageView ivAboutIcon = rootView.findViewById(id);
      if (ivAboutIcon == null) {
        break missingId;
      }

      // This id comes from com.netease.intelligent.R rather than this module's R, and so do the
      // seven other ids listed in the file comment. The view must still sit under rootView for the
      // lookup to find it.
      id = com.netease.intelligent.R.id.iv_avatar;
      // Declared as a CircleImageView, so the view with this id must be that widget or one of its
      // subclasses.
      CircleImageView ivAvatar = rootView.findViewById(id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.iv_avatar_arrow;
      ImageView ivAvatarArrow = rootView.findViewById(id);
      if (ivAvatarArrow == null) {
        break missingId;
      }

      id = R.id.iv_clear_arrow;
      ImageView ivClearArrow = rootView.findViewById(id);
      if (ivClearArrow == null) {
        break missingId;
      }

      id = R.id.iv_clear_icon;
      ImageView ivClearIcon = rootView.findViewById(id);
      if (ivClearIcon == null) {
        break missingId;
      }

      id = R.id.iv_help_arrow;
      ImageView ivHelpArrow = rootView.findViewById(id);
      if (ivHelpArrow == null) {
        break missingId;
      }

      id = R.id.iv_help_icon;
      ImageView ivHelpIcon = rootView.findViewById(id);
      if (ivHelpIcon == null) {
        break missingId;
      }

      id = R.id.iv_share_arrow;
      ImageView ivShareArrow = rootView.findViewById(id);
      if (ivShareArrow == null) {
        break missingId;
      }

      id = R.id.iv_share_icon;
      ImageView ivShareIcon = rootView.findViewById(id);
      if (ivShareIcon == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.iv_share_red_dot;
      ImageView ivShareRedDot = rootView.findViewById(id);
      if (ivShareRedDot == null) {
        break missingId;
      }

      id = R.id.tv_about_title;
      TextView tvAboutTitle = rootView.findViewById(id);
      if (tvAboutTitle == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_clear_size;
      TextView tvClearSize = rootView.findViewById(id);
      if (tvClearSize == null) {
        break missingId;
      }

      id = R.id.tv_clear_title;
      TextView tvClearTitle = rootView.findViewById(id);
      if (tvClearTitle == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_copy;
      TextView tvCopy = rootView.findViewById(id);
      if (tvCopy == null) {
        break missingId;
      }

      id = R.id.tv_help_title;
      TextView tvHelpTitle = rootView.findViewById(id);
      if (tvHelpTitle == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_id;
      TextView tvId = rootView.findViewById(id);
      if (tvId == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_logout;
      TextView tvLogout = rootView.findViewById(id);
      if (tvLogout == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_share_title;
      TextView tvShareTitle = rootView.findViewById(id);
      if (tvShareTitle == null) {
        break missingId;
      }

      // The five region views are looked up as plain View, so a widget of any type with these ids
      // is accepted.
      id = R.id.view_about;
      View viewAbout = rootView.findViewById(id);
      if (viewAbout == null) {
        break missingId;
      }

      id = R.id.view_clear;
      View viewClear = rootView.findViewById(id);
      if (viewClear == null) {
        break missingId;
      }

      id = R.id.view_head;
      View viewHead = rootView.findViewById(id);
      if (viewHead == null) {
        break missingId;
      }

      id = R.id.view_help;
      View viewHelp = rootView.findViewById(id);
      if (viewHelp == null) {
        break missingId;
      }

      id = R.id.view_share;
      View viewShare = rootView.findViewById(id);
      if (viewShare == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, and the arguments follow the
      // constructor's parameter order one for one.
      return new HostActivityUserCenterBinding((ConstraintLayout) rootView, appBar, ivAboutArrow,
          ivAboutIcon, ivAvatar, ivAvatarArrow, ivClearArrow, ivClearIcon, ivHelpArrow, ivHelpIcon,
          ivShareArrow, ivShareIcon, ivShareRedDot, tvAboutTitle, tvClearSize, tvClearTitle, tvCopy,
          tvHelpTitle, tvId, tvLogout, tvName, tvShareTitle, viewAbout, viewClear, viewHead,
          viewHelp, viewShare);
    }
    // For example, if only view_share is missing, all 25 earlier lookups pass and the message
    // names view_share. If iv_about_arrow is also missing, only iv_about_arrow is reported,
    // because the search stops at the first gap.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
