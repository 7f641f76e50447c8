/*
 * Binds the item_playlist layout, a LinearLayout root holding a title text and a play icon.
 * Callers use inflate, which builds and then binds the tree, or bind on an existing tree. bind
 * throws NullPointerException naming the first of the two ids it cannot find.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.news.tingzaobao.R;

public final class ItemPlaylistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView newsTitle;

  @NonNull
  public final ImageView playIcon;

  private ItemPlaylistBinding(@NonNull LinearLayout rootView, @NonNull TextView newsTitle,
      @NonNull ImageView playIcon) {
    this.rootView = rootView;
    this.newsTitle = newsTitle;
    this.playIcon = playIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the layout parameters here. When attachToParent is true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.item_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.news_title;
      TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsTitle == null) {
        break missingId;
      }

      // Reached only when the title was found. If the icon is missing, id is left holding
      // R.id.play_icon for the error.
      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      // The LinearLayout cast comes after both lookups, so a root of another type throws
      // ClassCastException here.
      return new ItemPlaylistBinding((LinearLayout) rootView, newsTitle, playIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
