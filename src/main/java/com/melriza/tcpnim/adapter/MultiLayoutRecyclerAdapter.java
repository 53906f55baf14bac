/*
 * Wraps a list of body items that share one inflated layout with any number of header and footer
 * rows. Rows run headers, then data items, then footers, and getItemCount sums the three lists
 * while the position predicates decide which region a row falls in. getItemViewType gives headers
 * and footers the type position*TYPE_FLAG and records it, so onCreateViewHolder can divide to
 * recover the position and pick the view that was inflated in advance. Subclasses bind body rows
 * in onBindBodyView and may override the header and footer hooks, which receive the layout
 * resource id. Under grid and staggered layout managers, headers and footers span the full width.
 */
package com.melriza.tcpnim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiLayoutRecyclerAdapter<T> extends RecyclerView.Adapter<MultiLayoutViewHolder> {

    /**
     * The constructor replaces this with the caller's list and keeps that reference, so changes
     * the caller makes to it show up in the next count or bind.
     */
    private List<T> mDatas = new ArrayList<>();
    private Context mContext;

    //判断类型
    public static final int TYPE_FLAG = 1000;//乘数因子
    /**
     * Every body row gets this type, so all body rows share one view type and one layout.
     */
    public static final int TYPE_NORMAL = 1;//判断Header、body、footer的依据

    //body布局id
    private int layoutRes;
    //adapter item点击事件回调
    private AdapterItemClickListener mAdapterItemClickListener;

    //头部Type 集合
    private List<Integer> mHeaderViewTypes = new ArrayList<>();
    //尾部Type 集合
    private List<Integer> mFooterViewTypes = new ArrayList<>();

    //头部view集合
    private List<HeaderRes> mHeaderViews = new ArrayList<>();
    //尾部view集合
    private List<FooterRes> mFooterViews = new ArrayList<>();

    /**
     * A lookup returns this when nothing matches; being negative, it can never equal a list index.
     */
    private final int NO_HAS = -1001; //没有含有
    private final int HAS = -1002;      //已经含有



    public MultiLayoutRecyclerAdapter(int layoutRes, Context context, List<T> datas) {
        this.layoutRes = layoutRes;
        mContext = context;
        mDatas = datas;
    }

    public void setmAdapterItemClickListener(AdapterItemClickListener mAdapterItemClickListener) {
        this.mAdapterItemClickListener = mAdapterItemClickListener;
    }

    public abstract void onBindBodyView(MultiLayoutViewHolder holder, T data, int position);

    public void onBindHeaderView(MultiLayoutViewHolder holder, int type) {
    }

    public void onBinFooterView(MultiLayoutViewHolder holder, int type) {
    }

    /**
     * Header and footer holders wrap the single view stored in their HeaderRes or FooterRes
     * instead of inflating a new one. With 2 headers, 5 items and 1 footer, the header at position
     * 1 has type 1000, which gives header index 1, and the footer at position 7 has type 7000,
     * which gives 7 - 5 - 2 = 0.
     */
    @Override
    public MultiLayoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //判断类型

       if (mHeaderViewTypes.contains(viewType)) {
            //header
            // 顺序从下标 0 开始
            return new MultiLayoutViewHolder(mContext, mHeaderViews.get(viewType / TYPE_FLAG).getmView());
        } else if (mFooterViewTypes.contains(viewType)) {
            //footer
            //去除了 body 后的相对位置
            int relPosition = viewType / TYPE_FLAG - mDatas.size() - mHeaderViews.size();
            return new MultiLayoutViewHolder(mContext, mFooterViews.get(relPosition).getmView());
        } else {
            //body
            View itemView = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
            return  new MultiLayoutViewHolder(mContext, itemView);
        }
    }

    @Override
    public void onBindViewHolder(MultiLayoutViewHolder holder, final int position) {
        // Headers are indexed by position directly, and footers by position minus the number of
        // rows before them; with 2 headers, 5 items and 1 footer, position 7 gives 7 - (8 - 1) =
        // 0.
        if (isHeaderPosition(position)) {
            //header
            onBindHeaderView(holder, mHeaderViews.get(position).getmLayoutRes());
        } else if (isFooterPosition(position)) {
            //footer
            onBinFooterView(holder, mFooterViews.get(position - (getItemCount() - mFooterViews.size())).getmLayoutRes());
        } else {
            //body
            //去除了 header 后的相对位置
            int relPosition = getRealPosition(position);

            // Guards the data lookup, so a position past the end of the data binds nothing.
            if (relPosition < mDatas.size()) {
                final T obj = mDatas.get(relPosition);
                onBindBodyView(holder, obj, relPosition);
                // The listener is replaced on every bind and reports the adapter position, which
                // counts headers, while onBindBodyView receives the data index.
                holder.mItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdapterItemClickListener != null) {
                            mAdapterItemClickListener.adapterItemClick(obj, position);
                        }
                    }
                });
            }

        }
    }

    /**
     * 获取去除header的相对位置
     * @param position
     * @return
     */
    private int getRealPosition(int position) {
        return position - mHeaderViews.size();
    }

    /**
     * 是否处于底部
     * @param position
     * @return
     */
    private boolean isFooterPosition(int position) {
        // Footers are the last mFooterViews.size() positions before getItemCount().
        return mFooterViews.size() > 0 && position >= getItemCount() - mFooterViews.size() && position < getItemCount();
    }

    /**
     * 是否是头部
     * @param position
     * @return
     */
    private boolean isHeaderPosition(int position) {
        return mHeaderViews.size() > 0 && position < mHeaderViews.size();

    }

    @Override
    public int getItemCount() {
        //原来的大小 + 头部的数量 + 尾部的数量
        int bodyLen = mDatas.size();
        int headerLen = mHeaderViews.size();
        int footerLen = mFooterViews.size();
        return bodyLen + headerLen + footerLen;
    }

    /**
     * The header at position 0 gets type 0, which stays distinct from TYPE_NORMAL. RecyclerView
     * asks for a position's type before it creates a holder for that type, and that call is what
     * puts the type into the header or footer list in time for onCreateViewHolder to find it.
     */
    @Override
    public int getItemViewType(int position) {
        //默认位 1 ，
        //header 和 footer 的类型为 position * 1000
        if (mHeaderViews.size() > 0 && position < mHeaderViews.size()) {
            mHeaderViewTypes.add(position * TYPE_FLAG);
            return position * TYPE_FLAG;
        }

        if (mFooterViews.size() > 0 && position >= getItemCount() - mFooterViews.size() && position < getItemCount()) {
            mFooterViewTypes.add(position * TYPE_FLAG);
            return position * TYPE_FLAG;
        }
        return TYPE_NORMAL;
    }


    /**
     * Set through setmAdapterItemClickListener; without a listener, body clicks do nothing.
     */
    public interface AdapterItemClickListener<T> {
        void adapterItemClick(T data, int position);
    }


    /**
     * 添加头部
     */
    public void addHeaderView(int layoutRes) {
        // A layout id already in mHeaderViews is skipped, whether it was added here or through
        // addStateView. The view is inflated without a parent, so its width and height are set
        // explicitly. Nothing here notifies the adapter.
        int flag = isHasHeaderRes(layoutRes);
        if (flag != NO_HAS) {
            return;
        }

        View view = LayoutInflater.from(mContext).inflate(layoutRes, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderRes headerRes = new HeaderRes(view, layoutRes);
        mHeaderViews.add(headerRes);
    }

    /**
     * 添加Stateview 占满屏布局
     */
    public void addStateView(int layoutRes) {
        // Goes into the same header list and duplicate check as addHeaderView, but with
        // MATCH_PARENT height so it fills the list's height.
        int flag = isHasHeaderRes(layoutRes);
        if (flag != NO_HAS) {
            return;
        }

        View view = LayoutInflater.from(mContext).inflate(layoutRes, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        HeaderRes headerRes = new HeaderRes(view, layoutRes);
        mHeaderViews.add(headerRes);


    }

    /**
     * 添加尾部
     */
    public void addFooterView(int layoutRes) {
        // A layout id of -1 is ignored here and in removeFooterView.
        if (layoutRes == -1) {
            return;
        }
        int flag = isHasFooterRes(layoutRes);
        if (flag != NO_HAS) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutRes, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FooterRes footerRes = new FooterRes(view, layoutRes);
        mFooterViews.add(footerRes);
    }

    /**
     * 移除尾部
     */
    public void removeFooterView(int layoutRes) {
        if (layoutRes == -1) {
            return;
        }
        int flag = isHasFooterRes(layoutRes);
        if (flag != NO_HAS) {
            mFooterViews.remove(mFooterViews.get(flag));
        }
    }

    /**
     * 移除头部
     */
    public void removeHeaderView(int layoutRes) {
        int flag = isHasHeaderRes(layoutRes);
        if (flag != NO_HAS) {
            mHeaderViews.remove(mHeaderViews.get(flag));
            // The types recorded for the old header positions may now belong to body rows or
            // footers; getItemViewType records the current ones again.
            mHeaderViewTypes.clear();
        }
    }


    /**
     * Returns the index of the first header whose layout id matches, or NO_HAS when none matches
     * or the list is empty.
     */
    private int isHasHeaderRes(int layoutRes) {
        //循环比较
        int flag = NO_HAS;
        for (int i = 0; i < mHeaderViews.size(); i++) {
            if (mHeaderViews.get(i).getmLayoutRes() == layoutRes) {
                flag = i;
                break;
            } else {
                flag = NO_HAS;
            }
        }
        return flag;
    }

    private int isHasFooterRes(int layoutRes) {
        //循环比较
        int flag = NO_HAS;
        for (int i = 0; i < mFooterViews.size(); i++) {
            if (mFooterViews.get(i).getmLayoutRes() == layoutRes) {
                flag = i;
                break;
            } else {
                flag = NO_HAS;
            }
        }
        return flag;
    }


    /**
     * GridLayoutManager 下头部、尾部占满一行
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is only installed if the RecyclerView already has a GridLayoutManager when
        // the adapter is attached; headers and footers then take every span, and body rows take
        // one each.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderPosition(position) || isFooterPosition(position)) {
                        //header和footer占满
                        return gridManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }

    }

    @Override
    public void onViewAttachedToWindow(MultiLayoutViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        //瀑布流管理者
        ViewGroup.LayoutParams params = holder.mItemView.getLayoutParams();

        // For staggered grids the full-span flag is set again on each attach, since a recycled
        // holder may move between body positions and header or footer positions.
        if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(isHeaderPosition(holder.getLayoutPosition()) || isFooterPosition(holder.getLayoutPosition()));
        }
    }
}
