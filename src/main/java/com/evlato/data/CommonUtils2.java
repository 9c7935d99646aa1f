package com.evlato.data;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Common utils on Android Device
 */
public class CommonUtils2 {

    /**
     * Gson is loaded through the context's class loader. Any failure returns "", including a
     * missing Gson, a null context or a serialization error.
     */
    public static String toJson(Object vo, Context context) {
        Class<?> gsonClass;
        String result = "";
        try {
            gsonClass = context.getClassLoader().loadClass("com.google.gson.Gson");
            gsonClass.getConstructor().setAccessible(true);
            Object object = gsonClass.newInstance();
            Method method = gsonClass.getMethod("toJson", Object.class);
            result = (String) method.invoke(object, vo);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True if the activity's fully qualified class name contains any fragment. An empty fragment
     * matches everything. Failures such as a null activity return false.
     */
    public static boolean activityNameContains(Activity activity, String... formName) {
        try {
            for (String s : formName) {
                if (activity.getClass().getName().contains(s)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
