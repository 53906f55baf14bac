/*
 * Touch handling is split between interception and the view's own touch events. On down,
 * onInterceptTouchEvent picks the row under the finger as flingView, with its last child's width
 * as menuWidth; once a sideways move passes the slop, startSlide sets sliding and the gesture is
 * taken from the children. onTouchEvent then drags the row within [0, menuWidth] and on release
 * hands the rest to the Scroller, which computeScroll plays frame by frame.
 */
package com.melriza.tcpnim.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list whose rows slide left to show their action views. A row is a horizontal
 * ViewGroup whose last child (the menu, e.g. a delete button) lies past the row's right edge; a
 * left swipe scrolls the row by up to that child's width. One row is open at a time: touching
 * another row, scrolling the list or closeMenu() folds it back.
 */
public class SlideRecyclerView extends RecyclerView {
    /**
     * Fling speed in px per second beyond which the release direction, not the position, decides
     * between open and closed.
     */
    private static final int SNAP_VELOCITY = 600;
    private final int touchSlop;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private ViewGroup flingView;
    private int menuWidth;
    private float firstX;
    private float firstY;
    private float lastX;
    private boolean sliding;
    /**
     * True while the rest of a gesture whose down only closed another row is being consumed, until
     * up or cancel.
     */
    private boolean swallowing;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with a fresh tracker so earlier movement doesn't skew its
            // velocity.
            releaseVelocity();
        }
        trackVelocity(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                firstX = lastX = x;
                firstY = y;
                View row = findChildViewUnder(x, y);
                if (flingView != null && flingView != row && flingView.getScrollX() != 0) {
                    // A touch elsewhere only closes the open row.
                    closeMenu();
                    // Returning true sends the rest of this gesture to onTouchEvent, where this
                    // flag consumes it.
                    swallowing = true;
                    return true;
                }
                // Only rows with at least two children can slide; the menu's width is read now,
                // from the last layout pass.
                if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
                    flingView = (ViewGroup) row;
                    menuWidth = flingView.getChildAt(flingView.getChildCount() - 1).getWidth();
                } else {
                    flingView = null;
                    menuWidth = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSlide(e)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                releaseVelocity();
                break;
        }
        // The list's own vertical-scroll detection still sees every event not taken above.
        boolean intercept = super.onInterceptTouchEvent(e);
        if (intercept) {
            // The list starts scrolling: an open row must not be recycled while open.
            closeMenu();
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        // Rows whose views take no touches leave the whole gesture to this method.
        if (!sliding && !(action == MotionEvent.ACTION_MOVE && startSlide(e))) {
            return super.onTouchEvent(e);
        }
        trackVelocity(e);
        float x = e.getX();
        if (action == MotionEvent.ACTION_MOVE) {
            // Moving the finger left lowers x, so lastX - x is positive and opens the row; e.g.
            // scrollX 30, lastX 200, x 180 gives 50, clamped to menuWidth.
            int scrollX = (int) (flingView.getScrollX() + lastX - x);
            flingView.scrollTo(Math.max(0, Math.min(menuWidth, scrollX)), 0);
            lastX = x;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getXVelocity();
            int scrollX = flingView.getScrollX();
            // With menuWidth 200: a left fling at -800 opens, a right fling at +800 closes, and a
            // slower release opens only if scrollX is at least 100.
            boolean open = velocity < -SNAP_VELOCITY
                    || (velocity <= SNAP_VELOCITY && scrollX >= menuWidth / 2);
            int target = open ? menuWidth : 0;
            // The duration in ms equals the remaining distance in px, e.g. 80 px takes 80 ms.
            scroller.startScroll(scrollX, 0, target - scrollX, 0, Math.abs(target - scrollX));
            invalidate();
            sliding = false;
            releaseVelocity();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Called on each redraw; invalidate keeps frames coming until the Scroller reports it has
        // finished.
        if (scroller.computeScrollOffset() && flingView != null) {
            flingView.scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        // Recycled rows come back closed, and a detached row stops being the one that closeMenu
        // and computeScroll act on.
        child.scrollTo(0, 0);
        if (child == flingView) {
            flingView = null;
        }
    }

    /** Folds the open row back at once. */
    public void closeMenu() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (flingView != null && flingView.getScrollX() != 0) {
            flingView.scrollTo(0, 0);
        }
    }

    private boolean startSlide(MotionEvent e) {
        float dx = e.getX() - firstX;
        float dy = e.getY() - firstY;
        // A slide starts only on a slidable row, after more than the touch slop, and with more
        // sideways than vertical movement; once set, sliding stays true until release.
        if (flingView != null && menuWidth > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            sliding = true;
            lastX = e.getX();
        }
        return sliding;
    }

    private void trackVelocity(MotionEvent e) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);
    }

    private void releaseVelocity() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
