/*
 * Adds per-page behaviour to every BaseActivity the injector wraps. onCreate sets orientation and
 * the open animation, onResume adds a fallback back button and title-bar spacing, and a close
 * animation follows back presses and finishes. Intent extras drive the animations and orientation,
 * so whoever starts an activity chooses them. The open-animation extra is read again on resume and
 * on close so that all three steps stay matched. Two one-shot flags make the onResume layout work
 * run only on the first resume of each host.
 */
package com.zenmerel.chinese.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renvalio.commonlib.activity.EnviConfigActivity;
import cn.renvalio.commonlib.common.ActivityInterceptor;
import cn.renvalio.commonlib.common.BaseActivity;
import cn.renvalio.commonlib.utils.BarUtil;
import cn.renvalio.commonlib.utils.ScreenUtils;

import com.zenmerel.chinese.R;

public class HHActivityInterceptor extends ActivityInterceptor {

    /**
     * Used whenever the intent carries no "extra_open_anim_in". It also decides the fallback
     * back-button style and the matching close animation.
     */
    private int defaultOpenAnimationIn = R.anim.activity_slide_in_right;
    /**
     * Both flags start true and are cleared on the first resume, so later resumes skip the view
     * changes.
     */
    private boolean showBackButtonInTitleBar = true;
    private boolean resizeTitleSearchContainer = true;
    /**
     * Holds whichever back control was shown, so the click handler can read its window token.
     */
    private View backBtn;

    public HHActivityInterceptor(BaseActivity host) {
        super(host);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sensor-following landscape is the default. The environment settings page is forced to
        // portrait, and an intent extra may override either choice below.
        mHostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (mHostActivity instanceof EnviConfigActivity) {
            mHostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        int openAnimIn = mHostActivity.getIntent().getIntExtra("extra_open_anim_in", defaultOpenAnimationIn);
        int activityOrientation = mHostActivity.getIntent().getIntExtra("extra_activity_orientation", -1);

        // An "extra_open_anim_in" of -1 skips the transition override entirely; otherwise the out
        // animation defaults to none.
        if (openAnimIn != -1) {
            int openAnimOut = mHostActivity.getIntent().getIntExtra("extra_open_anim_out", R.anim.activity_no_anim);
            mHostActivity.overridePendingTransition(openAnimIn, openAnimOut);
        }
        // Extras 2 and 3 both pass 2 to ScreenUtils, and 1 forces portrait. A value of -1 or
        // anything else keeps the orientation set above.
        if (2 == activityOrientation) {
            ScreenUtils.setOrientation(mHostActivity, 2);
        } else if (3 == activityOrientation) {
            ScreenUtils.setOrientation(mHostActivity, 2);
        } else if (1 == activityOrientation) {
            mHostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BarUtil.setImmersiveModelBar(mHostActivity);

        // 为页面中没有返回按钮的内容添加一个返回按钮
        if (showBackButtonInTitleBar) {
            showBackButtonInTitleBar = false;
            int openAnimIn = mHostActivity.getIntent().getIntExtra("extra_open_anim_in", defaultOpenAnimationIn);
            // Pages opened with push-up-in get a text button reading "取消" (cancel), and all others
            // get an arrow icon. A control is shown only when the layout contains it and it is
            // GONE, so pages whose back control is already visible are left alone.
            if (openAnimIn == R.anim.activity_push_up_in) {
                TextView backText = mHostActivity.findViewById(R.id.left_text_btn);
                if (backText != null && backText.getVisibility() == View.GONE) {
                    backText.setVisibility(View.VISIBLE);
                    backText.setText("取消");
                    backBtn = backText;
                }
            } else {
                ImageView backImage = mHostActivity.findViewById(R.id.left_image_btn);
                if (backImage != null && backImage.getVisibility() == View.GONE) {
                    backImage.setVisibility(View.VISIBLE);
                    backImage.setImageResource(R.drawable.title_back_icon);
                    backBtn = backImage;
                }
            }

            if (backBtn != null) {
                backBtn.setOnClickListener(v -> {
                    // Navigates back first, then closes the soft keyboard using the button's
                    // window token.
                    mHostActivity.onBackPressed();
                    InputMethodManager imm = (InputMethodManager) mHostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(backBtn.getApplicationWindowToken(), 0);
                });
            }
        }

        if (resizeTitleSearchContainer) {
            resizeTitleSearchContainer = false;
            View centerInput = mHostActivity.findViewById(R.id.center_input_container);
            View rightBtn = mHostActivity.findViewById(R.id.right_text_btn);
            // Adjusts spacing only when both the center input and the right button exist and are
            // visible.
            if (centerInput != null && centerInput.getVisibility() == View.VISIBLE && rightBtn != null && rightBtn.getVisibility() == View.VISIBLE) {
                int margin = mHostActivity.getResources().getDimensionPixelSize(R.dimen.g_widget_margin);
                // 按右侧按钮宽度为中间输入框两侧留出相同边距
                rightBtn.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) centerInput.getLayoutParams();
                // Each side gets the right button's width plus two margins, which keeps the input
                // centered. For example, a 16px margin and a 90px button give 122px on both sides.
                layoutParams.leftMargin = layoutParams.rightMargin = margin * 2 + rightBtn.getMeasuredWidth();
                centerInput.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Picks the close animation. An explicit "extra_close_anim_out" wins; otherwise it is derived
     * from the open animation: push-up gives push-down, scale-in gives scale-out, and
     * slide-in-right gives slide-out-right. Any other open animation, or -1, leaves the system
     * transition unchanged.
     */
    private void configCloseAnimation() {
        int closeAnimOut = mHostActivity.getIntent().getIntExtra("extra_close_anim_out", -1);
        if (closeAnimOut == -1) {
            int openAnimIn = mHostActivity.getIntent().getIntExtra("extra_open_anim_in", defaultOpenAnimationIn);
            if (openAnimIn != -1) {
                if (openAnimIn == R.anim.activity_push_up_in) {
                    closeAnimOut = R.anim.activity_push_down_out;
                } else if (openAnimIn == R.anim.activity_scale_in) {
                    closeAnimOut = R.anim.activity_scale_out;
                } else if (openAnimIn == R.anim.activity_slide_in_right) {
                    closeAnimOut = R.anim.activity_slide_out_right;
                }
            }
        }

        if (closeAnimOut != -1) {
            int closeAnimIn = mHostActivity.getIntent().getIntExtra("extra_close_anim_in", R.anim.activity_no_anim);
            mHostActivity.overridePendingTransition(closeAnimIn, closeAnimOut);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition affects the transition that follows, so it is set only after
        // the base class has handled the back press.
        configCloseAnimation();
    }

    @Override
    public void postFinish() {
        super.postFinish();
        configCloseAnimation();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return super.onActivityResult(requestCode, resultCode, data);
    }
}
