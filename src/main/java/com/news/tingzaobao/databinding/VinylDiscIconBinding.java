/*
 * Gives typed access to the vinyl_disc_icon layout, a FrameLayout root holding an ImageView.
 * Inflation and binding follow one path, inflate then bind, and bind fails with a
 * NullPointerException naming the missing resource rather than returning a partly filled binding.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.news.tingzaobao.R;

public final class VinylDiscIconBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView vinylDiscImage;

  private VinylDiscIconBinding(@NonNull FrameLayout rootView, @NonNull ImageView vinylDiscImage) {
    this.rootView = rootView;
    this.vinylDiscImage = vinylDiscImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VinylDiscIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VinylDiscIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the parent only shapes the layout params; the explicit
    // addView below does the attaching.
    View root = inflater.inflate(R.layout.vinyl_disc_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VinylDiscIconBinding bind(@NonNull View rootView) {
    // Breaks out to the error below when the required child view is missing.
    int id;
    missingId: {
      id = R.id.vinyl_disc_image;
      ImageView vinylDiscImage = ViewBindings.findChildViewById(rootView, id);
      if (vinylDiscImage == null) {
        break missingId;
      }

      return new VinylDiscIconBinding((FrameLayout) rootView, vinylDiscImage);
    }
    // Only reached through the break; getResourceName turns the numeric ID into its
    // package:type/entry form so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
