/*
 * Slide-in animations as enum constants. Each constant holds the start offset of a
 * TranslateAnimation, and animateView runs it on a view, moving it from that offset to its own
 * place over DURATION milliseconds.
 */
package com.SmartUtils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide-in animations: each constant slides a view in from its side of the screen.
 */
public enum AnimUtils {
    /**
     * Offsets are fractions of the parent's size: -1 on Y starts one full parent height above, and
     * -1 on X one parent width to the left.
     */
    InFromTop(0.0f, -1.0f),
    InFromLeft(-1.0f, 0.0f),
    InFromRight(1.0f, 0.0f);

    private static final long DURATION = 300L;
    private final float mFromX;
    private final float mFromY;

    private AnimUtils(float fromX, float fromY) {
        mFromX = fromX;
        mFromY = fromY;
    }

    public void animateView(View view) {
        // Both end values are 0, so the view ends where the layout put it.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, mFromX, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, mFromY, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
