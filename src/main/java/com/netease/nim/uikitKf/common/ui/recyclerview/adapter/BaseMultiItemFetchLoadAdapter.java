/*
 * Lets a multi-type list delegate each row to an ItemBinder. getViewType picks a type from the
 * data item, and createBinder makes a fresh binder for every new view holder. That binder builds
 * the row view once, and each bind passes the data item and its data position to the holder's own
 * binder.
 */
package com.netease.nim.uikitKf.common.ui.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 多种列表项的 fetch/load 适配器：子类按数据给出类型，并为每种类型造一个 ItemBinder，
 * 由它建出项的视图并把数据绑上去。
 */
public abstract class BaseMultiItemFetchLoadAdapter<T> extends BaseFetchLoadAdapter<T> {

    public interface ItemBinder<T> {
        View createView(ViewGroup parent);

        void bind(T item, int position);
    }

    private static class BinderHolder<T> extends RecyclerView.ViewHolder {
        /**
         * There is one binder per holder, so a binder can keep its row's views in fields without
         * sharing them.
         */
        final ItemBinder<T> binder;

        BinderHolder(View view, ItemBinder<T> binder) {
            super(view);
            this.binder = binder;
        }
    }

    public BaseMultiItemFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, data);
    }

    protected abstract int getViewType(T item);

    protected abstract ItemBinder<T> createBinder(int viewType);

    @Override
    protected int getDataItemViewType(int dataPosition) {
        return getViewType(mData.get(dataPosition));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        ItemBinder<T> binder = createBinder(viewType);
        return new BinderHolder<>(binder.createView(parent), binder);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindDataViewHolder(RecyclerView.ViewHolder holder, int dataPosition) {
        ((BinderHolder<T>) holder).binder.bind(mData.get(dataPosition), dataPosition);
    }
}
