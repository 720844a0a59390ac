/*
 * Stores and reads single values in one private SharedPreferences file through the application
 * context. The typed call is chosen from the runtime class of the value. setParam maps String,
 * Integer, Boolean, Float and Long to their typed writes and stores any other object as its
 * toString text. getParam picks the typed read from the class of the default. A key must be read
 * with a default of the same type it was written with, because the typed getters of
 * SharedPreferences throw ClassCastException on a mismatch.
 */
package com.quadevan.libary.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadevan.libary.base.MyApplication;

/**
 * SharedPreferences 存取工具，按值的类型存取
 */
public class SharedUtils {
    /**
     * Every read and write in this class goes to this one file name.
     */
    private static final String FILE_NAME = "share_data";

    /**
     * Requires MyApplication.getContext() to return a usable context before any read or write.
     */
    private static SharedPreferences getSp() {
        return MyApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，根据value的类型调用对应的put方法；value为null时删除该key
     */
    public static void setParam(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        // A null value removes the key, so a later getParam returns the default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as Double, is kept as text and can only come back as a String
            // from getParam.
            editor.putString(key, value.toString());
        }
        // apply() updates memory at once and writes to disk asynchronously, so a disk failure is
        // not reported to the caller.
        editor.apply();
    }

    /**
     * 读取数据，返回值类型与默认值的类型相同
     */
    public static Object getParam(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        // The class of the default decides the getter: passing 0 reads an int and passing 0L reads
        // a long.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // String defaults, and defaults of any other type, fall through to getString; a null
        // default returns null for a missing key.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
