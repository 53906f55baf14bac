// Stand-in for the pull-to-refresh library's listener: override the events you need.
package com.lcodecore.tkrefreshlayout;

/**
 * Has only two of the library's callbacks.
 */
public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
