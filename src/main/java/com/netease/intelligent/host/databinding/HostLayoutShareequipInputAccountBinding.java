/*
 * Gives typed access to the host_layout_shareequip_input_account layout: an AppBar, a submit
 * button, an EditText inside a LinearLayout container, a title, a subtitle, and one view held only
 * by its View type. Both inflate entry points build the tree from the layout resource and pass the
 * root to bind. bind looks up seven children by id in a fixed order and throws a
 * NullPointerException naming the first one missing. Instances share no state; each binding refers
 * only to the views of the tree it was built from.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.base.widget.AppBar;
import com.netease.intelligent.host.R;

public final class HostLayoutShareequipInputAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBar appBar;

  @NonNull
  public final Button equipEntrySubmit;

  @NonNull
  public final View hostShareequipEdittext;

  @NonNull
  public final EditText hostShareequipInput;

  @NonNull
  public final LinearLayout hostShareequipInputContainer;

  @NonNull
  public final TextView hostShareequipInputSubtitle;

  @NonNull
  public final TextView hostShareequipInputTitle;

  private HostLayoutShareequipInputAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBar appBar, @NonNull Button equipEntrySubmit, @NonNull View hostShareequipEdittext,
      @NonNull EditText hostShareequipInput, @NonNull LinearLayout hostShareequipInputContainer,
      @NonNull TextView hostShareequipInputSubtitle, @NonNull TextView hostShareequipInputTitle) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.equipEntrySubmit = equipEntrySubmit;
    this.hostShareequipEdittext = hostShareequipEdittext;
    this.hostShareequipInput = hostShareequipInput;
    this.hostShareequipInputContainer = hostShareequipInputContainer;
    this.hostShareequipInputSubtitle = hostShareequipInputSubtitle;
    this.hostShareequipInputTitle = hostShareequipInputTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostLayoutShareequipInputAccountBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostLayoutShareequipInputAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that attachment happens only through the explicit addView below,
    // and then only when attachToParent is true.
    View root = inflater.inflate(R.layout.host_layout_shareequip_input_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostLayoutShareequipInputAccountBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run app_bar, submit, edittext, input, container, subtitle, title; the first null
    // leaves the block, and id then names that view in the exception.
    missingId: {
      id = R.id.app_bar;
      AppBar appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.equip_entry_submit;
      Button equipEntrySubmit = rootView.findViewById(id);
      if (equipEntrySubmit == null) {
        break missingId;
      }

      id = R.id.host_shareequip_edittext;
      // Assigning to View adds no narrowing cast, so this lookup can fail only by returning null;
      // the typed lookups around it throw ClassCastException if the view under their id has
      // another class.
      View hostShareequipEdittext = rootView.findViewById(id);
      if (hostShareequipEdittext == null) {
        break missingId;
      }

      id = R.id.host_shareequip_input;
      EditText hostShareequipInput = rootView.findViewById(id);
      if (hostShareequipInput == null) {
        break missingId;
      }

      id = R.id.host_shareequip_input_container;
      LinearLayout hostShareequipInputContainer = rootView.findViewById(id);
      if (hostShareequipInputContainer == null) {
        break missingId;
      }

      id = R.id.host_shareequip_input_subtitle;
      TextView hostShareequipInputSubtitle = rootView.findViewById(id);
      if (hostShareequipInputSubtitle == null) {
        break missingId;
      }

      id = R.id.host_shareequip_input_title;
      TextView hostShareequipInputTitle = rootView.findViewById(id);
      if (hostShareequipInputTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here; a root of another type fails with
      // ClassCastException instead of the missing-id error.
      return new HostLayoutShareequipInputAccountBinding((ConstraintLayout) rootView, appBar,
          equipEntrySubmit, hostShareequipEdittext, hostShareequipInput, hostShareequipInputContainer,
          hostShareequipInputSubtitle, hostShareequipInputTitle);
    }
    // getResourceName resolves the id through the root's Resources, which gives a name such as
    // package:id/host_shareequip_input for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
