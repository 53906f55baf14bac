package com.melriza.tcpnim.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GsonUtils {
    /**
     * json字符串转对象，目标类型取自 t 的运行时类型
     * <pre>
     *         object = GsonUtils.stringToObject(jsonString, object);
     * </pre>
     */
    @SuppressWarnings("unchecked")
    public static <T> T stringToObject(String jsonString, T t) {
        // A new Gson is built per call; nulls are written out and characters such as < > & are
        // left unescaped.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

        // The target type comes from t.getClass(), so t must be non-null and any generic type
        // arguments of t are not used.
        return (T) gson.fromJson(jsonString, t.getClass());
    }

    /**
     * <pre>
     *     Student[] student = GsonUtils.stringToObject(jsonString, Student[].class);
     * </pre>
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T stringToObject(String jsonString, Class cls) {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

        return (T) gson.fromJson(jsonString, cls);
    }

    /**
     *         Object是需要转成json字符串的实例bean，String是返回转成的json字符串数据
     */
    public static <T> String objectToString(T object) {
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

        String jsonString = gson.toJson(object);
        if (TextUtils.isEmpty(jsonString)){
            return "";
        }
        // serializeNulls writes every null field as :null, and this turns each into an empty
        // string, e.g. {"a":null} becomes {"a":""}. Only a :null right after a name's closing quote
        // is a null field; inside a string value every quote is escaped with a backslash.
        return jsonString.replaceAll("(?<!\\\\)\":null","\":\"\"");
    }

    /**
     * json字符串转map
     *          mapList是json格式的字符串
     */
    public static Map<String, String> jsonToMap(String mapList){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

        // Each value is read as a tree and handed back as text: a number or boolean as written,
        // an object or array as its JSON.
        Map<String, JsonElement> tree = gson.fromJson(mapList, new TypeToken<HashMap<String, JsonElement>>(){}.getType());
        if (tree == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : tree.entrySet()) {
            JsonElement value = entry.getValue();
            map.put(entry.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }


    /**
     * json字符串转list
     *          list是json格式的字符串，cls是元素的类型
     */
    public static <T> List<T> jsonToList(String list, Class<T> cls){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        // Null or empty input gives a new empty list without parsing.
        if(TextUtils.isEmpty(list)){
            return new ArrayList<T>();
        }
        // T is erased at runtime, so the element type is taken from cls.
        return gson.fromJson(list, TypeToken.getParameterized(List.class, cls).getType());
    }

    /**
     * list转json字符串
     *          list是集合数组对象list<String> list<把定义好的实体类>
     */
    public static String listToJson(List list){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        return gson.toJson(list);
    }

    /**
     * map转json字符串
     *          map是集合对象
     */
    public static String mapToJson(Map<String, String> map){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        return gson.toJson(map);
    }

}
