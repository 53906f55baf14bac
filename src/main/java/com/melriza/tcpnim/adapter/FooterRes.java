/*
 * Holds a footer view that was inflated once, together with the layout resource id it came from;
 * the adapter finds, skips duplicates of and removes footers by that id.
 */
package com.melriza.tcpnim.adapter;

import android.view.View;

public class FooterRes {
    private View mView;
    private int mLayoutRes;

    public FooterRes(View mView, int mLayoutRes) {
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
