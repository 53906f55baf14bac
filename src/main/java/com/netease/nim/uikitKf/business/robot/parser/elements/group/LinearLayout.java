/*
 * A container element with no attributes of its own: parse only adds the child elements that
 * ElementParseHelper finds in the JSON object to this group.
 */
package com.netease.nim.uikitKf.business.robot.parser.elements.group;

import com.netease.nim.uikitKf.business.robot.parser.elements.base.Element;
import com.netease.nim.uikitKf.business.robot.parser.elements.base.ElementGroup;
import com.netease.nim.uikitKf.business.robot.parser.elements.helper.ElementParseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 子元素浮动排列的容器
 * 
 */
public class LinearLayout extends ElementGroup<Element> {

	@Override
	public void parse(JSONObject json) throws JSONException {
		addElements(ElementParseHelper.getElements(json));
	}

}
