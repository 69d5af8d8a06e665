/*
 * Turns the host_fragment_me layout, whose root is a ScrollView, into one object with a final
 * field for each named child view, so callers use those fields instead of repeated findViewById
 * calls. Both inflate methods build the view tree and hand its root to bind. bind looks up every
 * required ID under that root in a fixed order and either builds the object or throws on the first
 * ID it cannot find. Instances are only made through bind, so a returned binding never holds a
 * null view field, and nothing in it changes after construction.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.netease.intelligent.base.widget.Switch;
import com.netease.intelligent.host.R;

/**
 * Implements ViewBinding, so code that works with any binding can reach the layout root through
 * getRoot without knowing this class.
 */
public final class HostFragmentMeBinding implements ViewBinding {
  /**
   * The top view of the inflated layout; getRoot returns it, and bind fills it from the view it
   * was given.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ConstraintLayout clAbout;

  @NonNull
  public final ConstraintLayout clClear;

  @NonNull
  public final ConstraintLayout clFamily;

  @NonNull
  public final ConstraintLayout clHead;

  @NonNull
  public final ConstraintLayout clHelp;

  @NonNull
  public final ConstraintLayout clNotification;

  @NonNull
  public final ConstraintLayout clShare;

  @NonNull
  public final ImageView ivAboutArrow;

  @NonNull
  public final ImageView ivAboutIcon;

  @NonNull
  public final ShapeableImageView ivAvatar;

  @NonNull
  public final ImageView ivAvatarArrow;

  @NonNull
  public final ImageView ivClearArrow;

  @NonNull
  public final ImageView ivClearIcon;

  @NonNull
  public final ImageView ivFamilyArrow;

  @NonNull
  public final ImageView ivFamilyIcon;

  @NonNull
  public final ImageView ivFamilyRedDot;

  @NonNull
  public final ImageView ivHelpArrow;

  @NonNull
  public final ImageView ivHelpIcon;

  @NonNull
  public final ImageView ivNotificationIcon;

  @NonNull
  public final ImageView ivShareArrow;

  @NonNull
  public final ImageView ivShareIcon;

  @NonNull
  public final ImageView ivShareRedDot;

  /**
   * Holds the same object as rootView, since bind casts the root itself to fill this field rather
   * than searching for a child.
   */
  @NonNull
  public final ScrollView sv;

  /**
   * Typed as the Switch class from the base widget package, not the platform Switch, so lookups
   * cast to that class.
   */
  @NonNull
  public final Switch switchNotification;

  @NonNull
  public final TextView tvAboutTitle;

  @NonNull
  public final TextView tvClearSize;

  @NonNull
  public final TextView tvClearTitle;

  @NonNull
  public final TextView tvCopy;

  @NonNull
  public final TextView tvFamilyTitle;

  @NonNull
  public final TextView tvHelpTitle;

  @NonNull
  public final TextView tvId;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNotificationTitle;

  @NonNull
  public final TextView tvShareTitle;

