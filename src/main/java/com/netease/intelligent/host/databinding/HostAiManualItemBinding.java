/*
 * Binds the host_ai_manual_item layout, whose root is a ShadowLayout holding a RunStateButton, a
 * ShapeableImageView and two TextViews, to typed fields. The inflate methods feed bind, which
 * looks up the four views in order and throws an exception naming the first one that is absent.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.lihang.ShadowLayout;
import com.netease.intelligent.host.R;
import com.melvevia.widget.button.RunStateButton;

public final class HostAiManualItemBinding implements ViewBinding {
  @NonNull
  private final ShadowLayout rootView;

  @NonNull
  public final RunStateButton btnRun;

  @NonNull
  public final ShapeableImageView ivBg;

  @NonNull
  public final TextView tvSetting;

  @NonNull
  public final TextView tvTitle;

  private HostAiManualItemBinding(@NonNull ShadowLayout rootView, @NonNull RunStateButton btnRun,
      @NonNull ShapeableImageView ivBg, @NonNull TextView tvSetting, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnRun = btnRun;
    this.ivBg = ivBg;
    this.tvSetting = tvSetting;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ShadowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostAiManualItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostAiManualItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attaching happens below, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.host_ai_manual_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostAiManualItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported.
    int id;
    missingId: {
      id = R.id.btn_run;
      // The result is cast on assignment, so a view with this id that is not a RunStateButton
      // throws ClassCastException instead of the missing-view error.
      RunStateButton btnRun = rootView.findViewById(id);
      if (btnRun == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      ShapeableImageView ivBg = rootView.findViewById(id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.tv_setting;
      TextView tvSetting = rootView.findViewById(id);
      if (tvSetting == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ShadowLayout, and the arguments follow the
      // constructor's parameter order.
      return new HostAiManualItemBinding((ShadowLayout) rootView, btnRun, ivBg, tvSetting, tvTitle);
    }
    // For example, if both btn_run and tv_title are missing, only btn_run is reported, because the
    // lookup stops at the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
