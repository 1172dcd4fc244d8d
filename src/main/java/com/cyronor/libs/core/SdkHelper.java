/*
 * Maps objects to and from JSON by reflection over the fields their own class declares, skipping
 * static ones; inherited fields are not visited. toJson writes each field under its name, and
 * fromJson reads the same names back. When no target is passed, fromJson builds one through the
 * no-argument constructor, and it leaves fields absent from the JSON untouched. The class also
 * holds the static CustomController that callers set.
 */
package com.cyronor.libs.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public final class SdkHelper {
    /** The caller's controller; null until the caller sets it. */
    public static CustomController customController;

    private SdkHelper() {
    }

    /** The object's own non-static fields as a JSON object. */
    public static String toJson(Object object) throws Exception {
        JSONObject json = new JSONObject();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                json.put(field.getName(), field.get(object));
            }
        }
        return json.toString();
    }

    /** Sets each field of target that the JSON holds; a null target is a new instance of type. */
    public static <T> T fromJson(JSONObject json, Class<T> type, T target) throws Exception {
        if (target == null) {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            target = constructor.newInstance();
        }
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName())) {
                field.setAccessible(true);
                field.set(target, convert(json.get(field.getName()), field.getType()));
            }
        }
        return target;
    }

    /**
     * Field.set cannot narrow a number or change its boxed class for a Long or Double field, so a
     * JSON number is first turned into the field's type; for example, a Long 5 bound for an int
     * field becomes Integer 5.
     */
    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return number;
    }
}
