package com.melriza.tcpnim.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
        // string, e.g. {"a":null} becomes {"a":""}.
        String aftJsonString = jsonString.replaceAll(":null",":\"\"");
        return aftJsonString;
    }

    /**
     * json字符串转map
     *          mapList是json格式的字符串
     */
    public static Map<String, String> jsonToMap(String mapList){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

        // Values are read as Object, so they keep Gson's default forms, e.g. a JSON number arrives
        // as a Double.
        Map<String, String> map = gson.fromJson(mapList, new TypeToken<HashMap<String, Object>>(){}.getType());
        return map;
    }


    /**
     * json字符串转list
     *          list是json格式的字符串
     */
    public static <T> List<T> jsonToList(String list){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        // Null or empty input gives a new empty list without parsing.
        if(TextUtils.isEmpty(list)){
            List<T> listmap = new ArrayList<T>();
            return listmap;
        }
        // T is erased at runtime, so elements come back in Gson's default forms (objects as maps,
        // numbers as Double), not as T.
        List<T> listmap = gson.fromJson(list, new TypeToken<List<T>>(){}.getType());
        return listmap;
    }

    /**
     * list转json字符串
     *          list是集合数组对象list<String> list<把定义好的实体类>
     */
    public static String listToJson(List list){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        String s=gson.toJson(list);
        return s;
    }

    /**
     * map转json字符串
     *          map是集合对象
     */
    public static String mapToJson(Map<String, String> map){
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        String s=gson.toJson(map);
        return s;
    }

}
