// Stand-in for the pull-to-refresh library's header contract: the view TwinklingRefreshLayout shows above its list.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Lacks the library's onPullReleasing and onFinish.
 */
public interface IHeaderView {

    View getView();

    /** The user is pulling: fraction = pulled height / headHeight (1 or more means a release refreshes). */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** Refreshing has started; the header stays shown at headHeight until it finishes. */
    void startAnim(float maxHeadHeight, float headHeight);

    /** Back to the idle state, before the header is hidden. */
    void reset();
}
