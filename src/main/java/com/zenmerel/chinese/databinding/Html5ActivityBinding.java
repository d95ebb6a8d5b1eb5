/*
 * Binds the html5_activity layout, exposing its FrameLayout root and nine named views, including a
 * WebViewWrapper, a ProgressBar and a LottieAnimationView. inflate builds the tree and delegates
 * to bind. bind treats the root itself as baseContainer and looks up the other eight views by id,
 * throwing a NullPointerException with the resource name of the first one not found. The private
 * rootView_ is the layout root returned by getRoot, while the public rootView is the child with id
 * root_view. Likewise, webView is a LinearLayout while webview is the WebViewWrapper.
 */
package com.zenmerel.chinese.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renvalio.commonlib.html5.WebViewWrapper;

import com.airbnb.lottie.LottieAnimationView;
import com.zenmerel.chinese.R;

public final class Html5ActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView_;

  @NonNull
  public final FrameLayout baseContainer;

  @NonNull
  public final FrameLayout imInputboxContainer;

  @NonNull
  public final FrameLayout imPdfContainer;

  @NonNull
  public final LinearLayout loadFailContainer;

  @NonNull
  public final LottieAnimationView lottieLoadingAnimationView;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout webView;

  @NonNull
  public final WebViewWrapper webview;

  @NonNull
  public final ProgressBar webviewProgress;

  @NonNull
  public final LinearLayout webviewProgressView;

  private Html5ActivityBinding(@NonNull FrameLayout rootView_, @NonNull FrameLayout baseContainer,
      @NonNull FrameLayout imInputboxContainer, @NonNull FrameLayout imPdfContainer,
      @NonNull LinearLayout loadFailContainer,
      @NonNull LottieAnimationView lottieLoadingAnimationView, @NonNull LinearLayout rootView,
      @NonNull LinearLayout webView, @NonNull WebViewWrapper webview,
      @NonNull ProgressBar webviewProgress, @NonNull LinearLayout webviewProgressView) {
    this.rootView_ = rootView_;
    this.baseContainer = baseContainer;
    this.imInputboxContainer = imInputboxContainer;
    this.imPdfContainer = imPdfContainer;
    this.loadFailContainer = loadFailContainer;
    this.lottieLoadingAnimationView = lottieLoadingAnimationView;
    this.rootView = rootView;
    this.webView = webView;
    this.webview = webview;
    this.webviewProgress = webviewProgress;
    this.webviewProgressView = webviewProgressView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static Html5ActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Html5ActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Any parent only shapes the layout params here. Attachment happens through addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.html5_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Html5ActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a failed lookup reports which one is missing.
    int id;
    missingId: {
      // The root doubles as baseContainer, so there is no lookup and no failure path for it. A
      // root that is not a FrameLayout throws ClassCastException here instead of the
      // NullPointerException below.
      FrameLayout baseContainer = (FrameLayout) rootView;

      id = R.id.im_inputbox_container;
      FrameLayout imInputboxContainer = ViewBindings.findChildViewById(rootView, id);
      if (imInputboxContainer == null) {
        break missingId;
      }

      id = R.id.im_pdf_container;
      FrameLayout imPdfContainer = ViewBindings.findChildViewById(rootView, id);
      if (imPdfContainer == null) {
        break missingId;
      }

      id = R.id.load_fail_container;
      LinearLayout loadFailContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadFailContainer == null) {
        break missingId;
      }

      id = R.id.lottie_loading_animation_view;
      LottieAnimationView lottieLoadingAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieLoadingAnimationView == null) {
        break missingId;
      }

      id = R.id.root_view;
      // Named rootView1 because the parameter rootView is still needed for the remaining lookups
      // and the final cast.
      LinearLayout rootView1 = ViewBindings.findChildViewById(rootView, id);
      if (rootView1 == null) {
        break missingId;
      }

      id = R.id.web_view;
      LinearLayout webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The ids web_view and webview differ only by an underscore and resolve to different views
      // of different types.
      id = R.id.webview;
      WebViewWrapper webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.webview_progress;
      ProgressBar webviewProgress = ViewBindings.findChildViewById(rootView, id);
      if (webviewProgress == null) {
        break missingId;
      }

      id = R.id.webview_progress_view;
      LinearLayout webviewProgressView = ViewBindings.findChildViewById(rootView, id);
      if (webviewProgressView == null) {
        break missingId;
      }

      return new Html5ActivityBinding((FrameLayout) rootView, baseContainer, imInputboxContainer,
          imPdfContainer, loadFailContainer, lottieLoadingAnimationView, rootView1, webView, webview,
          webviewProgress, webviewProgressView);
    }
    // id holds whichever of the eight looked-up ids failed first. For example, if
    // load_fail_container is absent, the lottie view check and every later check never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
