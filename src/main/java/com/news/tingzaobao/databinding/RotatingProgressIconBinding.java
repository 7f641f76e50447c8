/*
 * Wraps the rotating_progress_icon layout so callers get its FrameLayout root and its ProgressBar
 * as typed fields. Both inflate overloads end in bind, which looks up the progress bar by ID and
 * either builds the binding or throws, so every returned instance holds non-null views.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.news.tingzaobao.R;

public final class RotatingProgressIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar rotatingProgress;

  private RotatingProgressIconBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar rotatingProgress) {
    this.rootView = rootView;
    this.rotatingProgress = rotatingProgress;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RotatingProgressIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RotatingProgressIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false still lets it generate layout params for the root; attaching,
    // if asked, happens separately through addView.
    View root = inflater.inflate(R.layout.rotating_progress_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RotatingProgressIconBinding bind(@NonNull View rootView) {
    // Breaks out to the error below when the required child view is missing.
    int id;
    missingId: {
      id = R.id.rotating_progress;
      ProgressBar rotatingProgress = ViewBindings.findChildViewById(rootView, id);
      if (rotatingProgress == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type throws
      // ClassCastException here.
      return new RotatingProgressIconBinding((FrameLayout) rootView, rotatingProgress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