  /**
   * Private, so every instance comes from bind, which only reaches this call after each lookup
   * returned a non-null view.
   */
  private HostFragmentMeBinding(@NonNull ScrollView rootView, @NonNull ConstraintLayout clAbout,
      @NonNull ConstraintLayout clClear, @NonNull ConstraintLayout clFamily,
      @NonNull ConstraintLayout clHead, @NonNull ConstraintLayout clHelp,
      @NonNull ConstraintLayout clNotification, @NonNull ConstraintLayout clShare,
      @NonNull ImageView ivAboutArrow, @NonNull ImageView ivAboutIcon,
      @NonNull ShapeableImageView ivAvatar, @NonNull ImageView ivAvatarArrow,
      @NonNull ImageView ivClearArrow, @NonNull ImageView ivClearIcon,
      @NonNull ImageView ivFamilyArrow, @NonNull ImageView ivFamilyIcon,
      @NonNull ImageView ivFamilyRedDot, @NonNull ImageView ivHelpArrow,
      @NonNull ImageView ivHelpIcon, @NonNull ImageView ivNotificationIcon,
      @NonNull ImageView ivShareArrow, @NonNull ImageView ivShareIcon,
      @NonNull ImageView ivShareRedDot, @NonNull ScrollView sv, @NonNull Switch switchNotification,
      @NonNull TextView tvAboutTitle, @NonNull TextView tvClearSize, @NonNull TextView tvClearTitle,
      @NonNull TextView tvCopy, @NonNull TextView tvFamilyTitle, @NonNull TextView tvHelpTitle,
      @NonNull TextView tvId, @NonNull TextView tvLogout, @NonNull TextView tvName,
      @NonNull TextView tvNotificationTitle, @NonNull TextView tvShareTitle) {
    this.rootView = rootView;
    this.clAbout = clAbout;
    this.clClear = clClear;
    this.clFamily = clFamily;
    this.clHead = clHead;
    this.clHelp = clHelp;
    this.clNotification = clNotification;
    this.clShare = clShare;
    this.ivAboutArrow = ivAboutArrow;
    this.ivAboutIcon = ivAboutIcon;
    this.ivAvatar = ivAvatar;
    this.ivAvatarArrow = ivAvatarArrow;
    this.ivClearArrow = ivClearArrow;
    this.ivClearIcon = ivClearIcon;
    this.ivFamilyArrow = ivFamilyArrow;
    this.ivFamilyIcon = ivFamilyIcon;
    this.ivFamilyRedDot = ivFamilyRedDot;
    this.ivHelpArrow = ivHelpArrow;
    this.ivHelpIcon = ivHelpIcon;
    this.ivNotificationIcon = ivNotificationIcon;
    this.ivShareArrow = ivShareArrow;
    this.ivShareIcon = ivShareIcon;
    this.ivShareRedDot = ivShareRedDot;
    this.sv = sv;
    this.switchNotification = switchNotification;
    this.tvAboutTitle = tvAboutTitle;
    this.tvClearSize = tvClearSize;
    this.tvClearTitle = tvClearTitle;
    this.tvCopy = tvCopy;
    this.tvFamilyTitle = tvFamilyTitle;
    this.tvHelpTitle = tvHelpTitle;
    this.tvId = tvId;
    this.tvLogout = tvLogout;
    this.tvName = tvName;
    this.tvNotificationTitle = tvNotificationTitle;
    this.tvShareTitle = tvShareTitle;
  }

  /**
   * Returns the ScrollView root, narrowing the View return type of ViewBinding so callers need no
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With no parent, LayoutInflater does not build
   * LayoutParams from the root's layout attributes, so whoever adds the root to a container later
   * supplies them.
   */
  @NonNull
  public static HostFragmentMeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent so the root gets LayoutParams that fit that container, then attaches
   * it only when asked. attachToParent true with a null parent fails at addView with a
   * NullPointerException.
   */
  @NonNull
  public static HostFragmentMeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here and attaches by hand below, so the returned View is always the layout
    // root. With true, LayoutInflater would return the parent instead, and bind would search and
    // cast the wrong view.
    View root = inflater.inflate(R.layout.host_fragment_me, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end in bind, so the missing-view check runs the same way for freshly
    // inflated and existing views.
    return bind(root);
  }

