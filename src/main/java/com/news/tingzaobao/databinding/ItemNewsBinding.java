/*
 * Binds the item_news layout, whose root is a CardView, to ten views found by id: four texts, two
 * icons, a button, a separator and two containers. inflate builds the tree from R.layout.item_news
 * and hands it to bind. bind looks the views up in a fixed order and throws a NullPointerException
 * naming the first missing one, so only a fully bound instance is ever returned.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ItemNewsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView dateIcon;

  /**
   * A plain View, so any view class with id line_separator satisfies the lookup.
   */
  @NonNull
  public final View lineSeparator;

  @NonNull
  public final Button listenButton;

  @NonNull
  public final TextView newsDate;

  @NonNull
  public final ImageView newsSourceIcon;

  /**
   * The source has two separate text views, found under R.id.news_source_name and
   * R.id.news_source_txt, and both are required.
   */
  @NonNull
  public final TextView newsSourceName;

  @NonNull
  public final TextView newsSourceTxt;

  @NonNull
  public final TextView newsTitle;

  @NonNull
  public final LinearLayout sourceAndDateLayout;

  @NonNull
  public final ConstraintLayout titleAndButtonContainer;

  /**
   * Private, so the only way to build an instance is bind, after all ten lookups succeed.
   */
  private ItemNewsBinding(@NonNull CardView rootView, @NonNull ImageView dateIcon,
      @NonNull View lineSeparator, @NonNull Button listenButton, @NonNull TextView newsDate,
      @NonNull ImageView newsSourceIcon, @NonNull TextView newsSourceName,
      @NonNull TextView newsSourceTxt, @NonNull TextView newsTitle,
      @NonNull LinearLayout sourceAndDateLayout, @NonNull ConstraintLayout titleAndButtonContainer) {
    this.rootView = rootView;
    this.dateIcon = dateIcon;
    this.lineSeparator = lineSeparator;
    this.listenButton = listenButton;
    this.newsDate = newsDate;
    this.newsSourceIcon = newsSourceIcon;
    this.newsSourceName = newsSourceName;
    this.newsSourceTxt = newsSourceTxt;
    this.newsTitle = newsTitle;
    this.sourceAndDateLayout = sourceAndDateLayout;
    this.titleAndButtonContainer = titleAndButtonContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters here. When attachToParent is true, the
    // manual addView below requires a non-null parent.
    View root = inflater.inflate(R.layout.item_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach. A missing view therefore throws while the card is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static ItemNewsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      // R.id.date_icon and R.id.news_title also appear in other bindings. Each bind searches only
      // beneath its own root, so one inflated item never picks up another item's views, even
      // inside a shared list.
      id = R.id.date_icon;
      ImageView dateIcon = ViewBindings.findChildViewById(rootView, id);
      if (dateIcon == null) {
        break missingId;
      }

      id = R.id.line_separator;
      View lineSeparator = ViewBindings.findChildViewById(rootView, id);
      if (lineSeparator == null) {
        break missingId;
      }

      id = R.id.listen_button;
      // A view with this id that is not a Button fails here with ClassCastException rather than
      // reaching the missing-view path.
      Button listenButton = ViewBindings.findChildViewById(rootView, id);
      if (listenButton == null) {
        break missingId;
      }

      id = R.id.news_date;
      TextView newsDate = ViewBindings.findChildViewById(rootView, id);
      if (newsDate == null) {
        break missingId;
      }

      id = R.id.news_source_icon;
      ImageView newsSourceIcon = ViewBindings.findChildViewById(rootView, id);
      if (newsSourceIcon == null) {
        break missingId;
      }

      id = R.id.news_source_name;
      TextView newsSourceName = ViewBindings.findChildViewById(rootView, id);
      if (newsSourceName == null) {
        break missingId;
      }

      id = R.id.news_source_txt;
      TextView newsSourceTxt = ViewBindings.findChildViewById(rootView, id);
      if (newsSourceTxt == null) {
        break missingId;
      }

      id = R.id.news_title;
      TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsTitle == null) {
        break missingId;
      }

      id = R.id.source_and_date_layout;
      LinearLayout sourceAndDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (sourceAndDateLayout == null) {
        break missingId;
      }

      id = R.id.title_and_button_container;
      ConstraintLayout titleAndButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleAndButtonContainer == null) {
        break missingId;
      }

      // The CardView cast happens only after every lookup passes. A root of another type throws
      // ClassCastException instead of the missing-view message.
      return new ItemNewsBinding((CardView) rootView, dateIcon, lineSeparator, listenButton,
          newsDate, newsSourceIcon, newsSourceName, newsSourceTxt, newsTitle, sourceAndDateLayout,
          titleAndButtonContainer);
    }
    // id still holds the failed lookup's id, for example R.id.news_date when the first three were
    // found, and getResourceName turns it into a full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
