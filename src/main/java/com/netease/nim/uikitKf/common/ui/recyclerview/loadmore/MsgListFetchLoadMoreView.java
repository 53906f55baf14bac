/*
 * Maps a load status to the fetch-more row's spinner and text; the adapter calls convert on every
 * header bind.
 */
package com.netease.nim.uikitKf.common.ui.recyclerview.loadmore;

import android.view.View;
import android.widget.TextView;

import com.netease.nim.uikitKf.R;

/**
 * 消息列表顶部“加载更早的消息”一项：按加载状态显示转圈、失败重试或隐藏。
 */
public class MsgListFetchLoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    public int getLayoutId() {
        return R.layout.nim_msg_list_fetch_more;
    }

    public void convert(View view, int status, boolean endGone) {
        View progress = view.findViewById(R.id.fetch_more_progress);
        TextView text = view.findViewById(R.id.fetch_more_text);
        // 项本身不能 GONE（列表照样给它量高度），所以隐藏的是里面的两个视图
        text.setVisibility(status == STATUS_END && endGone ? View.GONE : View.VISIBLE);
        // DEFAULT shows the spinner too, since a header bound in that state immediately starts a
        // request.
        progress.setVisibility(status == STATUS_LOADING || status == STATUS_DEFAULT ? View.VISIBLE : View.GONE);
        // In END with endGone, both inner views are hidden, leaving the row empty.
        if (status == STATUS_FAIL) {
            text.setText("加载失败，点击重试");
        } else if (status == STATUS_END) {
            text.setText("没有更早的消息了");
        } else {
            text.setText("加载中…");
        }
    }
}
