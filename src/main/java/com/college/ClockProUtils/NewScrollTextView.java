/*
 * Scrolls one line of text across the view by driving the TextView's own Scroller with a linear
 * interpolator. startScroll posts the first pass to the view's message queue. Each pass starts the
 * scroller one view width to the left of the text's origin. computeScroll runs as the view redraws
 * and starts the next pass once the scroller has finished. mScrolling stays false until a pass has
 * begun, so a finished scroller does not restart before startScroll's delay has run.
 */
package com.college.ClockProUtils;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * The ticker: a one-line TextView whose text scrolls sideways from the right edge until it has
 * left on the left, then starts over.
 */
public class NewScrollTextView extends TextView {

    // Milliseconds to scroll the text by 100 pixels
    private static final int SCROLL_SPEED = 1500;

    private Scroller mScroller;
    private boolean mScrolling = false;

    private final Runnable mStartRunnable = new Runnable() {
        public void run() {
            scrollFromRightEdge();
        }
    };

    public NewScrollTextView(Context context) {
        this(context, null);
    }

    public NewScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public NewScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A single line with no ellipsis lays the whole text out as one row, which the scroll can
        // carry past both edges.
        setSingleLine();
        setEllipsize(null);
        mScroller = new Scroller(context, new LinearInterpolator());
        setScroller(mScroller);
    }

    /**
     * Starts the text scrolling in from the right edge after the given delay.
     * 
     * @param delay milliseconds to wait before scrolling
     */
    public void startScroll(long delay) {
        // Clearing the flag and any pending start stops computeScroll from restarting a pass, and
        // keeps repeated calls from queuing more than one start.
        mScrolling = false;
        removeCallbacks(mStartRunnable);
        postDelayed(mStartRunnable, delay);
    }

    private void scrollFromRightEdge() {
        final int textWidth = (int) Layout.getDesiredWidth(getText(), getPaint());
        final int distance = textWidth + getWidth();
        // The scroll x runs from -width, where the text sits just off the right edge, to
        // textWidth, where its last pixel has left on the left. With a 300 px view and 500 px of
        // text, distance is 800 and the duration is 800 * 1500 / 100 = 12000 ms. Math.max keeps
        // the duration at least 1 ms when both the text and the view measure 0.
        mScroller.startScroll(-getWidth(), 0, distance, 0, Math.max(1, distance * SCROLL_SPEED / 100));
        mScrolling = true;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // TextView's computeScroll advances the scroller and applies the new position, so the
        // check below sees whether this pass has just ended.
        super.computeScroll();
        // Once the text has left on the left, it comes in again from the right
        if (mScrolling && mScroller.isFinished() && getWidth() > 0) {
            scrollFromRightEdge();
        }
    }
}
