/*
 * Gives typed access to the dialog_openmini_download layout: its RelativeLayout root, an ImageView
 * and a LinearLayout. The inflate overloads create the view tree and pass it to bind. bind
 * resolves the two children by id and throws a NullPointerException naming the first id not found.
 */
package com.zenmerel.chinese.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenmerel.chinese.R;

public final class DialogOpenminiDownloadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView dialogBack;

  @NonNull
  public final RelativeLayout downloadDialoagBg;

  @NonNull
  public final LinearLayout viewLoadingLayout;

  private DialogOpenminiDownloadBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView dialogBack, @NonNull RelativeLayout downloadDialoagBg,
      @NonNull LinearLayout viewLoadingLayout) {
    this.rootView = rootView;
    this.dialogBack = dialogBack;
    this.downloadDialoagBg = downloadDialoagBg;
    this.viewLoadingLayout = viewLoadingLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOpenminiDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOpenminiDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens through addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_openmini_download, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOpenminiDownloadBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports which one is missing.
    int id;
    missingId: {
      id = R.id.dialog_back;
      ImageView dialogBack = ViewBindings.findChildViewById(rootView, id);
      if (dialogBack == null) {
        break missingId;
      }

      // downloadDialoagBg is the root view itself, so it needs no lookup and cannot be missing. It
      // and rootView refer to the same object, and the cast throws ClassCastException if the root
      // is not a RelativeLayout.
      RelativeLayout downloadDialoagBg = (RelativeLayout) rootView;

      id = R.id.view_loading_layout;
      LinearLayout viewLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewLoadingLayout == null) {
        break missingId;
      }

      return new DialogOpenminiDownloadBinding((RelativeLayout) rootView, dialogBack,
          downloadDialoagBg, viewLoadingLayout);
    }
    // Reached only through a break, with id still holding either dialog_back or
    // view_loading_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
