/*
 * Drives a RecyclerView over a caller-owned list. When both a fetch-more listener and view are
 * set, it adds one header row at position 0 that loads older data. Binding that header in the
 * default state posts a request, which sets the loading state and calls the listener. The caller
 * then answers with fetchMoreComplete, fetchMoreEnd or fetchMoreFailed, each of which sets the
 * next state and refreshes. Every data position is shifted by getHeaderLayoutCount before the
 * RecyclerView is notified, and subclasses receive data positions with the header already removed.
 */
package com.netease.nim.uikitKf.common.ui.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikitKf.common.ui.recyclerview.loadmore.MsgListFetchLoadMoreView;

import java.util.List;

/**
 * 以调用方给的 List 为数据的列表适配器（调用方可直接改这个 List 再通知刷新）。
 * 设置了 fetch-more 监听后，列表顶部多一项：它露出来时请求更早的数据，结果插到头部。
 */
public abstract class BaseFetchLoadAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements IRecyclerView {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface RequestFetchMoreListener {
        void onFetchMoreRequested();
    }

    private static final int TYPE_FETCH_MORE = -1;

    protected final RecyclerView recyclerView;
    /**
     * Held by reference, not copied, so changes the caller makes show up after the next notify.
     */
    protected final List<T> mData;

    private MsgListFetchLoadMoreView fetchMoreView;
    private MsgListFetchLoadMoreView loadMoreView;
    private RequestFetchMoreListener fetchMoreListener;
    /**
     * Holds one of the MsgListFetchLoadMoreView STATUS values. Only DEFAULT lets a header bind
     * start a request, so LOADING and END stop repeated requests.
     */
    private int fetchStatus = MsgListFetchLoadMoreView.STATUS_DEFAULT;
    private boolean fetchEndGone;

    public BaseFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        this.recyclerView = recyclerView;
        this.mData = data;
    }

    protected abstract int getDataItemViewType(int dataPosition);

    protected abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int dataPosition);

    public void setFetchMoreView(MsgListFetchLoadMoreView fetchMoreView) {
        this.fetchMoreView = fetchMoreView;
    }

    // 尾部不显示加载项（没有 load-more 监听），只记下这个视图
    public void setLoadMoreView(MsgListFetchLoadMoreView loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    public void setOnFetchMoreListener(RequestFetchMoreListener listener) {
        this.fetchMoreListener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getHeaderLayoutCount() {
        return fetchMoreListener != null && fetchMoreView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        // For example, with a header, position 0 is the fetch-more row and position 3 maps to data
        // index 2.
        return position < header ? TYPE_FETCH_MORE : getDataItemViewType(position - header);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FETCH_MORE) {
            return onCreateDataViewHolder(parent, viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(fetchMoreView.getLayoutId(), parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps retry only after a failure; during loading or after the end they do
                // nothing.
                if (fetchStatus == MsgListFetchLoadMoreView.STATUS_FAIL) {
                    requestFetchMore();
                }
            }
        });
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int header = getHeaderLayoutCount();
        if (position >= header) {
            onBindDataViewHolder(holder, position - header);
            return;
        }
        fetchMoreView.convert(holder.itemView, fetchStatus, fetchEndGone);
        if (fetchStatus == MsgListFetchLoadMoreView.STATUS_DEFAULT && !mData.isEmpty()) {
            // 顶部一项露出来了：在布局结束后请求更早的数据
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (fetchStatus == MsgListFetchLoadMoreView.STATUS_DEFAULT) {
                        requestFetchMore();
                    }
                }
            });
        }
    }

    private void requestFetchMore() {
        if (fetchMoreListener == null) {
            return;
        }
        // The status is set to LOADING before the listener runs, so a listener that answers
        // synchronously leaves its own final status in place.
        fetchStatus = MsgListFetchLoadMoreView.STATUS_LOADING;
        notifyItemChanged(0);
        fetchMoreListener.onFetchMoreRequested();
    }

    /**
     * 更早的一页到了，插到头部；还可以继续加载。
     */
    public void fetchMoreComplete(List<T> data) {
        mData.addAll(0, data);
        fetchStatus = MsgListFetchLoadMoreView.STATUS_DEFAULT;
        // A full refresh is needed because inserting at the head moves every existing position. If
        // the header is still visible, its rebind in DEFAULT fetches the next page.
        notifyDataSetChanged();
    }

    /**
     * 最后一页（data 可为 null），插到头部，之后不再加载；gone 为 true 时顶部一项隐藏。
     */
    public void fetchMoreEnd(List<T> data, boolean gone) {
        if (data != null) {
            mData.addAll(0, data);
        }
        fetchStatus = MsgListFetchLoadMoreView.STATUS_END;
        fetchEndGone = gone;
        notifyDataSetChanged();
    }

    public void fetchMoreFailed() {
        fetchStatus = MsgListFetchLoadMoreView.STATUS_FAIL;
        // No header row exists to refresh when the listener or view is missing; the status is
        // still kept for later binds.
        if (getHeaderLayoutCount() > 0) {
            notifyItemChanged(0);
        }
    }

    /**
     * 较新的一页到了，接在尾部。
     */
    public void loadMoreComplete(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void loadMoreEnd(List<T> data, boolean gone) {
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void appendData(T item) {
        mData.add(item);
        // For example, with a header and five data items after the add, the new row is at position
        // 5.
        notifyItemInserted(getHeaderLayoutCount() + mData.size() - 1);
    }

    public void remove(int dataPosition) {
        mData.remove(dataPosition);
        notifyItemRemoved(getHeaderLayoutCount() + dataPosition);
    }

    public void clearData() {
        mData.clear();
        // Resets to DEFAULT so fetching can restart, though the header only requests again once
        // the data is non-empty.
        fetchStatus = MsgListFetchLoadMoreView.STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return mData.size();
    }

    /**
     * 最后一条数据在列表里的位置（含顶部一项）。
     */
    public int getBottomDataPosition() {
        return getHeaderLayoutCount() + mData.size() - 1;
    }

    public void notifyDataItemChanged(int dataPosition) {
        notifyItemChanged(getHeaderLayoutCount() + dataPosition);
    }
}
