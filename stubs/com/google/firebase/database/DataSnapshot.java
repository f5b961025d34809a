// Replacement for the Firebase Realtime Database (com.google.firebase.database), a server that can't be had:
// the database is the JSON file named by the system property "marriagevideomaker.database".
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String child = keys.next();
                children.add(new DataSnapshot(child, ((JSONObject) value).opt(child)));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++)
                if (!((JSONArray) value).isNull(i))
                    children.add(new DataSnapshot(String.valueOf(i), ((JSONArray) value).opt(i)));
        }
        return children;
    }

    // Fills a model's fields by name, private ones included, as Firebase does with its properties.
    public <T> T getValue(Class<T> type) {
        if (value == null || value == JSONObject.NULL)
            return null;
        try {
            if (!(value instanceof JSONObject))
                return type.cast(convert(value, type));
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            JSONObject json = (JSONObject) value;
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName()))
                    continue;
                field.setAccessible(true);
                // Only String, boolean and number fields convert; nested models and lists, which
                // Firebase maps, fail here, a non-numeric value ending in NumberFormatException.
                field.set(model, convert(json.get(field.getName()), field.getType()));
            }
            return model;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new DatabaseException("Can't convert " + key + " to " + type.getName() + ": " + e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class)
            return String.valueOf(value);
        if (type == boolean.class || type == Boolean.class)
            return value instanceof Boolean ? value : Boolean.parseBoolean(String.valueOf(value));
        Number number = value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value));
        if (type == int.class || type == Integer.class)
            return number.intValue();
        if (type == long.class || type == Long.class)
            return number.longValue();
        if (type == double.class || type == Double.class)
            return number.doubleValue();
        if (type == float.class || type == Float.class)
            return number.floatValue();
        throw new DatabaseException("Can't convert " + value + " to " + type.getName());
    }
}
