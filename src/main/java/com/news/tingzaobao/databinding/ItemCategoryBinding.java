/*
 * Binds the item_category layout, a ConstraintLayout root holding an icon, a name text and a
 * selection indicator. It uses the same inflate-then-bind path and first-missing-id error as the
 * other bindings here.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.news.tingzaobao.R;

public final class ItemCategoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView categoryIcon;

  @NonNull
  public final TextView categoryName;

  /**
   * Typed as plain View, so the lookup accepts any view class under this id and the field offers
   * only View methods.
   */
  @NonNull
  public final View selectedIndicator;

  private ItemCategoryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView categoryIcon,
      @NonNull TextView categoryName, @NonNull View selectedIndicator) {
    this.rootView = rootView;
    this.categoryIcon = categoryIcon;
    this.categoryName = categoryName;
    this.selectedIndicator = selectedIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so layout parameters fit it. Attaching happens by hand below and needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // The three lookups run in the order icon, name, indicator. The first one that returns null
    // ends the block.
    missingId: {
      id = R.id.category_icon;
      ImageView categoryIcon = ViewBindings.findChildViewById(rootView, id);
      if (categoryIcon == null) {
        break missingId;
      }

      id = R.id.category_name;
      TextView categoryName = ViewBindings.findChildViewById(rootView, id);
      if (categoryName == null) {
        break missingId;
      }

      id = R.id.selected_indicator;
      View selectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectedIndicator == null) {
        break missingId;
      }

      // The root cast comes after the three lookups, so a non-ConstraintLayout root throws
      // ClassCastException here rather than the missing-view error.
      return new ItemCategoryBinding((ConstraintLayout) rootView, categoryIcon, categoryName,
          selectedIndicator);
    }
    // Reached only through a break, with id holding the lookup that failed, for example
    // R.id.category_name when only the icon was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
