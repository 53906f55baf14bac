/*
 * Builds the whole popup in code: a vertical LinearLayout holding a TriangleView and a ListView,
 * placed in a focusable PopupWindow. setMenuList copies the items and installs an adapter that
 * draws each row as a TextView, reading the text color and the icon flag on every bind. show
 * measures the content to place it under the anchor. A tap on a row dismisses the window before
 * the row's MenuItem is passed to the listener.
 */
package com.netease.nim.uikitKf.popmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that drops down under its anchor: a small triangle pointing at the anchor over a list of
 * rows (icon and title). A tap on a row closes the menu and reports the row's MenuItem.
 */
public class DropPopMenu {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem menuItem);
    }

    private final Context context;
    private final PopupWindow popupWindow;
    private final TriangleView triangleView;
    private final ListView listView;
    private final List<MenuItem> menuList = new ArrayList<>();
    private int itemTextColor = 0xFF333333;
    private boolean isShowIcon;
    private OnItemClickListener onItemClickListener;

    public DropPopMenu(Context context) {
        this.context = context;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        triangleView = new TriangleView(context);
        // A 16 by 8 dp triangle at the right end, 12 dp in from the edge, so it sits near the
        // right edge that show lines up with the anchor.
        LinearLayout.LayoutParams triangleParams = new LinearLayout.LayoutParams(dp(16), dp(8));
        triangleParams.gravity = Gravity.END;
        triangleParams.rightMargin = dp(12);
        content.addView(triangleView, triangleParams);
        listView = new ListView(context);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window closes even when no listener is set.
                popupWindow.dismiss();
                if (onItemClickListener != null) {
                    // position indexes menuList directly, which matches because the adapter is
                    // built over menuList itself.
                    onItemClickListener.onItemClick(parent, view, position, id, menuList.get(position));
                }
            }
        });
        content.addView(listView, new LinearLayout.LayoutParams(dp(150), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Being focusable lets the popup take key events such as back. Outside touch plus a
        // background drawable, here the transparent color 0, let a touch outside dismiss it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates toward zero; for example, dp(14) at density 1.75
        // gives 24 from 24.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    public void setTriangleIndicatorViewColor(int color) {
        triangleView.paint.setColor(color);
        // invalidate makes onDraw repaint the triangle with the new color.
        triangleView.invalidate();
    }

    public void setBackgroundResource(int resId) {
        listView.setBackgroundResource(resId);
    }

    public void setItemTextColor(int color) {
        // Read in getView, so the new color shows only on rows bound after this call; set it
        // before setMenuList or show.
        itemTextColor = color;
    }

    public void setIsShowIcon(boolean isShowIcon) {
        this.isShowIcon = isShowIcon;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies the items, so later changes to the caller's list never reach the menu. Every call
     * installs a fresh adapter.
     */
    public void setMenuList(List<MenuItem> list) {
        menuList.clear();
        menuList.addAll(list);
        // Resource 0 is never inflated, because getView builds every row itself.
        listView.setAdapter(new ArrayAdapter<MenuItem>(context, 0, menuList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row can be cast to TextView because getView only ever produces
                // TextViews.
                TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
                MenuItem item = getItem(position);
                row.setText(item.getTitle());
                row.setTextColor(itemTextColor);
                // Measured in sp, the default unit of setTextSize.
                row.setTextSize(15);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(dp(14), dp(12), dp(14), dp(12));
                row.setCompoundDrawablePadding(dp(8));
                // The row has no left drawable when isShowIcon is false or iconRes is 0.
                row.setCompoundDrawablesWithIntrinsicBounds(isShowIcon ? item.getIconRes() : 0, 0, 0, 0);
                return row;
            }
        });
    }

    /**
     * Drops the menu under the anchor, right edges lined up.
     */
    public void show(View anchor) {
        View content = popupWindow.getContentView();
        // Measured again on every show, so changes made by setMenuList are counted. At density 3
        // the 150 dp list gives a content width of 450 px. With a 120 px anchor, the x offset is
        // 120 - 450 = -330, which lines up the popup's right edge with the anchor's right edge.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - content.getMeasuredWidth(), 0);
    }

    private static class TriangleView extends View {

        /**
         * Left package-visible so that setTriangleIndicatorViewColor can set the color directly.
         */
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        TriangleView(Context context) {
            super(context);
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The path is rebuilt from the current size on each draw: apex at top center, base
            // along the bottom, so the triangle points up at the anchor.
            path.reset();
            path.moveTo(getWidth() / 2f, 0);
            path.lineTo(getWidth(), getHeight());
            path.lineTo(0, getHeight());
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
