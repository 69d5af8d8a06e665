/*
 * Holds the views of a card front under a relative-layout root. These are an operate button,
 * unbind and share icons, an image, a status icon and status text, name text, a shadow container
 * and an inner constraint layout. Both inflate overloads pass the new root to bind. bind looks up
 * nine children in a fixed order and throws, naming the first absent id, before any holder exists.
 * The resulting object only keeps references and changes none of the views.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lihang.ShadowLayout;
import com.netease.intelligent.host.R;
import com.melvevia.widget.button.ImageStateButton;

public final class HostActivityHomeCardFrontBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageStateButton btnOperate;

  @NonNull
  public final ImageView homeUnbindBtn;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final ImageView ivStatus;

  /**
   * An inner layout found by id. It is distinct from rootView and from the local variable named
   * root inside inflate.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ShadowLayout shadowLayout;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStatus;

  private HostActivityHomeCardFrontBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageStateButton btnOperate, @NonNull ImageView homeUnbindBtn,
      @NonNull ImageView ivImage, @NonNull ImageView ivShare, @NonNull ImageView ivStatus,
      @NonNull ConstraintLayout root, @NonNull ShadowLayout shadowLayout,
      @NonNull TextView tvName, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnOperate = btnOperate;
    this.homeUnbindBtn = homeUnbindBtn;
    this.ivImage = ivImage;
    this.ivShare = ivShare;
    this.ivStatus = ivStatus;
    this.root = root;
    this.shadowLayout = shadowLayout;
    this.tvName = tvName;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityHomeCardFrontBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityHomeCardFrontBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here root is the newly inflated top view, not the root field, and it is passed to bind
    // unchanged. The parent only supplies layout params, and attaching below needs it to be
    // non-null.
    View root = inflater.inflate(R.layout.host_activity_home_card_front, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityHomeCardFrontBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Nine lookups follow. A null from any one of them jumps past the constructor, so a partly
    // filled binding is never created.
    missingId: {
      id = R.id.btn_operate;
      ImageStateButton btnOperate = rootView.findViewById(id);
      if (btnOperate == null) {
        break missingId;
      }

      id = R.id.home_unbind_btn;
      ImageView homeUnbindBtn = rootView.findViewById(id);
      if (homeUnbindBtn == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.iv_share;
      ImageView ivShare = rootView.findViewById(id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.iv_status;
      ImageView ivStatus = rootView.findViewById(id);
      if (ivStatus == null) {
        break missingId;
      }

      // findViewById checks the top view first, so this id must belong to a ConstraintLayout. A
      // match on any other view type fails the implicit cast with ClassCastException.
      id = R.id.root;
      ConstraintLayout root = rootView.findViewById(id);
      if (root == null) {
        break missingId;
      }

      id = R.id.shadow_layout;
      ShadowLayout shadowLayout = rootView.findViewById(id);
      if (shadowLayout == null) {
        break missingId;
      }

      // The name id comes from a resource class outside this module's R. It is the same id the
      // item binding uses for its name text.
      id = com.netease.intelligent.R.id.tv_name;
      TextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = rootView.findViewById(id);
      if (tvStatus == null) {
        break missingId;
      }

      // Arguments follow constructor order. The four ImageViews and two TextViews could be swapped
      // without a compile error, binding the wrong views.
      return new HostActivityHomeCardFrontBinding((RelativeLayout) rootView, btnOperate,
          homeUnbindBtn, ivImage, ivShare, ivStatus, root, shadowLayout, tvName, tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
