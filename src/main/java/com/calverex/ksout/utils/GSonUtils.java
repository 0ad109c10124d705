package com.calverex.ksout.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Gson 工具类
 */

public final class GSonUtils {

    private static final Gson GSON = new Gson();

    /**
     * 对象转 json 字符串
     *
     * @param object 对象
     * @return json 字符串
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * json 字符串转对象
     *
     * @param json  json 字符串
     * @param clazz 对象类型
     * @return 对象，json 为空或无效时返回 null
     */
    public static <T> T toBean(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