  /**
   * rootView must be the ScrollView root itself, because it is cast rather than searched.
   * findViewById searches rootView and all its descendants for each ID.
   */
  @NonNull
  public static HostFragmentMeBinding bind(@NonNull View rootView) {
    // On a missing view, id holds that view's ID for the error message.
    int id;
    // Each lookup sets id before searching, so a break out of this block leaves id at the one that
    // failed. The checks stop at the first gap: if both cl_clear and tv_name were absent, the
    // error would name cl_clear only.
    missingId: {
      // IDs come from two R classes, com.netease.intelligent.R and the imported host R; both give
      // int IDs that findViewById matches the same way.
      id = com.netease.intelligent.R.id.cl_about;
      ConstraintLayout clAbout = rootView.findViewById(id);
      if (clAbout == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.cl_clear;
      ConstraintLayout clClear = rootView.findViewById(id);
      if (clClear == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.cl_family;
      ConstraintLayout clFamily = rootView.findViewById(id);
      if (clFamily == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.cl_head;
      ConstraintLayout clHead = rootView.findViewById(id);
      if (clHead == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.cl_help;
      ConstraintLayout clHelp = rootView.findViewById(id);
      if (clHelp == null) {
        break missingId;
      }

      // Here R is the imported com.netease.intelligent.host.R, unlike the fully qualified lookups
      // above.
      id = R.id.cl_notification;
      ConstraintLayout clNotification = rootView.findViewById(id);
      if (clNotification == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.cl_share;
      ConstraintLayout clShare = rootView.findViewById(id);
      if (clShare == null) {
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

      id = com.netease.intelligent.R.id.iv_avatar;
      // findViewById is generic and casts its result to the assigned type. A view under iv_avatar
      // that is not a ShapeableImageView therefore throws ClassCastException here instead of
      // reaching the null check.
      ShapeableImageView ivAvatar = rootView.findViewById(id);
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

      id = R.id.iv_family_arrow;
      ImageView ivFamilyArrow = rootView.findViewById(id);
      if (ivFamilyArrow == null) {
        break missingId;
      }

      id = R.id.iv_family_icon;
      ImageView ivFamilyIcon = rootView.findViewById(id);
      if (ivFamilyIcon == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.iv_family_red_dot;
      ImageView ivFamilyRedDot = rootView.findViewById(id);
      if (ivFamilyRedDot == null) {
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

      id = R.id.iv_notification_icon;
      ImageView ivNotificationIcon = rootView.findViewById(id);
      if (ivNotificationIcon == null) {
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

      // Not a lookup and not null-checked: the root itself is cast. A root that is not a
      // ScrollView throws ClassCastException here, after all the views above were found.
      ScrollView sv = (ScrollView) rootView;

      id = com.netease.intelligent.R.id.switch_notification;
      Switch switchNotification = rootView.findViewById(id);
      if (switchNotification == null) {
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

      id = R.id.tv_family_title;
      TextView tvFamilyTitle = rootView.findViewById(id);
      if (tvFamilyTitle == null) {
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

      id = R.id.tv_notification_title;
      TextView tvNotificationTitle = rootView.findViewById(id);
      if (tvNotificationTitle == null) {
        break missingId;
      }

      id = R.id.tv_share_title;
      TextView tvShareTitle = rootView.findViewById(id);
      if (tvShareTitle == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, so the binding's rootView and sv end up as
      // the same ScrollView.
      return new HostFragmentMeBinding((ScrollView) rootView, clAbout, clClear, clFamily, clHead,
          clHelp, clNotification, clShare, ivAboutArrow, ivAboutIcon, ivAvatar, ivAvatarArrow,
          ivClearArrow, ivClearIcon, ivFamilyArrow, ivFamilyIcon, ivFamilyRedDot, ivHelpArrow,
          ivHelpIcon, ivNotificationIcon, ivShareArrow, ivShareIcon, ivShareRedDot, sv,
          switchNotification, tvAboutTitle, tvClearSize, tvClearTitle, tvCopy, tvFamilyTitle,
          tvHelpTitle, tvId, tvLogout, tvName, tvNotificationTitle, tvShareTitle);
    }
    // Reached only through a break. getResourceName turns the int ID into a readable name in
    // package:type/entry form, for example one ending in id/cl_about, and would itself throw
    // Resources.NotFoundException for an ID unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException whose message carries the resource name.
    // A layout edit that drops or renames one of these IDs thus fails at bind time, not later on a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
