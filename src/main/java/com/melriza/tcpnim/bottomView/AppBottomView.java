/*
 * Horizontal bottom bar built in code. init creates one vertical child per attribute, an icon over
 * a title. changeState restyles every child, and a tap runs changeState first and then the
 * listener. Child i always matches attributes entry i, because changeState looks up children by
 * that index.
 */
package com.melriza.tcpnim.bottomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melriza.tcpnim.R;

import java.util.LinkedList;

/**
 * 底部导航栏：每项一个图标和标题，选中项显示选中图标和蓝色文字
 */
public class AppBottomView extends LinearLayout {

    private LinkedList<AppBotViewAttribute> attributes;
    private AppBottomViewOnClickListener listener;

    public AppBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Returns this so changeState can be chained; the icons stay empty until changeState is
     * called.
     */
    public AppBottomView init(LinkedList<AppBotViewAttribute> attributes) {
        this.attributes = attributes;
        // Clears old children, so calling init again replaces the items instead of adding to them.
        removeAllViews();
        // Converts dp to pixels: at density 3.0 the 24 dp icon is 72 px and the 5 dp padding is 15
        // px.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < attributes.size(); i++) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, (int) (5 * density), 0, (int) (5 * density));
            ImageView icon = new ImageView(getContext());
            item.addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));
            TextView title = new TextView(getContext());
            title.setText(attributes.get(i).getTitle());
            title.setTextSize(12);
            item.addView(title);
            // The lambda needs a final copy of the loop index.
            final int position = i;
            item.setOnClickListener(v -> {
                changeState(position);
                if (listener != null) listener.appBottomViewClick(position);
            });
            // Zero width with weight 1 gives every item an equal share of the bar.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return this;
    }

    /**
     * Must follow init, since it reads attributes and the children init made; an out-of-range
     * position leaves every item unselected.
     */
    public AppBottomView changeState(int position) {
        for (int i = 0; i < attributes.size(); i++) {
            // Relies on init's layout: the icon is child 0 and the title is child 1.
            LinearLayout item = (LinearLayout) getChildAt(i);
            boolean selected = i == position;
            ((ImageView) item.getChildAt(0)).setImageResource(selected
                    ? attributes.get(i).getSelectedIcon() : attributes.get(i).getUnselectedIcon());
            ((TextView) item.getChildAt(1)).setTextColor(getResources().getColor(selected
                    ? R.color.color_0090FF : R.color.color_999999));
        }
        return this;
    }

    public void setAppBottomViewOnClickListener(AppBottomViewOnClickListener listener) {
        this.listener = listener;
    }

    public interface AppBottomViewOnClickListener {
        void appBottomViewClick(int position);
    }
}
