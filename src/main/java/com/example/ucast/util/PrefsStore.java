/*
 * A static wrapper over the app's default SharedPreferences. init must be called before put or
 * get, because both use static fields that stay null until then. put stores String, Integer,
 * Boolean, Float and Long values natively and turns any other Serializable into Java-serialized
 * bytes encoded as Base64 text; get reverses that for the requested class. A null value removes
 * the key.
 */
package com.example.ucast.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Sp缓存工具类
 */

public class PrefsStore {
    private static SharedPreferences preferences;
    /**
     * One editor, created in init, is shared by every put; each put ends with its own apply.
     */
    private static SharedPreferences.Editor editor;

    /**
     * 初始化 sp对象和editor。在需要用到的地方初始化。
     * @param context
     */
    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    /**
     * 保存数据
     * @param key  sp 的key
     * @param value  String, Integer, Boolean, Float, Long 直接保存，
     * 其他类型序列化后以 Base64 字符串保存；为 null 时删除该 key
     */
    public static void put(String key, Serializable value) {
        // TextUtils.isEmpty is true for null as well, so both null and "" are rejected.
        if (TextUtils.isEmpty(key)) throw new IllegalArgumentException("key is empty");
        if (value == null){
            // apply is called only if the key exists, so removing an absent key writes nothing.
            if (preferences.contains(key)){
                editor.remove(key);
                editor.apply();
            }
            return;
        }else {
            // Only these exact wrapper types are stored natively; for example, put("k", 1.5f)
            // stores a float, while put("k", 1.5d) goes to the serialization branch as Base64
            // text.
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (int) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            } else {
                //对象序列化
                ObjectOutputStream output = null;
                String content = "";
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    output = new ObjectOutputStream(byteArrayOutputStream);
                    output.writeObject(value);
                    content = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                } catch (IOException e) {
                    // The finally block still runs and closes the stream before this exception
                    // reaches the caller.
                    throw new IllegalArgumentException("value is not serializable", e);
                }finally {
                    // After an IOException nothing is stored, so the previous value stays.
                    if (!content.isEmpty()) editor.putString(key, content);
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // apply commits asynchronously, so a get made right after a put still sees the new
            // value through the same SharedPreferences object.
            editor.apply();
        }
    }

    /*
     * 获取泛型T
     */
    public static <T extends Serializable> T get(String key , Class<T> tClass){
        // null when the key is absent; otherwise whatever type put stored.
        Object value = preferences.getAll().get(key);
        // put stores a String, Integer, Boolean, Float or Long as it is, so such a value is given
        // back as it is (null when it is not of tClass); only other strings are decoded.
        if (tClass == String.class || !(value instanceof String)) return tClass.isInstance(value) ? tClass.cast(value) : null;
        String text = (String) value;
        // An empty string cannot be decoded, so it yields null.
        if (TextUtils.isEmpty(text)) return null;

        ObjectInputStream input = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(text,Base64.DEFAULT));
             input = new ObjectInputStream(bais);
            // The cast is unchecked: the decoded object is not compared with tClass here.
            return (T) input.readObject();
        } catch (Exception e) {
            // Any decoding failure ends up here and get returns null; for example, a plain string
            // such as "abc" requested as a non-String class fails to deserialize.
            e.printStackTrace();
        }finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
       return null;
    }

}
