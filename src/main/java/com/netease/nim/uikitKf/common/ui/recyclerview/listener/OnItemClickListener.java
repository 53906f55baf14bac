/*
 * Watches the list's touch stream through a GestureDetector, without consuming it, and turns
 * single taps and long presses into callbacks with data positions. A tap is reported as a child
 * click when some visible inner view lies under the finger, and otherwise as a click on the row
 * itself. Header rows and touches outside any row are ignored, and nothing is reported unless the
 * adapter implements IRecyclerView.
 */
package com.netease.nim.uikitKf.common.ui.recyclerview.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikitKf.common.ui.recyclerview.adapter.IRecyclerView;

/**
 * 列表项的点击、长按和项内子视图的点击（position 为数据位置）。
 * 点中的最里层视图不是列表项本身时报子视图点击，否则报列表项点击。
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;

    public abstract void onItemClick(IRecyclerView adapter, View view, int position);

    public abstract void onItemLongClick(IRecyclerView adapter, View view, int position);

    public abstract void onItemChildClick(IRecyclerView adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null) {
            // Built lazily on the first intercepted event, using the context of that first
            // RecyclerView.
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    View item = rv.findChildViewUnder(ev.getX(), ev.getY());
                    int position = dataPosition(rv, item);
                    if (position >= 0) {
                        // Raw screen coordinates are used because deepestChild compares them
                        // against global visible rectangles, whereas findChildViewUnder above
                        // takes coordinates local to the RecyclerView.
                        View child = deepestChild(item, (int) ev.getRawX(), (int) ev.getRawY());
                        if (child != item) {
                            onItemChildClick((IRecyclerView) rv.getAdapter(), child, position);
                        } else {
                            onItemClick((IRecyclerView) rv.getAdapter(), item, position);
                        }
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    View item = rv.findChildViewUnder(ev.getX(), ev.getY());
                    int position = dataPosition(rv, item);
                    if (position >= 0) {
                        onItemLongClick((IRecyclerView) rv.getAdapter(), item, position);
                    }
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // Always false, so scrolling and the rows' own touch handling continue normally.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private static int dataPosition(RecyclerView rv, View item) {
        if (item == null || !(rv.getAdapter() instanceof IRecyclerView)) {
            return -1;
        }
        int position = rv.getChildAdapterPosition(item);
        // Subtracts the header count; for example, with one header, adapter position 0 gives -1
        // and is ignored, while position 4 gives data position 3.
        return position == RecyclerView.NO_POSITION ? -1 : position - ((IRecyclerView) rv.getAdapter()).getHeaderLayoutCount();
    }

    private static View deepestChild(View view, int rawX, int rawY) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks the children from last to first because later children are drawn on top.
            // Invisible children are skipped, and when no child contains the point the view itself
            // is returned.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                Rect rect = new Rect();
                if (child.getVisibility() == View.VISIBLE && child.getGlobalVisibleRect(rect) && rect.contains(rawX, rawY)) {
                    return deepestChild(child, rawX, rawY);
                }
            }
        }
        return view;
    }
}
