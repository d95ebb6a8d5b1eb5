/*
 * Binds the app update dialog layout to seven typed view fields plus its root. inflate creates the
 * view tree and passes it to bind, which looks up each required child by id in a fixed order. The
 * binding is built only when every child is found. The first absent id ends the search and is
 * reported by resource name in a NullPointerException, so a layout change that drops a view shows
 * up at once.
 */
package com.zenmerel.chinese.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenmerel.chinese.R;

public final class DialogAppUpdateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The public fields are final and set once by the private constructor, so a binding always
   * refers to the same views.
   */
  @NonNull
  public final TextView appUpdateBtn;

  @NonNull
  public final ImageView appUpdateCloseBtn;

  @NonNull
  public final TextView appUpdateDescTv;

  /**
   * Holds the root view itself, not a separate child.
   */
  @NonNull
  public final FrameLayout appUpdateDialogLayout;

  @NonNull
  public final RelativeLayout appUpdateLayout;

  @NonNull
  public final TextView installNewAppSubTitle;

  @NonNull
  public final TextView installNewAppTitle;

  private DialogAppUpdateBinding(@NonNull FrameLayout rootView, @NonNull TextView appUpdateBtn,
      @NonNull ImageView appUpdateCloseBtn, @NonNull TextView appUpdateDescTv,
      @NonNull FrameLayout appUpdateDialogLayout, @NonNull RelativeLayout appUpdateLayout,
      @NonNull TextView installNewAppSubTitle, @NonNull TextView installNewAppTitle) {
    this.rootView = rootView;
    this.appUpdateBtn = appUpdateBtn;
    this.appUpdateCloseBtn = appUpdateCloseBtn;
    this.appUpdateDescTv = appUpdateDescTv;
    this.appUpdateDialogLayout = appUpdateDialogLayout;
    this.appUpdateLayout = appUpdateLayout;
    this.installNewAppSubTitle = installNewAppSubTitle;
    this.installNewAppTitle = installNewAppTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; with attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.dialog_app_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppUpdateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in the order listed. If, say, the close button and the title were both missing,
    // only app_update_close_btn would be named.
    missingId: {
      id = R.id.app_update_btn;
      TextView appUpdateBtn = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateBtn == null) {
        break missingId;
      }

      id = R.id.app_update_close_btn;
      ImageView appUpdateCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateCloseBtn == null) {
        break missingId;
      }

      id = R.id.app_update_desc_tv;
      TextView appUpdateDescTv = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateDescTv == null) {
        break missingId;
      }

      // Taken straight from the root with no lookup, because the root is this layout. A root that
      // is not a FrameLayout makes the cast throw.
      FrameLayout appUpdateDialogLayout = (FrameLayout) rootView;

      id = R.id.app_update_layout;
      RelativeLayout appUpdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (appUpdateLayout == null) {
        break missingId;
      }

      id = R.id.install_new_app_sub_title;
      TextView installNewAppSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (installNewAppSubTitle == null) {
        break missingId;
      }

      id = R.id.install_new_app_title;
      TextView installNewAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (installNewAppTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups have succeeded.
      return new DialogAppUpdateBinding((FrameLayout) rootView, appUpdateBtn, appUpdateCloseBtn,
          appUpdateDescTv, appUpdateDialogLayout, appUpdateLayout, installNewAppSubTitle,
          installNewAppTitle);
    }
    // getResourceName turns the stored id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
