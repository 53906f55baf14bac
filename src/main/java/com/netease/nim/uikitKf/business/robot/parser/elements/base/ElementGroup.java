/*
 * The list is typed Element rather than T, so any parsed child can be added; addElements appends
 * them in the order given.
 */
package com.netease.nim.uikitKf.business.robot.parser.elements.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 含有子元素的元素（按解析顺序保存子元素）。
 */
public abstract class ElementGroup<T extends Element> extends Element {

    protected final List<Element> elements = new ArrayList<>();

    protected void addElements(List<Element> children) {
        elements.addAll(children);
    }
}
