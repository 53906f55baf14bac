// Stand-in for the pull-to-refresh library's TwinklingRefreshLayout: a vertical container with a header above its list, shown while pulling and refreshing.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * This is a LinearLayout here; the library's layout is a RelativeLayout.
 */
public class TwinklingRefreshLayout extends LinearLayout {
    private final float headHeight;
    private final float maxHeadHeight;
    private final int touchSlop;
    private IHeaderView header;
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private float downY;
    /** +1 while pulling down from the top, -1 while pulling up at the bottom, 0 otherwise. */
    private int pull;
    private float pulled;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = 60 * density;
        maxHeadHeight = 120 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView headerView) {
        if (header != null) {
            removeView(header.getView());
        }
        header = headerView;
        addView(headerView.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        showHeader(0);
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    /** Shows the header at its full height and calls onRefresh, as a pull past the header does. */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (header != null) {
            showHeader(headHeight);
            header.startAnim(maxHeadHeight, headHeight);
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        refreshing = false;
        if (header != null) {
            // Hides the header at once, with no closing animation and no onFinish call on it,
            // unlike the library.
            header.reset();
            showHeader(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pull = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing) {
            View content = content();
            float dy = ev.getY() - downY;
            if (dy > touchSlop && header != null && content != null && !content.canScrollVertically(-1)) {
                pull = 1;
            } else if (dy < -touchSlop && enableLoadmore && content != null && !content.canScrollVertically(1)) {
                pull = -1;
            }
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pull == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pulled = Math.min(Math.abs(ev.getY() - downY) / 2, maxHeadHeight);
                if (pull > 0) {
                    showHeader(pulled);
                    header.onPullingDown(pulled / headHeight, maxHeadHeight, headHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean far = pulled >= headHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (pull > 0 && far) {
                    startRefresh();
                } else if (pull > 0) {
                    finishRefreshing();
                } else if (far && listener != null) {
                    listener.onLoadMore(this);
                }
                pull = 0;
                pulled = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null || child != header.getView()) {
                return child;
            }
        }
        return null;
    }

    private void showHeader(float height) {
        View view = header.getView();
        view.getLayoutParams().height = (int) height;
        view.setVisibility(height > 0 ? VISIBLE : GONE);
        view.requestLayout();
    }
}
