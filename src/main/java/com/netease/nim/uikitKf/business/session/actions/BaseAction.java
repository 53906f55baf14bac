/*
 * Base class for one input-bar action button: it keeps the icon and title resources and is given a
 * shared Container and a position by InputPanel. Subclasses start activities with codes from
 * makeRequestCode, get results back through onActivityResult, and send messages through the
 * container's proxy. setContainer must run before getActivity, getAccount, getSessionType or
 * sendMessage, because they all read the container's fields.
 */
package com.netease.nim.uikitKf.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikitKf.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * One button of the input panel's action bar. InputPanel hands each action its container and its
 * position; the position is folded into the request codes so that results come back to the action
 * that asked.
 */
public abstract class BaseAction {

    private final int iconResId;
    private final int titleId;
    private Container container;
    /**
     * Stays 0 until setIndex is called, so codes made before that carry 1 in their upper bits.
     */
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    public abstract void onClick();

    /**
     * Called by InputPanel with the request code as the action passed to makeRequestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The low 8 bits carry the action's own code, the bits above them its position + 1.
     */
    protected int makeRequestCode(int requestCode) {
        // Example: index 2 and code 1 give (3 << 8) + 1 = 769, which InputPanel splits back into
        // position 2 and code 1. Codes above 255 lose their upper bits.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    protected void sendMessage(IMMessage message, File file, String str) {
        // The proxy's boolean result is not passed on to the caller.
        container.proxy.sendMessage(message, file, str);
    }
}
