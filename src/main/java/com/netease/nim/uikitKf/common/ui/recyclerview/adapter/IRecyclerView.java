/*
 * Exposes the header row count so touch listeners can turn adapter positions into data positions.
 */
package com.netease.nim.uikitKf.common.ui.recyclerview.adapter;

/**
 * 列表适配器交给点击监听的一面：数据前面有几个头部项。
 */
public interface IRecyclerView {
    int getHeaderLayoutCount();
}
