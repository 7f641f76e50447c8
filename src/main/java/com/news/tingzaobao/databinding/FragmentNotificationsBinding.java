/*
 * Gives typed access to the views of the fragment_notifications layout, a ConstraintLayout root
 * holding profile, function-row and version views. Callers either inflate the layout through an
 * inflate method or pass an existing tree to bind. Every route ends in bind, which finds
 * twenty-eight views by id and passes them with the root to the private constructor. Unlike the
 * home binding, there is no nested binding, so each field is a direct view reference. The first
 * absent view ends binding with a NullPointerException that carries the resource name.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.news.tingzaobao.R;

/**
 * Built only by bind; all fields are final, so a binding always reflects the single view tree it
 * was created from.
 */
public final class FragmentNotificationsBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView aboutArrow;

  @NonNull
  public final ImageView aboutIcon;

  /**
   * Typed as ConstraintLayout, so a row is addressed as a container; its icon and arrow are
   * separate fields, not children reached through it.
   */
  @NonNull
  public final ConstraintLayout aboutLayout;

  @NonNull
  public final ImageView accountArrow;

  @NonNull
  public final ImageView accountIcon;

  @NonNull
  public final ConstraintLayout accountLayout;

  /**
   * Declared as LinearLayout, not a Button type, so click handling is set through View methods on
   * this container.
   */
  @NonNull
  public final LinearLayout editProfileButton;

  @NonNull
  public final ImageView feedbackArrow;

  @NonNull
  public final ImageView feedbackIcon;

  @NonNull
  public final ConstraintLayout feedbackLayout;

  @NonNull
  public final TextView functionsTitle;

  @NonNull
  public final View gradientDivider;

  @NonNull
  public final CardView headerCard;

  /**
   * The only ImageButton in this binding; the other icons and arrows are plain ImageViews.
   */
  @NonNull
  public final ImageButton homeNavigationButton;

  @NonNull
  public final ImageView logoutArrow;

  @NonNull
  public final ImageView logoutIcon;

  @NonNull
  public final ConstraintLayout logoutLayout;

  @NonNull
  public final LinearLayout myFavour;

  @NonNull
  public final ImageView preferencesArrow;

  @NonNull
  public final ImageView preferencesIcon;

  @NonNull
  public final ConstraintLayout preferencesLayout;

  @NonNull
  public final ImageView profileIcon;

  @NonNull
  public final TextView profileTitle;

  @NonNull
  public final ImageView userAvatar;

  @NonNull
  public final TextView userName;

  @NonNull
  public final CardView userProfileCard;

  @NonNull
  public final TextView userStatus;

  @NonNull
  public final TextView versionInfo;

  /**
   * Parameter order must match the argument list in bind. Many neighbouring parameters share a
   * type, so swapping two ImageView arguments would still compile but would store each view in the
   * other's field.
   */
  private FragmentNotificationsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView aboutArrow, @NonNull ImageView aboutIcon,
      @NonNull ConstraintLayout aboutLayout, @NonNull ImageView accountArrow,
      @NonNull ImageView accountIcon, @NonNull ConstraintLayout accountLayout,
      @NonNull LinearLayout editProfileButton, @NonNull ImageView feedbackArrow,
      @NonNull ImageView feedbackIcon, @NonNull ConstraintLayout feedbackLayout,
      @NonNull TextView functionsTitle, @NonNull View gradientDivider, @NonNull CardView headerCard,
      @NonNull ImageButton homeNavigationButton, @NonNull ImageView logoutArrow,
      @NonNull ImageView logoutIcon, @NonNull ConstraintLayout logoutLayout,
      @NonNull LinearLayout myFavour, @NonNull ImageView preferencesArrow,
      @NonNull ImageView preferencesIcon, @NonNull ConstraintLayout preferencesLayout,
      @NonNull ImageView profileIcon, @NonNull TextView profileTitle, @NonNull ImageView userAvatar,
      @NonNull TextView userName, @NonNull CardView userProfileCard, @NonNull TextView userStatus,
      @NonNull TextView versionInfo) {
    this.rootView = rootView;
    this.aboutArrow = aboutArrow;
    this.aboutIcon = aboutIcon;
    this.aboutLayout = aboutLayout;
    this.accountArrow = accountArrow;
    this.accountIcon = accountIcon;
    this.accountLayout = accountLayout;
    this.editProfileButton = editProfileButton;
    this.feedbackArrow = feedbackArrow;
    this.feedbackIcon = feedbackIcon;
    this.feedbackLayout = feedbackLayout;
    this.functionsTitle = functionsTitle;
    this.gradientDivider = gradientDivider;
    this.headerCard = headerCard;
    this.homeNavigationButton = homeNavigationButton;
    this.logoutArrow = logoutArrow;
    this.logoutIcon = logoutIcon;
    this.logoutLayout = logoutLayout;
    this.myFavour = myFavour;
    this.preferencesArrow = preferencesArrow;
    this.preferencesIcon = preferencesIcon;
    this.preferencesLayout = preferencesLayout;
    this.profileIcon = profileIcon;
    this.profileTitle = profileTitle;
    this.userAvatar = userAvatar;
    this.userName = userName;
    this.userProfileCard = userProfileCard;
    this.userStatus = userStatus;
    this.versionInfo = versionInfo;
  }

  /**
   * Returns the same view object that bind received, typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no container to build
   * LayoutParams against.
   */
  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only so the inflater can build LayoutParams. Attaching happens afterwards
   * with addView so that bind gets the layout root and not the parent.
   */
  @NonNull
  public static FragmentNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_notifications, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException before binding starts.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks ids in a fixed order from about_arrow to version_info and returns as soon as all are
   * found; the first null ends the search, so later ids are never checked.
   */
  @NonNull
  public static FragmentNotificationsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.about_arrow;
      // Searches only within rootView's tree, so ids reused by other layouts do not match views
      // outside this one.
      ImageView aboutArrow = ViewBindings.findChildViewById(rootView, id);
      if (aboutArrow == null) {
        break missingId;
      }

      id = R.id.about_icon;
      ImageView aboutIcon = ViewBindings.findChildViewById(rootView, id);
      if (aboutIcon == null) {
        break missingId;
      }

      // This id is written in camelCase, unlike its neighbours, so a missing view here is reported
      // as ":id/aboutLayout" exactly as the resource names it.
      id = R.id.aboutLayout;
      ConstraintLayout aboutLayout = ViewBindings.findChildViewById(rootView, id);
      if (aboutLayout == null) {
        break missingId;
      }

      id = R.id.account_arrow;
      ImageView accountArrow = ViewBindings.findChildViewById(rootView, id);
      if (accountArrow == null) {
        break missingId;
      }

      id = R.id.account_icon;
      ImageView accountIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountIcon == null) {
        break missingId;
      }

      id = R.id.accountLayout;
      ConstraintLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountLayout == null) {
        break missingId;
      }

      id = R.id.edit_profile_button;
      LinearLayout editProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (editProfileButton == null) {
        break missingId;
      }

      id = R.id.feedback_arrow;
      ImageView feedbackArrow = ViewBindings.findChildViewById(rootView, id);
      if (feedbackArrow == null) {
        break missingId;
      }

      id = R.id.feedback_icon;
      ImageView feedbackIcon = ViewBindings.findChildViewById(rootView, id);
      if (feedbackIcon == null) {
        break missingId;
      }

      id = R.id.feedbackLayout;
      ConstraintLayout feedbackLayout = ViewBindings.findChildViewById(rootView, id);
      if (feedbackLayout == null) {
        break missingId;
      }

      id = R.id.functions_title;
      TextView functionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (functionsTitle == null) {
        break missingId;
      }

      id = R.id.gradient_divider;
      View gradientDivider = ViewBindings.findChildViewById(rootView, id);
      if (gradientDivider == null) {
        break missingId;
      }

      // header_card is also used by the home layout; because the lookup is scoped to this root,
      // each binding gets its own card.
      id = R.id.header_card;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.home_navigation_button;
      ImageButton homeNavigationButton = ViewBindings.findChildViewById(rootView, id);
      if (homeNavigationButton == null) {
        break missingId;
      }

      id = R.id.logout_arrow;
      ImageView logoutArrow = ViewBindings.findChildViewById(rootView, id);
      if (logoutArrow == null) {
        break missingId;
      }

      id = R.id.logout_icon;
      ImageView logoutIcon = ViewBindings.findChildViewById(rootView, id);
      if (logoutIcon == null) {
        break missingId;
      }

      id = R.id.logoutLayout;
      ConstraintLayout logoutLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoutLayout == null) {
        break missingId;
      }

      // The my_favour entry is a LinearLayout, like edit_profile_button, so both rows are bound as
      // containers.
      id = R.id.my_favour;
      LinearLayout myFavour = ViewBindings.findChildViewById(rootView, id);
      if (myFavour == null) {
        break missingId;
      }

      id = R.id.preferences_arrow;
      ImageView preferencesArrow = ViewBindings.findChildViewById(rootView, id);
      if (preferencesArrow == null) {
        break missingId;
      }

      id = R.id.preferences_icon;
      ImageView preferencesIcon = ViewBindings.findChildViewById(rootView, id);
      if (preferencesIcon == null) {
        break missingId;
      }

      id = R.id.preferencesLayout;
      ConstraintLayout preferencesLayout = ViewBindings.findChildViewById(rootView, id);
      if (preferencesLayout == null) {
        break missingId;
      }

      id = R.id.profile_icon;
      ImageView profileIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileIcon == null) {
        break missingId;
      }

      id = R.id.profile_title;
      TextView profileTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileTitle == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      ImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_profile_card;
      CardView userProfileCard = ViewBindings.findChildViewById(rootView, id);
      if (userProfileCard == null) {
        break missingId;
      }

      id = R.id.user_status;
      TextView userStatus = ViewBindings.findChildViewById(rootView, id);
      if (userStatus == null) {
        break missingId;
      }

      // Last required view; once it is found the method cannot reach the exception below.
      id = R.id.version_info;
      TextView versionInfo = ViewBindings.findChildViewById(rootView, id);
      if (versionInfo == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after all twenty-eight lookups pass, so a root of
      // another type throws ClassCastException, not the missing-view error.
      return new FragmentNotificationsBinding((ConstraintLayout) rootView, aboutArrow, aboutIcon,
          aboutLayout, accountArrow, accountIcon, accountLayout, editProfileButton, feedbackArrow,
          feedbackIcon, feedbackLayout, functionsTitle, gradientDivider, headerCard,
          homeNavigationButton, logoutArrow, logoutIcon, logoutLayout, myFavour, preferencesArrow,
          preferencesIcon, preferencesLayout, profileIcon, profileTitle, userAvatar, userName,
          userProfileCard, userStatus, versionInfo);
    }
    // Reached only through break, with id holding the failed lookup. For example, if user_avatar
    // is absent, id is the user_avatar constant and the message ends in ":id/user_avatar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
