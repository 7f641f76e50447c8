/*
 * Holds typed references to forty views found by id in the fragment_player layout, plus the
 * layout's ConstraintLayout root, so callers can use fields instead of repeated lookups. Callers
 * get an instance from inflate, which builds the view tree from R.layout.fragment_player and
 * passes it to bind, or from bind directly when the tree already exists. bind looks the views up
 * in a fixed order and stops at the first one it cannot find, so an instance exists only when
 * every view was found. Each reference is fixed at construction, and the class keeps no other
 * state.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.news.tingzaobao.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. Every view field is
 * public and final and is assigned once by the private constructor, which only bind calls.
 */
public final class FragmentPlayerBinding implements ViewBinding {
  /**
   * The view bind received, narrowed to ConstraintLayout. bind's cast throws ClassCastException if
   * the layout's root is any other type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final CardView currentNewsCard;

  @NonNull
  public final TextView currentNewsDate;

  @NonNull
  public final TextView currentNewsSource;

  @NonNull
  public final TextView currentNewsStatus;

  @NonNull
  public final TextView currentNewsTitle;

  /**
   * R.id.date_icon is also looked up by ItemNewsBinding. The shared id causes no mix-up because
   * each bind searches only beneath the root it is given.
   */
  @NonNull
  public final ImageView dateIcon;

  @NonNull
  public final LinearLayout disclaimerContainer;

  @NonNull
  public final TextView disclaimerText;

  @NonNull
  public final ImageButton expandCollapseButton;

  @NonNull
  public final CardView newsContentCard;

  @NonNull
  public final TextView newsContentFull;

  @NonNull
  public final TextView newsContentPreview;

  @NonNull
  public final TextView newsSourceUrl;

  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final CardView nextNewsCard;

  /**
   * Three fixed slots numbered 1 to 3. The title and source text fields below carry the same
   * numbers, and nothing in this class links a slot to its texts except that shared suffix.
   */
  @NonNull
  public final LinearLayout nextNewsItem1;

  @NonNull
  public final LinearLayout nextNewsItem2;

  @NonNull
  public final LinearLayout nextNewsItem3;

  @NonNull
  public final TextView nextNewsLabel;

  /**
   * The R.id constants for these six slot texts are spelled in camelCase, as in
   * R.id.nextNewsSourceText1, while the other ids here use underscores. A lookup must match the
   * layout's spelling exactly.
   */
  @NonNull
  public final TextView nextNewsSourceText1;

  @NonNull
  public final TextView nextNewsSourceText2;

  @NonNull
  public final TextView nextNewsSourceText3;

  @NonNull
  public final TextView nextNewsTitleText1;

  @NonNull
  public final TextView nextNewsTitleText2;

  @NonNull
  public final TextView nextNewsTitleText3;

  @NonNull
  public final ImageButton playPauseButton;

  @NonNull
  public final ProgressBar playProgress;

  @NonNull
  public final ImageView playStatusIcon;

  @NonNull
  public final ConstraintLayout playerControls;

  @NonNull
  public final TextView playerTitle;

  @NonNull
  public final ImageButton playlistButton;

  @NonNull
  public final ImageButton prevButton;

  @NonNull
  public final ImageButton reloadButton;

  @NonNull
  public final LinearLayout screenToggleButton;

  @NonNull
  public final ImageView screenToggleIcon;

  @NonNull
  public final TextView screenToggleText;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final LinearLayout sourceContainer;

