/*
 * Gives typed access to the four id'd views of the dialog_update layout, whose root must be a
 * LinearLayout. Both inflate overloads create the layout and pass its root to bind. bind looks up
 * each required child by id, one after another, and either builds the binding or throws naming the
 * first view it could not find. The fields are final once built, and getRoot returns the inflated
 * root.
 */
package com.news.tingzaobao.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.news.tingzaobao.R;

/**
 * Typed references to the id'd views of dialog_update.
 */
public final class DialogUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button updateButton;

  @NonNull
  public final TextView updateDescription;

  @NonNull
  public final TextView versionInfo;

  @NonNull
  public final TextView warningMessage;

  private DialogUpdateBinding(@NonNull LinearLayout rootView, @NonNull Button updateButton,
      @NonNull TextView updateDescription, @NonNull TextView versionInfo,
      @NonNull TextView warningMessage) {
    this.rootView = rootView;
    this.updateButton = updateButton;
    this.updateDescription = updateDescription;
    this.versionInfo = versionInfo;
    this.warningMessage = warningMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so bind always receives the layout's own root rather than the
    // parent. Attachment, when asked for, is done afterwards by addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateBinding bind(@NonNull View rootView) {
    int id;
    // In this labelled block, each step stores its id in id before searching. A break therefore
    // leaves id naming the view that was not found, and the code after the block reports it.
    missingId: {
      id = R.id.updateButton;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      id = R.id.updateDescription;
      TextView updateDescription = ViewBindings.findChildViewById(rootView, id);
      if (updateDescription == null) {
        break missingId;
      }

      id = R.id.versionInfo;
      TextView versionInfo = ViewBindings.findChildViewById(rootView, id);
      if (versionInfo == null) {
        break missingId;
      }

      id = R.id.warningMessage;
      TextView warningMessage = ViewBindings.findChildViewById(rootView, id);
      if (warningMessage == null) {
        break missingId;
      }

      return new DialogUpdateBinding((LinearLayout) rootView, updateButton, updateDescription,
          versionInfo, warningMessage);
    }
    // Reached only through a break. For example, if updateButton is found but updateDescription is
    // not, id holds R.id.updateDescription and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
