/*
 * Binds the loading dialog layout under a RelativeLayout root: two text views, a background view,
 * a Lottie animation and a reload container. inflate builds the tree, and bind resolves each child
 * by id in turn, returning a binding only when all five exist. A missing child makes bind throw a
 * NullPointerException naming that id, so callers never receive a binding with null fields.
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

public final class DialogLoadingLayoutEnglishClassBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView coursewareTv;

  @NonNull
  public final TextView downloadProgressTv;

  /**
   * Typed only as View, so callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View layoutBg;

  @NonNull
  public final LottieAnimationView lottieMonkeyRunView;

  /**
   * Typed as a LinearLayout, so it can hold several children.
   */
  @NonNull
  public final LinearLayout reloadImg;

  private DialogLoadingLayoutEnglishClassBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView coursewareTv, @NonNull TextView downloadProgressTv,
      @NonNull View layoutBg, @NonNull LottieAnimationView lottieMonkeyRunView,
      @NonNull LinearLayout reloadImg) {
    this.rootView = rootView;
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
  public static DialogLoadingLayoutEnglishClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingLayoutEnglishClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; passing true for attachToParent with a null parent throws from
    // addView.
    View root = inflater.inflate(R.layout.dialog_loading_layout_english_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingLayoutEnglishClassBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step records its id before the lookup, so a break hands the error path the right id.
    // The checks stop at the first miss.
    missingId: {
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

      // Runs only after all five lookups pass; the root must be a RelativeLayout for the cast to
      // succeed.
      return new DialogLoadingLayoutEnglishClassBinding((RelativeLayout) rootView, coursewareTv,
          downloadProgressTv, layoutBg, lottieMonkeyRunView, reloadImg);
    }
    // The message ends with the missing id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
