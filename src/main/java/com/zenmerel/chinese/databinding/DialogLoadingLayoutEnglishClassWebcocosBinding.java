/*
 * Wraps the dialog_loading_layout_english_class_webcocos layout in typed references to its
 * RelativeLayout root and six child views, among them two TextViews, a LottieAnimationView and a
 * LinearLayout. Both inflate overloads build the view tree and hand it to bind, which can also be
 * called directly on a tree inflated elsewhere. bind resolves each child by id in a fixed order
 * and calls the private constructor only after all six are found. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.zenmerel.chinese.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.zenmerel.chinese.R;

public final class DialogLoadingLayoutEnglishClassWebcocosBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View centerFlag;

  @NonNull
  public final TextView coursewareTv;

  @NonNull
  public final TextView downloadProgressTv;

  @NonNull
  public final View layoutBg;

  @NonNull
  public final LottieAnimationView lottieMonkeyRunView;

  @NonNull
  public final LinearLayout reloadImg;

  private DialogLoadingLayoutEnglishClassWebcocosBinding(@NonNull RelativeLayout rootView,
      @NonNull View centerFlag, @NonNull TextView coursewareTv,
      @NonNull TextView downloadProgressTv, @NonNull View layoutBg,
      @NonNull LottieAnimationView lottieMonkeyRunView, @NonNull LinearLayout reloadImg) {
    this.rootView = rootView;
    this.centerFlag = centerFlag;
    this.coursewareTv = coursewareTv;
    this.downloadProgressTv = downloadProgressTv;
    this.layoutBg = layoutBg;
    this.lottieMonkeyRunView = lottieMonkeyRunView;
    this.reloadImg = reloadImg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingLayoutEnglishClassWebcocosBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the root detached, with no parent to derive its layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingLayoutEnglishClassWebcocosBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets it shape the layout params without attaching the root. The
    // addView below does the attaching, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_loading_layout_english_class_webcocos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingLayoutEnglishClassWebcocosBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports which one is missing.
    int id;
    // The first null lookup breaks out, so if both center_flag and reload_img are absent, only
    // center_flag is reported. A view found with the right id but the wrong class fails with
    // ClassCastException on assignment instead of reaching the null check.
    missingId: {
      id = R.id.center_flag;
      View centerFlag = ViewBindings.findChildViewById(rootView, id);
      if (centerFlag == null) {
        break missingId;
      }

      id = R.id.courseware_tv;
      TextView coursewareTv = ViewBindings.findChildViewById(rootView, id);
      if (coursewareTv == null) {
        break missingId;
      }

      id = R.id.download_progress_tv;
      TextView downloadProgressTv = ViewBindings.findChildViewById(rootView, id);
      if (downloadProgressTv == null) {
        break missingId;
      }

      id = R.id.layout_bg;
      View layoutBg = ViewBindings.findChildViewById(rootView, id);
      if (layoutBg == null) {
        break missingId;
      }

      id = R.id.lottie_monkey_run_view;
      LottieAnimationView lottieMonkeyRunView = ViewBindings.findChildViewById(rootView, id);
      if (lottieMonkeyRunView == null) {
        break missingId;
      }

      id = R.id.reload_img;
      LinearLayout reloadImg = ViewBindings.findChildViewById(rootView, id);
      if (reloadImg == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top view is a RelativeLayout; if it is not,
      // ClassCastException is thrown here.
      return new DialogLoadingLayoutEnglishClassWebcocosBinding((RelativeLayout) rootView,
          centerFlag, coursewareTv, downloadProgressTv, layoutBg, lottieMonkeyRunView, reloadImg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
