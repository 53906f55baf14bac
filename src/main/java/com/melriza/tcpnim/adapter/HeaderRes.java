/*
 * Holds a header or state view that was inflated once, together with its layout resource id; the
 * adapter finds, skips duplicates of and removes headers by that id.
 */
package com.melriza.tcpnim.adapter;

import android.view.View;

public class HeaderRes {
    private View mView;
    private int mLayoutRes;

    public HeaderRes(View mView, int mLayoutRes) {
        this.mView = mView;
        this.mLayoutRes = mLayoutRes;
    }

    public View getmView() {
        return mView;
    }

    public void setmView(View mView) {
        this.mView = mView;
    }

    public int getmLayoutRes() {
        return mLayoutRes;
    }

    public void setmLayoutRes(int mLayoutRes) {
        this.mLayoutRes = mLayoutRes;
    }
}
