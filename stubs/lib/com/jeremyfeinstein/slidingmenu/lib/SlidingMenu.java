/*
 * Stand-in for the SlidingMenu library, which no registry here serves: only the members that
 * MainActivity calls. attachToActivity moves the activity's content into the content pane,
 * setMenu inflates the menu behind it, and toggle shows or hides the menu with the content slid
 * aside by the menu's width (the whole width less the behind offset). No dragging, so the touch
 * mode and the fade, which only apply while dragging, are kept but have nothing to act on.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final View shadow;
    private int behindOffset;
    private boolean showing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        shadow = new View(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        behind.setVisibility(GONE);
        shadow.setVisibility(GONE);
    }

    /** Only LEFT: the menu lies on the left. */
    public void setMode(int mode) {
    }

    public void setShadowDrawable(int resId) {
        shadow.setBackgroundResource(resId);
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeEnabled(boolean enabled) {
    }

    public void setOffsetFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this);
    }

    public void setMenu(int layoutId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
    }

    public void toggle() {
        showing = !showing;
        int menuWidth = Math.max(getWidth() - behindOffset, 0);
        behind.getLayoutParams().width = menuWidth;
        behind.setVisibility(showing ? VISIBLE : GONE);
        shadow.setVisibility(showing ? VISIBLE : GONE);
        above.setTranslationX(showing ? menuWidth : 0);
        shadow.setTranslationX(showing ? menuWidth - shadow.getLayoutParams().width : 0);
        requestLayout();
    }
}
