/*
 * getElements creates an element for each known tag, lets it parse its own JSON object and returns
 * them in array order. getValue is a separate helper that reads template size strings into a Value
 * holding the number and a percent flag.
 */
package com.netease.nim.uikitKf.business.robot.parser.elements.helper;

import com.netease.nim.uikitKf.business.robot.parser.elements.base.Element;
import com.netease.nim.uikitKf.business.robot.parser.elements.element.ImageElement;
import com.netease.nim.uikitKf.business.robot.parser.elements.element.TextElement;
import com.netease.nim.uikitKf.business.robot.parser.elements.group.LinearLayout;
import com.netease.nim.uikitKf.business.robot.parser.elements.group.LinkElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板解析：子元素放在 "element" 数组里，每个子元素的 "tag" 决定它的种类
 * （text、image、linearLayout、link），不认识的 tag 跳过。
 */
public class ElementParseHelper {

    public static List<Element> getElements(JSONObject json) throws JSONException {
        List<Element> elements = new ArrayList<>();
        JSONArray array = json.optJSONArray("element");
        // A missing or non-array "element" gives an empty list rather than an error.
        if (array == null) {
            return elements;
        }
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an entry is not an object, which aborts the whole parse.
            JSONObject child = array.getJSONObject(i);
            Element element;
            // A missing tag matches no case, and that entry is skipped.
            switch (child.optString("tag")) {
                case "text":
                    element = new TextElement();
                    break;
                case "image":
                    element = new ImageElement();
                    break;
                case "linearLayout":
                    element = new LinearLayout();
                    break;
                case "link":
                    element = new LinkElement();
                    break;
                default:
                    continue;
            }
            // An element is added only after its parse succeeds; an exception there propagates and
            // no list is returned.
            element.parse(child);
            elements.add(element);
        }
        return elements;
    }

    /**
     * 尺寸值："50%" 为百分比 50，"120" 为 120；解析不了返回 null。
     */
    public static Value getValue(String text) {
        // Spaces are trimmed around the text and before the %, so " 50 % " gives 50 percent, while
        // "12.5" or "abc" give null.
        String s = text.trim();
        boolean percent = s.endsWith("%");
        if (percent) {
            s = s.substring(0, s.length() - 1).trim();
        }
        try {
            // parseInt accepts a sign, so "-20" gives -20 and "+5%" gives 5 percent; values beyond
            // int range give null.
            return new Value(Integer.parseInt(s), percent);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Immutable result of getValue: the number and whether it was written with %.
     */
    public static class Value {
        private final int value;
        private final boolean percent;

        Value(int value, boolean percent) {
            this.value = value;
            this.percent = percent;
        }

        public int getValue() {
            return value;
        }

        public boolean isPercent() {
            return percent;
        }
    }
}
