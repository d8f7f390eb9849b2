// Part of the in-memory stand-in for the Firebase Realtime Database (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data at one location when a listener was called: null, String, Boolean, Long, Double, a
 * List or a Map of these.
 */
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

    public Object getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        // This is only an unchecked cast, where Firebase converts the data to the indicated type.
        return (T) value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String[] keys = Repo.keys(path);
        for (String childKey : keys) {
            node = childOf(node, childKey);
        }
        return new DataSnapshot(keys.length == 0 ? key : keys[keys.length - 1], node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            // Firebase hands children on in the order of their keys.
            for (Map.Entry<String, Object> entry : new TreeMap<>(Repo.asMap(value)).entrySet()) {
                children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    children.add(new DataSnapshot(String.valueOf(i), list.get(i)));
                }
            }
        }
        return children;
    }

    private static Object childOf(Object node, String childKey) {
        if (node instanceof Map) {
            return Repo.asMap(node).get(childKey);
        }
        if (node instanceof List && childKey.matches("[0-9]{1,9}")) {
            List<?> list = (List<?>) node;
            int index = Integer.parseInt(childKey);
            return index < list.size() ? list.get(index) : null;
        }
        return null;
    }
}
