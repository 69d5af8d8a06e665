/*
 * Holds typed references to a layout with a ConstraintLayout root, eighteen buttons, a message
 * TextView and a BottomNavigationView. inflate builds the layout without attaching it, adds it to
 * the parent if asked, and then calls bind. bind resolves each view by ID in a fixed order and
 * returns a filled instance only when all of them are found; otherwise it throws, naming the first
 * missing ID. Every ID comes from com.netease.intelligent.R rather than this module's R class.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.netease.intelligent.host.R;

public final class HostActivityApiDemoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as rootView: bind casts the root itself instead of looking it up, so
   * no ID check covers it.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Button dataAdd;

  @NonNull
  public final Button dataDel;

  @NonNull
  public final Button dataListAll;

  @NonNull
  public final Button dataUpdate;

  @NonNull
  public final Button equipBind;

  @NonNull
  public final Button equipList;

  @NonNull
  public final Button equipUnBind;

  @NonNull
  public final Button equipUpdate;

  @NonNull
  public final Button equipUserAdd;

  @NonNull
  public final Button equipUserDel;

  @NonNull
  public final Button equipUserList;

  @NonNull
  public final Button equipUserUpdate;

  @NonNull
  public final Button equipVerify;

  /**
   * The only non-button view besides navigation and the root, looked up like the others and
   * required to be present.
   */
  @NonNull
  public final TextView message;

  @NonNull
  public final BottomNavigationView navigation;

  @NonNull
  public final Button syncAll;

  @NonNull
  public final Button userAdd;

  @NonNull
  public final Button userDel;

  @NonNull
  public final Button userList;

  @NonNull
  public final Button userUpdate;

  /**
   * The constructor is private, so every instance comes from bind, where each argument has already
   * passed a null check.
   */
  private HostActivityApiDemoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull Button dataAdd, @NonNull Button dataDel,
      @NonNull Button dataListAll, @NonNull Button dataUpdate, @NonNull Button equipBind,
      @NonNull Button equipList, @NonNull Button equipUnBind, @NonNull Button equipUpdate,
      @NonNull Button equipUserAdd, @NonNull Button equipUserDel, @NonNull Button equipUserList,
      @NonNull Button equipUserUpdate, @NonNull Button equipVerify, @NonNull TextView message,
      @NonNull BottomNavigationView navigation, @NonNull Button syncAll, @NonNull Button userAdd,
      @NonNull Button userDel, @NonNull Button userList, @NonNull Button userUpdate) {
    this.rootView = rootView;
    this.container = container;
    this.dataAdd = dataAdd;
    this.dataDel = dataDel;
    this.dataListAll = dataListAll;
    this.dataUpdate = dataUpdate;
    this.equipBind = equipBind;
    this.equipList = equipList;
    this.equipUnBind = equipUnBind;
    this.equipUpdate = equipUpdate;
    this.equipUserAdd = equipUserAdd;
    this.equipUserDel = equipUserDel;
    this.equipUserList = equipUserList;
    this.equipUserUpdate = equipUserUpdate;
    this.equipVerify = equipVerify;
    this.message = message;
    this.navigation = navigation;
    this.syncAll = syncAll;
    this.userAdd = userAdd;
    this.userDel = userDel;
    this.userList = userList;
    this.userUpdate = userUpdate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityApiDemoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostActivityApiDemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed here and the view is added separately, so bind always receives the layout
    // root, not the parent.
    View root = inflater.inflate(R.layout.host_activity_api_demo, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityApiDemoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break here leaves the ID of the first
    // view not found.
    missingId: {
      // The cast happens before any lookup, so a non-ConstraintLayout root throws
      // ClassCastException before any missing-view check runs.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // The ID comes from com.netease.intelligent.R, so the inflated layout must use that same ID;
      // a layout that uses another ID fails here.
      id = com.netease.intelligent.R.id.dataAdd;
      // findViewById searches the root and everything under it, so the view may sit at any depth
      // of the layout.
      Button dataAdd = rootView.findViewById(id);
      if (dataAdd == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.dataDel;
      Button dataDel = rootView.findViewById(id);
      if (dataDel == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.dataListAll;
      Button dataListAll = rootView.findViewById(id);
      if (dataListAll == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.dataUpdate;
      Button dataUpdate = rootView.findViewById(id);
      if (dataUpdate == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.equipBind;
      Button equipBind = rootView.findViewById(id);
      if (equipBind == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.equipList;
      Button equipList = rootView.findViewById(id);
      if (equipList == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.equipUnBind;
      Button equipUnBind = rootView.findViewById(id);
      if (equipUnBind == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.equipUpdate;
      Button equipUpdate = rootView.findViewById(id);
      if (equipUpdate == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.equipUserAdd;
      Button equipUserAdd = rootView.findViewById(id);
      if (equipUserAdd == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.equipUserDel;
      Button equipUserDel = rootView.findViewById(id);
      if (equipUserDel == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.equipUserList;
      Button equipUserList = rootView.findViewById(id);
      if (equipUserList == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.equipUserUpdate;
      Button equipUserUpdate = rootView.findViewById(id);
      if (equipUserUpdate == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.equipVerify;
      Button equipVerify = rootView.findViewById(id);
      if (equipVerify == null) {
        break missingId;
      }

      // The ID lookup is done the same way whatever the view type; the generic findViewById result
      // is assigned straight to the declared type.
      id = com.netease.intelligent.R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      // Found after the message view; if both are missing, only the message ID is reported,
      // because the first failure ends the search.
      id = com.netease.intelligent.R.id.navigation;
      BottomNavigationView navigation = rootView.findViewById(id);
      if (navigation == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.syncAll;
      Button syncAll = rootView.findViewById(id);
      if (syncAll == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.userAdd;
      Button userAdd = rootView.findViewById(id);
      if (userAdd == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.userDel;
      Button userDel = rootView.findViewById(id);
      if (userDel == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.userList;
      Button userList = rootView.findViewById(id);
      if (userList == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.userUpdate;
      Button userUpdate = rootView.findViewById(id);
      if (userUpdate == null) {
        break missingId;
      }

      // rootView is cast a second time here, so the root and container fields point to the same
      // ConstraintLayout.
      return new HostActivityApiDemoBinding((ConstraintLayout) rootView, container, dataAdd,
          dataDel, dataListAll, dataUpdate, equipBind, equipList, equipUnBind, equipUpdate,
          equipUserAdd, equipUserDel, equipUserList, equipUserUpdate, equipVerify, message,
          navigation, syncAll, userAdd, userDel, userList, userUpdate);
    }
    // The ID is turned into its resource name so the error names the view instead of giving a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than a partly filled binding, so callers never get
    // an instance with a null view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
