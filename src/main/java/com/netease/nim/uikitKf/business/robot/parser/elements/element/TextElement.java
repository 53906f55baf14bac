/*
 * Reads a text element from JSON: name and content strings, an optional width split into a number
 * and a percent flag, and an optional color kept exactly as given.
 */
package com.netease.nim.uikitKf.business.robot.parser.elements.element;

import com.netease.nim.uikitKf.business.robot.parser.elements.base.Element;
import com.netease.nim.uikitKf.business.robot.parser.elements.helper.ElementParseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 文本元素
 * 
 */
public class TextElement extends Element {

	// 从属性
	private String name;
	private String content;
	private boolean widthUsePercent = true;
	/**
	 * -1 marks a width that was never supplied. It stays -1, with the percent flag still true,
	 * when the key is absent or ElementParseHelper returns null.
	 */
	private int width = -1;
	private String color;

	@Override
	public void parse(JSONObject json) throws JSONException {
		name = json.optString("name");
		content = json.optString("content");
		if (json.has("width")) {
			ElementParseHelper.Value value = ElementParseHelper
					.getValue(json.getString("width"));
			if (value != null) {
				width = value.getValue();
				widthUsePercent = value.isPercent();
			}
		}
		// Unlike name and content, color stays null rather than empty when the key is absent.
		if (json.has("color")) {
			color = json.getString("color");
		}
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public int getWidth() {
		return width;
	}

	public boolean isWidthUsePercent() {
		return widthUsePercent;
	}

	public String getColor() {
		return color;
	}

}
