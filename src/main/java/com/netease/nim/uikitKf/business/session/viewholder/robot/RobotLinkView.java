/*
 * Text view that shows a link element's target and keeps that element, so a click handler can
 * recover it with getElement.
 */
package com.netease.nim.uikitKf.business.session.viewholder.robot;

import android.content.Context;
import android.widget.TextView;

import com.netease.nim.uikitKf.business.robot.parser.elements.group.LinkElement;

/**
 * 机器人消息里的一个链接，显示链接目标；点击由消息列表按它的 LinkElement 处理。
 */
public class RobotLinkView extends TextView {

    private final LinkElement element;

    public RobotLinkView(Context context, LinkElement element) {
        super(context);
        this.element = element;
        setText(element.getTarget());
    }

    public LinkElement getElement() {
        return element;
    }
}
