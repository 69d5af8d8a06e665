/*
 * Holds typed references to the RecyclerView and ViewStub of the host_fragment_room layout, whose
 * root is a LinearLayout. Inflation goes through bind, which looks up rv, then tips, under the
 * root. If either is absent, it throws, naming the first missing ID.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.host.R;

public final class HostFragmentRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rv;

  /**
   * Keeps the ViewStub itself. Once the stub is inflated it leaves the view tree, but this field
   * still points to the stub, not to the view that replaced it.
   */
  @NonNull
  public final ViewStub tips;

  private HostFragmentRoomBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rv,
      @NonNull ViewStub tips) {
    this.rootView = rootView;
    this.rv = rv;
    this.tips = tips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostFragmentRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostFragmentRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_fragment_room, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostFragmentRoomBinding bind(@NonNull View rootView) {
    // On a missing view, id holds that view's ID for the error message.
    int id;
    missingId: {
      id = com.netease.intelligent.R.id.rv;
      RecyclerView rv = rootView.findViewById(id);
      if (rv == null) {
        break missingId;
      }

      id = com.netease.intelligent.R.id.tips;
      ViewStub tips = rootView.findViewById(id);
      if (tips == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's root is not a LinearLayout;
      // both child lookups have already passed by then.
      return new HostFragmentRoomBinding((LinearLayout) rootView, rv, tips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
