/*
 * Gives typed access to the views of the fragment_home layout. Callers either inflate the layout
 * through one of the inflate methods or pass an already inflated tree to bind. Both routes end in
 * bind, which finds each required view by id, wraps the vinyl disc view in its own
 * VinylDiscIconBinding and hands everything to the private constructor. The result holds only
 * final references, so its fields never change after construction and it keeps those views
 * reachable for as long as it is held. A missing view stops binding with a NullPointerException
 * that names the resource.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.news.tingzaobao.R;

/**
 * Instances can only come from bind, because the constructor is private; every public field is
 * final and is set exactly once there.
 */
public final class FragmentHomeBinding implements ViewBinding {
  /**
   * The root view exactly as it was passed to bind, cast to CoordinatorLayout, kept private and
   * exposed through getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final TextView appWebsite;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ExtendedFloatingActionButton fabANovelInfo;

  @NonNull
  public final ImageView fireIcon;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final CardView newsContentCard;

  @NonNull
  public final ConstraintLayout newsHeader;

  @NonNull
  public final CardView newsHeaderCard;

  @NonNull
  public final View newsHeaderDivider;

  @NonNull
  public final RecyclerView newsRecyclerView;

  @NonNull
  public final TextView popularNewsTitle;

  @NonNull
  public final ExtendedFloatingActionButton startListeningButton;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ConstraintLayout topContainer;

  @NonNull
  public final FrameLayout vinylDiscContainer;

  /**
   * Holds a nested binding rather than a plain View, so the vinyl disc's own children are reached
   * through that binding's fields, not looked up again here.
   */
  @NonNull
  public final VinylDiscIconBinding vinylDiscIcon;

  /**
   * Copies each argument into its matching field unchanged; the fields can be treated as non-null
   * only because bind checks every lookup before calling this.
   */
  private FragmentHomeBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView appLogo,
      @NonNull TextView appTitle, @NonNull TextView appWebsite,
      @NonNull BottomNavigationView bottomNavigation, @NonNull TextView errorText,
      @NonNull ExtendedFloatingActionButton fabANovelInfo, @NonNull ImageView fireIcon,
      @NonNull CardView headerCard, @NonNull ProgressBar loadingIndicator,
      @NonNull CardView newsContentCard, @NonNull ConstraintLayout newsHeader,
      @NonNull CardView newsHeaderCard, @NonNull View newsHeaderDivider,
      @NonNull RecyclerView newsRecyclerView, @NonNull TextView popularNewsTitle,
      @NonNull ExtendedFloatingActionButton startListeningButton, @NonNull TabLayout tabLayout,
      @NonNull ConstraintLayout topContainer, @NonNull FrameLayout vinylDiscContainer,
      @NonNull VinylDiscIconBinding vinylDiscIcon) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.appTitle = appTitle;
    this.appWebsite = appWebsite;
    this.bottomNavigation = bottomNavigation;
    this.errorText = errorText;
    this.fabANovelInfo = fabANovelInfo;
    this.fireIcon = fireIcon;
    this.headerCard = headerCard;
    this.loadingIndicator = loadingIndicator;
    this.newsContentCard = newsContentCard;
    this.newsHeader = newsHeader;
    this.newsHeaderCard = newsHeaderCard;
    this.newsHeaderDivider = newsHeaderDivider;
    this.newsRecyclerView = newsRecyclerView;
    this.popularNewsTitle = popularNewsTitle;
    this.startListeningButton = startListeningButton;
    this.tabLayout = tabLayout;
    this.topContainer = topContainer;
    this.vinylDiscContainer = vinylDiscContainer;
    this.vinylDiscIcon = vinylDiscIcon;
  }

  /**
   * Returns the same view object that bind received, typed as CoordinatorLayout.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout's root gets no LayoutParams from a container; use the
   * three-argument form when the eventual parent is known.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build LayoutParams for the root. Attaching is done separately
   * so that bind always receives the layout root itself, not the parent that inflate returns when
   * attachToRoot is true.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView, before any
    // view is bound.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks views up in a fixed order from app_logo to vinyl_disc_icon and stops at the first absent
   * one, so only one missing id is reported even when several are absent.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.app_logo;
      // The lookup is scoped to rootView's tree, so an id that also appears in another layout,
      // such as header_card, resolves only within this layout.
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.app_title;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.app_website;
      TextView appWebsite = ViewBindings.findChildViewById(rootView, id);
      if (appWebsite == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.fab_a_novel_info;
      ExtendedFloatingActionButton fabANovelInfo = ViewBindings.findChildViewById(rootView, id);
      if (fabANovelInfo == null) {
        break missingId;
      }

      id = R.id.fire_icon;
      ImageView fireIcon = ViewBindings.findChildViewById(rootView, id);
      if (fireIcon == null) {
        break missingId;
      }

      id = R.id.header_card;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.news_content_card;
      CardView newsContentCard = ViewBindings.findChildViewById(rootView, id);
      if (newsContentCard == null) {
        break missingId;
      }

      id = R.id.news_header;
      ConstraintLayout newsHeader = ViewBindings.findChildViewById(rootView, id);
      if (newsHeader == null) {
        break missingId;
      }

      id = R.id.news_header_card;
      CardView newsHeaderCard = ViewBindings.findChildViewById(rootView, id);
      if (newsHeaderCard == null) {
        break missingId;
      }

      id = R.id.news_header_divider;
      View newsHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (newsHeaderDivider == null) {
        break missingId;
      }

      id = R.id.news_recycler_view;
      RecyclerView newsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (newsRecyclerView == null) {
        break missingId;
      }

      id = R.id.popular_news_title;
      TextView popularNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (popularNewsTitle == null) {
        break missingId;
      }

      id = R.id.start_listening_button;
      ExtendedFloatingActionButton startListeningButton = ViewBindings.findChildViewById(rootView, id);
      if (startListeningButton == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.top_container;
      ConstraintLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.vinyl_disc_container;
      FrameLayout vinylDiscContainer = ViewBindings.findChildViewById(rootView, id);
      if (vinylDiscContainer == null) {
        break missingId;
      }

      id = R.id.vinyl_disc_icon;
      // Fetched as a plain View because the next step wraps it in VinylDiscIconBinding; any
      // exception thrown there passes straight out of this method.
      View vinylDiscIcon = ViewBindings.findChildViewById(rootView, id);
      if (vinylDiscIcon == null) {
        break missingId;
      }
      VinylDiscIconBinding binding_vinylDiscIcon = VinylDiscIconBinding.bind(vinylDiscIcon);

      // The cast runs only after every lookup has succeeded, so a root that is not a
      // CoordinatorLayout throws ClassCastException instead of the missing-view error.
      return new FragmentHomeBinding((CoordinatorLayout) rootView, appLogo, appTitle, appWebsite,
          bottomNavigation, errorText, fabANovelInfo, fireIcon, headerCard, loadingIndicator,
          newsContentCard, newsHeader, newsHeaderCard, newsHeaderDivider, newsRecyclerView,
          popularNewsTitle, startListeningButton, tabLayout, topContainer, vinylDiscContainer,
          binding_vinylDiscIcon);
    }
    // Reached only through a break. getResourceName turns the int id into package:type/entry form,
    // so a missing app_title gives a message ending in ":id/app_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
