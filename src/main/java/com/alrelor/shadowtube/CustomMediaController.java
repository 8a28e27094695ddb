/*
 * Extends the platform MediaController with two image buttons, full screen and stretch, laid over
 * the controller once it is anchored. Both buttons are created in every constructor, so callers
 * can fetch them through the getters at any time and attach click listeners. Their tags "full" and
 * "str" let a caller tell the two apart.
 */
package com.alrelor.shadowtube;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

public class CustomMediaController extends MediaController {
    ImageView mFullScreenButton;
    ImageView mStrechScreenButton;

    public CustomMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFullScreenButton = new ImageView(getContext());
        mStrechScreenButton = new ImageView(getContext());
    }

    public CustomMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
        mFullScreenButton = new ImageView(getContext());
        mStrechScreenButton = new ImageView(getContext());
    }

    public CustomMediaController(Context context) {
        super(context);
        mFullScreenButton = new ImageView(getContext());
        mStrechScreenButton = new ImageView(getContext());
    }

    @Override
    public void setAnchorView(View view) {
        // The superclass rebuilds the controller's own children here, so the extra buttons are
        // added only after it returns.
        super.setAnchorView(view);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;

        // Converts 120 dp to pixels with rounding: at density 2.0 this gives (int)(240 + 0.5) =
        // 240 px.
        int px = (int) (120 * getContext().getResources().getDisplayMetrics().density + 0.5f);

        mFullScreenButton.setImageResource(R.drawable.ic_fullscreen_black_24dp);
        mFullScreenButton.setTag("full");
        mFullScreenButton.setAdjustViewBounds(true);
        // Centred horizontally, then pushed right by the left margin; the top margin is px/6.66,
        // so 240 px gives (int)36.04 = 36.
        params.setMargins(px, (int) (px / 6.66), 0, 0);
        addView(mFullScreenButton, params);

        mStrechScreenButton.setImageResource(R.drawable.ic_aspect_ratio_strech);
        mStrechScreenButton.setTag("str");
        mStrechScreenButton.setAdjustViewBounds(true);
        // Fresh params are needed because the first object now belongs to the full-screen button.
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Mirrors the full-screen button: a right margin shifts this one left of centre by the
        // same amount.
        params.setMargins(0, (int) (px / 6.66), px, 0);
        addView(mStrechScreenButton, params);
    }

    public View getFullScreenButton() {
        return mFullScreenButton;
    }

    public View getStrechScreenButton() {
        return mStrechScreenButton;
    }
}
