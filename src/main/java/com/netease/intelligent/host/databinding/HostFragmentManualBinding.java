/*
 * Wraps the host_fragment_manual layout and exposes its ConstraintLayout root and a single
 * RecyclerView. inflate creates the tree and passes the root to bind. bind returns a binding only
 * when the RecyclerView is present and otherwise throws a NullPointerException naming its ID.
 */
package com.netease.intelligent.host.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.netease.intelligent.host.R;

public final class HostFragmentManualBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rv;

  private HostFragmentManualBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.rv = rv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostFragmentManualBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so placing the returned root is up to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HostFragmentManualBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_fragment_manual, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostFragmentManualBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The ID belongs to com.netease.intelligent.R while the layout comes from the host R class,
      // so the RecyclerView in host_fragment_manual must carry this ID.
      id = com.netease.intelligent.R.id.rv;
      RecyclerView rv = rootView.findViewById(id);
      if (rv == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout, or a ClassCastException
      // follows.
      return new HostFragmentManualBinding((ConstraintLayout) rootView, rv);
    }
    // Reached only when rv is missing, so the message always names that single ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
