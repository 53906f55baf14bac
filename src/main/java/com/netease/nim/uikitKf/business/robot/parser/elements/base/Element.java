/*
 * Each subclass reads its own fields in parse; a JSONException propagates to the caller.
 */
package com.netease.nim.uikitKf.business.robot.parser.elements.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机器人消息模板中的一个元素，由自己的 JSON 对象解析得到。
 */
public abstract class Element {

    public abstract void parse(JSONObject json) throws JSONException;
}