  @NonNull
  public final ConstraintLayout toolbarLayout;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. It only stores its
   * arguments and checks nothing itself, which means a direct call with nulls would go undetected.
   */
  private FragmentPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backButton,
      @NonNull CardView currentNewsCard, @NonNull TextView currentNewsDate,
      @NonNull TextView currentNewsSource, @NonNull TextView currentNewsStatus,
      @NonNull TextView currentNewsTitle, @NonNull ImageView dateIcon,
      @NonNull LinearLayout disclaimerContainer, @NonNull TextView disclaimerText,
      @NonNull ImageButton expandCollapseButton, @NonNull CardView newsContentCard,
      @NonNull TextView newsContentFull, @NonNull TextView newsContentPreview,
      @NonNull TextView newsSourceUrl, @NonNull ImageButton nextButton,
      @NonNull CardView nextNewsCard, @NonNull LinearLayout nextNewsItem1,
      @NonNull LinearLayout nextNewsItem2, @NonNull LinearLayout nextNewsItem3,
      @NonNull TextView nextNewsLabel, @NonNull TextView nextNewsSourceText1,
      @NonNull TextView nextNewsSourceText2, @NonNull TextView nextNewsSourceText3,
      @NonNull TextView nextNewsTitleText1, @NonNull TextView nextNewsTitleText2,
      @NonNull TextView nextNewsTitleText3, @NonNull ImageButton playPauseButton,
      @NonNull ProgressBar playProgress, @NonNull ImageView playStatusIcon,
      @NonNull ConstraintLayout playerControls, @NonNull TextView playerTitle,
      @NonNull ImageButton playlistButton, @NonNull ImageButton prevButton,
      @NonNull ImageButton reloadButton, @NonNull LinearLayout screenToggleButton,
      @NonNull ImageView screenToggleIcon, @NonNull TextView screenToggleText,
      @NonNull ImageButton settingsButton, @NonNull LinearLayout sourceContainer,
      @NonNull ConstraintLayout toolbarLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.currentNewsCard = currentNewsCard;
    this.currentNewsDate = currentNewsDate;
    this.currentNewsSource = currentNewsSource;
    this.currentNewsStatus = currentNewsStatus;
    this.currentNewsTitle = currentNewsTitle;
    this.dateIcon = dateIcon;
    this.disclaimerContainer = disclaimerContainer;
    this.disclaimerText = disclaimerText;
    this.expandCollapseButton = expandCollapseButton;
    this.newsContentCard = newsContentCard;
    this.newsContentFull = newsContentFull;
    this.newsContentPreview = newsContentPreview;
    this.newsSourceUrl = newsSourceUrl;
    this.nextButton = nextButton;
    this.nextNewsCard = nextNewsCard;
    this.nextNewsItem1 = nextNewsItem1;
    this.nextNewsItem2 = nextNewsItem2;
    this.nextNewsItem3 = nextNewsItem3;
    this.nextNewsLabel = nextNewsLabel;
    this.nextNewsSourceText1 = nextNewsSourceText1;
    this.nextNewsSourceText2 = nextNewsSourceText2;
    this.nextNewsSourceText3 = nextNewsSourceText3;
    this.nextNewsTitleText1 = nextNewsTitleText1;
    this.nextNewsTitleText2 = nextNewsTitleText2;
    this.nextNewsTitleText3 = nextNewsTitleText3;
    this.playPauseButton = playPauseButton;
    this.playProgress = playProgress;
    this.playStatusIcon = playStatusIcon;
    this.playerControls = playerControls;
    this.playerTitle = playerTitle;
    this.playlistButton = playlistButton;
    this.prevButton = prevButton;
    this.reloadButton = reloadButton;
    this.screenToggleButton = screenToggleButton;
    this.screenToggleIcon = screenToggleIcon;
    this.screenToggleText = screenToggleText;
    this.settingsButton = settingsButton;
    this.sourceContainer = sourceContainer;
    this.toolbarLayout = toolbarLayout;
  }

  /**
   * Returns the same root object bind received, with the narrower ConstraintLayout return type
   * permitted by the ViewBinding override.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach. LayoutInflater then ignores the root's layout_
   * attributes from the layout file, because there is no container to build layout parameters
   * against.
   */
  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout parameters for the
    // root that suit the parent's type without adding the root. Attaching, if asked for, is done
    // by hand below.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    // When it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach. A failed lookup therefore throws while the root is already a
    // child of parent.
    return bind(root);
  }

  /**
   * Returns a binding holding every required view under rootView, or throws NullPointerException
   * naming the first id not found. For example, if back_button is found but current_news_card is
   * not, id still holds R.id.current_news_card when the block exits, so the message names that id.
   * ViewBindings.findChildViewById searches only the descendants of rootView and returns null when
   * rootView is not a ViewGroup. A match on rootView's own id therefore does not count.
   */
  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // The labeled block is the single exit for failures. Each break skips the remaining lookups
    // and the return and lands at the throw below, and the only normal way out is the return at
    // the end of the block.
    missingId: {
      id = R.id.back_button;
      // The result is cast to the declared type through generic inference. A view with this id but
      // of an unrelated class fails here with ClassCastException instead of yielding null.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.current_news_card;
      CardView currentNewsCard = ViewBindings.findChildViewById(rootView, id);
      if (currentNewsCard == null) {
        break missingId;
      }

      id = R.id.current_news_date;
      TextView currentNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (currentNewsDate == null) {
        break missingId;
      }

      id = R.id.current_news_source;
      TextView currentNewsSource = ViewBindings.findChildViewById(rootView, id);
      if (currentNewsSource == null) {
        break missingId;
      }

      id = R.id.current_news_status;
      TextView currentNewsStatus = ViewBindings.findChildViewById(rootView, id);
      if (currentNewsStatus == null) {
        break missingId;
      }

      id = R.id.current_news_title;
      TextView currentNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (currentNewsTitle == null) {
        break missingId;
      }

      id = R.id.date_icon;
      ImageView dateIcon = ViewBindings.findChildViewById(rootView, id);
      if (dateIcon == null) {
        break missingId;
      }

      id = R.id.disclaimer_container;
      LinearLayout disclaimerContainer = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerContainer == null) {
        break missingId;
      }

      id = R.id.disclaimer_text;
      TextView disclaimerText = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerText == null) {
        break missingId;
      }

      id = R.id.expand_collapse_button;
      ImageButton expandCollapseButton = ViewBindings.findChildViewById(rootView, id);
      if (expandCollapseButton == null) {
        break missingId;
      }

      id = R.id.news_content_card;
      CardView newsContentCard = ViewBindings.findChildViewById(rootView, id);
      if (newsContentCard == null) {
        break missingId;
      }

      id = R.id.news_content_full;
      TextView newsContentFull = ViewBindings.findChildViewById(rootView, id);
      if (newsContentFull == null) {
        break missingId;
      }

      id = R.id.news_content_preview;
      TextView newsContentPreview = ViewBindings.findChildViewById(rootView, id);
      if (newsContentPreview == null) {
        break missingId;
      }

      id = R.id.news_source_url;
      TextView newsSourceUrl = ViewBindings.findChildViewById(rootView, id);
      if (newsSourceUrl == null) {
        break missingId;
      }

      id = R.id.next_button;
      ImageButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.next_news_card;
      CardView nextNewsCard = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsCard == null) {
        break missingId;
      }

      // All three slot containers are required. A layout without one of them makes the whole bind
      // fail rather than leaving a null field.
      id = R.id.next_news_item_1;
      LinearLayout nextNewsItem1 = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsItem1 == null) {
        break missingId;
      }

      id = R.id.next_news_item_2;
      LinearLayout nextNewsItem2 = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsItem2 == null) {
        break missingId;
      }

      id = R.id.next_news_item_3;
      LinearLayout nextNewsItem3 = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsItem3 == null) {
        break missingId;
      }

      id = R.id.next_news_label;
      TextView nextNewsLabel = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsLabel == null) {
        break missingId;
      }

      // Lookup order follows this sequence, not the layout's tree order. When several views are
      // missing, only the earliest in this sequence is reported, and fixing it may reveal the next
      // one on the following run.
      id = R.id.nextNewsSourceText1;
      TextView nextNewsSourceText1 = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsSourceText1 == null) {
        break missingId;
      }

      id = R.id.nextNewsSourceText2;
      TextView nextNewsSourceText2 = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsSourceText2 == null) {
        break missingId;
      }

      id = R.id.nextNewsSourceText3;
      TextView nextNewsSourceText3 = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsSourceText3 == null) {
        break missingId;
      }

      id = R.id.nextNewsTitleText1;
      TextView nextNewsTitleText1 = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsTitleText1 == null) {
        break missingId;
      }

      id = R.id.nextNewsTitleText2;
      TextView nextNewsTitleText2 = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsTitleText2 == null) {
        break missingId;
      }

      id = R.id.nextNewsTitleText3;
      TextView nextNewsTitleText3 = ViewBindings.findChildViewById(rootView, id);
      if (nextNewsTitleText3 == null) {
        break missingId;
      }

      id = R.id.play_pause_button;
      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.play_progress;
      ProgressBar playProgress = ViewBindings.findChildViewById(rootView, id);
      if (playProgress == null) {
        break missingId;
      }

      id = R.id.play_status_icon;
      ImageView playStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (playStatusIcon == null) {
        break missingId;
      }

      id = R.id.player_controls;
      ConstraintLayout playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.player_title;
      TextView playerTitle = ViewBindings.findChildViewById(rootView, id);
      if (playerTitle == null) {
        break missingId;
      }

      id = R.id.playlist_button;
      ImageButton playlistButton = ViewBindings.findChildViewById(rootView, id);
      if (playlistButton == null) {
        break missingId;
      }

      id = R.id.prev_button;
      ImageButton prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.reload_button;
      ImageButton reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.screen_toggle_button;
      LinearLayout screenToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (screenToggleButton == null) {
        break missingId;
      }

      id = R.id.screen_toggle_icon;
      ImageView screenToggleIcon = ViewBindings.findChildViewById(rootView, id);
      if (screenToggleIcon == null) {
        break missingId;
      }

      id = R.id.screen_toggle_text;
      TextView screenToggleText = ViewBindings.findChildViewById(rootView, id);
      if (screenToggleText == null) {
        break missingId;
      }

      id = R.id.settings_button;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.source_container;
      LinearLayout sourceContainer = ViewBindings.findChildViewById(rootView, id);
      if (sourceContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      ConstraintLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout only after all forty lookups pass. A root of another
      // type throws ClassCastException here instead of the missing-view message.
      return new FragmentPlayerBinding((ConstraintLayout) rootView, backButton, currentNewsCard,
          currentNewsDate, currentNewsSource, currentNewsStatus, currentNewsTitle, dateIcon,
          disclaimerContainer, disclaimerText, expandCollapseButton, newsContentCard,
          newsContentFull, newsContentPreview, newsSourceUrl, nextButton, nextNewsCard,
          nextNewsItem1, nextNewsItem2, nextNewsItem3, nextNewsLabel, nextNewsSourceText1,
          nextNewsSourceText2, nextNewsSourceText3, nextNewsTitleText1, nextNewsTitleText2,
          nextNewsTitleText3, playPauseButton, playProgress, playStatusIcon, playerControls,
          playerTitle, playlistButton, prevButton, reloadButton, screenToggleButton, screenToggleIcon,
          screenToggleText, settingsButton, sourceContainer, toolbarLayout);
    }
    // getResourceName returns the full name in package:type/entry form, such as
    // com.news.tingzaobao:id/back_button. It throws Resources.NotFoundException if rootView's
    // resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, with the name attached, makes a layout that lacks a required view fail at
    // bind time rather than at the first use of a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
