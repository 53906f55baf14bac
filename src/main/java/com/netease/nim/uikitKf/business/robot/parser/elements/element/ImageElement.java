/*
 * Reads an image element from a JSON object: name and url are plain strings, and the optional
 * width and height are each turned by ElementParseHelper into a number and a percent flag. parse
 * must run before the getters, which otherwise return null or the defaults.
 */
package com.netease.nim.uikitKf.business.robot.parser.elements.element;

import com.netease.nim.uikitKf.business.robot.parser.elements.base.Element;
import com.netease.nim.uikitKf.business.robot.parser.elements.helper.ElementParseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 图片元素
 * 
 */
public class ImageElement extends Element {

	// 从属性
	private String name;
	/**
	 * Each dimension starts as 0 with the percent flag set. A missing key, or a null result from
	 * the helper, leaves both unchanged.
	 */
	private boolean widthUsePercent = true;
	private boolean heightUsePercent = true;
	private int width;
	private int height;
	private String url;

	@Override
	public void parse(JSONObject json) throws JSONException {
		name = json.optString("name");
		url = json.optString("url");
		if (json.has("width")) {
			ElementParseHelper.Value value = ElementParseHelper
					.getValue(json.getString("width"));
			if (value != null) {
				width = value.getValue();
				widthUsePercent = value.isPercent();
			}
		}
		if (json.has("height")) {
			ElementParseHelper.Value value = ElementParseHelper
					.getValue(json.getString("height"));
			if (value != null) {
				height = value.getValue();
				heightUsePercent = value.isPercent();
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public boolean isWidthUsePercent() {
		return widthUsePercent;
	}

	public int getHeight() {
		return height;
	}

	public boolean isHeightUsePercent() {
		return heightUsePercent;
	}

}
