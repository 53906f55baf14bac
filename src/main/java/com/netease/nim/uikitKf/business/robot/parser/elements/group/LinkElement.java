/*
 * Parses a link container. Its four string attributes are read with optString, so a missing key
 * yields an empty string rather than null. The child elements are then added to the group.
 * TYPE_URL and TYPE_BLOCK name the type values this class declares.
 */
package com.netease.nim.uikitKf.business.robot.parser.elements.group;

import com.netease.nim.uikitKf.business.robot.parser.elements.base.Element;
import com.netease.nim.uikitKf.business.robot.parser.elements.base.ElementGroup;
import com.netease.nim.uikitKf.business.robot.parser.elements.helper.ElementParseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 链接
 * 
 */
public class LinkElement extends ElementGroup<Element> {

	/**
	 * 网页类型
	 */
	public static final String TYPE_URL = "url";

	/**
	 * 内容块类型
	 */
	public static final String TYPE_BLOCK = "block";

	// 从属性
	private String type;
	private String style;
	private String target;
	private String params;

	@Override
	public void parse(JSONObject json) throws JSONException {
		type = json.optString("type");
		style = json.optString("style");
		target = json.optString("target");
		params = json.optString("params");
		// Children are added after the attributes, so if this call throws a JSONException the
		// attributes are already set.
		addElements(ElementParseHelper.getElements(json));
	}

	public String getType() {
		return type;
	}

	public String getStyle() {
		return style;
	}

	public String getTarget() {
		return target;
	}

	public String getParams() {
		return params;
	}

}
