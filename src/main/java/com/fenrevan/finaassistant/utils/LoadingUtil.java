/*
 * Switches between a loading container and a content view, with optional fade animations.
 * setListShown remembers the last state and acts only when it changes, so repeated calls with the
 * same value do nothing. setFontViewGone always does a fade swap between any two views it is
 * given.
 */
package com.fenrevan.finaassistant.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

public class LoadingUtil {

    /**
     * Used to load the fade animations in setListShown; setFontViewGone takes its own context
     * instead.
     */
    private Context context;

    public LoadingUtil(Context context) {
        this.context = context;
    }

    /**
     * Starts false, so a first call with shown=false changes nothing and leaves the views as laid
     * out.
     */
    private boolean mListShown = false;

    /**
     * shown=true hides linearLayoutContainer and shows view; shown=false does the reverse. Without
     * animation, any running animation on both views is cleared before visibility changes.
     */
    public void setListShown(boolean shown, boolean animate, View linearLayoutContainer, View view) {
        // Only the container is checked here; view is used directly and must also be non-null.
        if (linearLayoutContainer == null) {
            throw new IllegalStateException(
                    "Can't be used with a custom content view");
        }
        if (mListShown != shown) {
            mListShown = shown;
            if (shown) {
                if (animate) {
                    linearLayoutContainer.startAnimation(AnimationUtils
                            .loadAnimation(context,
                                    android.R.anim.fade_out));
                    view.startAnimation(AnimationUtils.loadAnimation(context,
                            android.R.anim.fade_in));
                } else {
                    linearLayoutContainer.clearAnimation();
                    view.clearAnimation();
                }
                linearLayoutContainer.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    linearLayoutContainer.startAnimation(AnimationUtils
                            .loadAnimation(context, android.R.anim.fade_in));
                    view.startAnimation(AnimationUtils.loadAnimation(context,
                            android.R.anim.fade_out));
                } else {
                    linearLayoutContainer.clearAnimation();
                    view.clearAnimation();
                }
                linearLayoutContainer.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades view out and view2 in, then sets both visibilities at once, so the new state applies
     * immediately while the animations play over it.
     */
    public void setFontViewGone(Context context, View view, View view2) {
        view.startAnimation(AnimationUtils
                .loadAnimation(context,
                        android.R.anim.fade_out));
        view2.startAnimation(AnimationUtils.loadAnimation(context,
                android.R.anim.fade_in));
        view.setVisibility(View.GONE);
        view2.setVisibility(View.VISIBLE);
    }
}
