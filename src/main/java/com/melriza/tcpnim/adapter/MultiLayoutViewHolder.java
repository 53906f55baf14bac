/*
 * Wraps one RecyclerView row and caches its child views by id, so repeated binds skip
 * findViewById. Each setter finds the child through getView, applies text, a click listener or a
 * Glide image load, and returns the holder so calls can be chained. Images can come from a
 * drawable id, a URL, a byte array, a file, or a path joined to BaseApp.http_img.
 */
package com.melriza.tcpnim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melriza.tcpnim.BaseApp;
import com.melriza.tcpnim.R;

import java.io.File;
import java.lang.reflect.Field;

public class MultiLayoutViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;

    private Context mContext;

    public  View mItemView;

    public MultiLayoutViewHolder(Context context, View itemView) {
        super(itemView);
        this.mContext = context;
        this.mViews = new SparseArray<>();
        this.mItemView = itemView;
    }

    /**
     * An id that is not found stores null, and SparseArray.get then returns null again, so the
     * search repeats on every call. The cast is unchecked, so asking for the wrong view type fails
     * with ClassCastException at the caller's assignment.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mItemView.findViewById(viewId);
            mViews.append(viewId, view);
        }
        return (T) view;
    }

    public MultiLayoutViewHolder setViewText(int viewId, String text) {
        TextView view = getView(viewId);
        // TextUtils.isEmpty also covers null, so null text shows as an empty string.
        view.setText(TextUtils.isEmpty(text) ? "" : text);
        return MultiLayoutViewHolder.this;
    }

    public MultiLayoutViewHolder setImageDrawable(int viewId, int drawableId) {
        ImageView mImgeview = getView(viewId);
        Glide.with(mContext).load(drawableId) .into(mImgeview);
        return MultiLayoutViewHolder.this;
    }

    public MultiLayoutViewHolder setImageUrl(int viewId, String url) {
        ImageView imageView = getView(viewId);
        Glide.with(mContext).load(url).into(imageView);
        return MultiLayoutViewHolder.this;
    }

    /**
     * The url is a path appended to BaseApp.http_img, and name is a field name in R.mipmap that
     * getResId looks up for the placeholder; if no such field exists, the placeholder id is -1.
     */
    public MultiLayoutViewHolder setImageUrl(int viewId, String url,String name) {
        RequestOptions requestOptions = new RequestOptions();
        //设置加载的预占位图
        requestOptions.placeholder(getResId(name, R.mipmap.class));
        ImageView imageView = getView(viewId);
        Glide.with(mContext).load(BaseApp.http_img+ url).apply(requestOptions).into(imageView);
        return MultiLayoutViewHolder.this;
    }

    public MultiLayoutViewHolder setImageUrl(int viewId, byte[] bytes) {
        ImageView imageView = getView(viewId);
        Glide.with(mContext).load(bytes).into(imageView);
        return MultiLayoutViewHolder.this;
    }

    public MultiLayoutViewHolder setImageUrl(int viewId, File file) {
        ImageView imageView = getView(viewId);
        Glide.with(mContext).load(file).into(imageView);
        return MultiLayoutViewHolder.this;
    }

    public MultiLayoutViewHolder setImageUrl(int viewId, String url, int defaultImageRes) {
        ImageView imageView = getView(viewId);
        // defaultImageRes shows while loading and when the load fails
        Glide.with(mContext).load(url).apply(new RequestOptions().placeholder(defaultImageRes).error(defaultImageRes)).into(imageView);
        return MultiLayoutViewHolder.this;
    }

    public MultiLayoutViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return MultiLayoutViewHolder.this;
    }

    /**
     * Reads a static int field by name through reflection, where the object passed to getInt is
     * ignored for static fields. Any failure, such as a missing field, prints the stack trace and
     * returns -1.
     */
    public static int getResId(String variableName, Class<?> c) {
        try{
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        }catch (Exception e){
            e.printStackTrace();
            return -1 ;
        }
    }

}
