/*
 * Gives typed access to the eleven id'd views of the fragment_dashboard layout, whose root must be
 * a LinearLayout: five category buttons, four text views, a progress bar and the news
 * RecyclerView. The inflate overloads create the layout and pass its root to bind. bind looks up
 * every required child in a fixed order and throws on the first one it does not find. All fields
 * are final and set only by the private constructor.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.news.tingzaobao.R;

/**
 * Typed references to the id'd views of fragment_dashboard.
 */
public final class FragmentDashboardBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, which returns it typed as the LinearLayout that
   * bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The five buttons map, in order, to the ids category_button1 through category_button5. A layout
   * that lacks any one of them fails in bind.
   */
  @NonNull
  public final Button categoryButton1;

  @NonNull
  public final Button categoryButton2;

  @NonNull
  public final Button categoryButton3;

  @NonNull
  public final Button categoryButton4;

  @NonNull
  public final Button categoryButton5;

  @NonNull
  public final TextView categoryTitle;

  @NonNull
  public final TextView debugInfoText;

  @NonNull
  public final TextView errorDetailText;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final RecyclerView newsRecyclerView;

  private FragmentDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull Button categoryButton1, @NonNull Button categoryButton2,
      @NonNull Button categoryButton3, @NonNull Button categoryButton4,
      @NonNull Button categoryButton5, @NonNull TextView categoryTitle,
      @NonNull TextView debugInfoText, @NonNull TextView errorDetailText,
      @NonNull TextView errorText, @NonNull ProgressBar loadingIndicator,
      @NonNull RecyclerView newsRecyclerView) {
    this.rootView = rootView;
    this.categoryButton1 = categoryButton1;
    this.categoryButton2 = categoryButton2;
    this.categoryButton3 = categoryButton3;
    this.categoryButton4 = categoryButton4;
    this.categoryButton5 = categoryButton5;
    this.categoryTitle = categoryTitle;
    this.debugInfoText = debugInfoText;
    this.errorDetailText = errorDetailText;
    this.errorText = errorText;
    this.loadingIndicator = loadingIndicator;
    this.newsRecyclerView = newsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so no parent layout params apply to the root and nothing is attached.
   */
  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so that bind receives the layout's root and not the parent it
    // would otherwise return.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    int id;
    // The ids are checked in the order written, from category_button1 down to news_recycler_view.
    // id always holds the id of the lookup in progress.
    missingId: {
      id = R.id.category_button1;
      Button categoryButton1 = ViewBindings.findChildViewById(rootView, id);
      if (categoryButton1 == null) {
        break missingId;
      }

      id = R.id.category_button2;
      Button categoryButton2 = ViewBindings.findChildViewById(rootView, id);
      if (categoryButton2 == null) {
        break missingId;
      }

      id = R.id.category_button3;
      Button categoryButton3 = ViewBindings.findChildViewById(rootView, id);
      if (categoryButton3 == null) {
        break missingId;
      }

      id = R.id.category_button4;
      Button categoryButton4 = ViewBindings.findChildViewById(rootView, id);
      if (categoryButton4 == null) {
        break missingId;
      }

      id = R.id.category_button5;
      Button categoryButton5 = ViewBindings.findChildViewById(rootView, id);
      if (categoryButton5 == null) {
        break missingId;
      }

      id = R.id.category_title;
      TextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      id = R.id.debug_info_text;
      TextView debugInfoText = ViewBindings.findChildViewById(rootView, id);
      if (debugInfoText == null) {
        break missingId;
      }

      id = R.id.error_detail_text;
      TextView errorDetailText = ViewBindings.findChildViewById(rootView, id);
      if (errorDetailText == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Checked last. If several views are missing, the message names the earliest one in this
      // order; for example, category_button1 is reported before news_recycler_view.
      id = R.id.news_recycler_view;
      RecyclerView newsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (newsRecyclerView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root throws
      // ClassCastException here.
      return new FragmentDashboardBinding((LinearLayout) rootView, categoryButton1, categoryButton2,
          categoryButton3, categoryButton4, categoryButton5, categoryTitle, debugInfoText,
          errorDetailText, errorText, loadingIndicator, newsRecyclerView);
    }
    // getResourceName returns the full package:type/entry name, so the message reads, for example,
    // "Missing required view with ID: com.news.tingzaobao:id/error_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
