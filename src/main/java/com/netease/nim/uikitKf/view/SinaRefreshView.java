/*
 * Draws the pull-to-refresh header through the three IHeaderView callbacks that the refresh layout
 * calls. onPullingDown flips the arrow and the text as the pull fraction crosses 1, startAnim
 * swaps the arrow for the spinner, and reset restores the pulling look. The three child views are
 * looked up once in the constructor and shared by all three callbacks.
 */
package com.netease.nim.uikitKf.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.netease.nim.uikitKf.R;

/**
 * The pull-to-refresh header above the message list: an arrow and "下拉刷新" while pulling,
 * "释放刷新" once a release would load, a spinner and "正在刷新…" while loading.
 */
public class SinaRefreshView extends FrameLayout implements IHeaderView {

    private final View arrow;
    private final View progress;
    private final TextView text;

    public SinaRefreshView(Context context) {
        super(context);
        // Inflating with this as the parent makes the layout's children children of this
        // FrameLayout, so the findViewById calls below must come after it.
        LayoutInflater.from(context).inflate(R.layout.kit_refresh_header, this);
        arrow = findViewById(R.id.kit_refresh_arrow);
        progress = findViewById(R.id.kit_refresh_progress);
        text = findViewById(R.id.kit_refresh_text);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // The threshold is inclusive: at 0.6 the arrow points down with the pull text, while at
        // 1.0 or 1.2 it turns 180° and shows the release text.
        boolean release = fraction >= 1f;
        arrow.setRotation(release ? 180f : 0f);
        text.setText(release ? R.string.kit_refresh_release : R.string.kit_refresh_pull);
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        arrow.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        text.setText(R.string.kit_refresh_loading);
    }

    @Override
    public void reset() {
        // Undoes both startAnim and any rotation left from pulling, so the next pull starts from a
        // down-pointing arrow.
        arrow.setRotation(0f);
        arrow.setVisibility(VISIBLE);
        progress.setVisibility(GONE);
        text.setText(R.string.kit_refresh_pull);
    }
}
