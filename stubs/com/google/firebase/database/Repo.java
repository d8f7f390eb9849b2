// Part of the in-memory stand-in for the Firebase Realtime Database (see FirebaseDatabase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the tree and the value listeners. The tree is nested maps from child key to value;
 * leaves are String, Boolean, Long or Double. Lists are kept as maps keyed "0", "1", ... as
 * Firebase keeps them. Listeners are called on the main thread.
 */
class Repo {

    private final Map<String, Object> tree = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    Object read(String path) {
        Object node = tree;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /**
     * Replaces the value at path; null removes it, and parents left empty go with it. Listeners
     * at, above or below path whose data changed hear the new data.
     */
    void write(String path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            // A copy: writes change the tree's maps in place.
            before.add(copy(read(registration.path)));
        }

        String[] keys = keys(path);
        Object normalized = normalize(value);
        if (keys.length == 0) {
            tree.clear();
            if (normalized instanceof Map) {
                tree.putAll(asMap(normalized));
            }
        } else {
            writeChild(tree, keys, 0, normalized);
        }

        for (int i = 0; i < registrations.size(); i++) {
            if (!Objects.equals(before.get(i), copy(read(registrations.get(i).path)))) {
                deliver(registrations.get(i));
            }
        }
    }

    void addListener(String path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration);
    }

    void removeListener(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).path.equals(path) && registrations.get(i).listener == listener) {
                registrations.remove(i);
            }
        }
    }

    private void deliver(final Registration registration) {
        final DataSnapshot snapshot = new DataSnapshot(lastKey(registration.path), copy(read(registration.path)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registrations.contains(registration)) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private static void writeChild(Map<String, Object> parent, String[] keys, int index, Object value) {
        String key = keys[index];
        if (index == keys.length - 1) {
            if (value == null) {
                parent.remove(key);
            } else {
                parent.put(key, value);
            }
            return;
        }
        Object child = parent.get(key);
        if (!(child instanceof Map)) {
            if (value == null) {
                return;
            }
            child = new LinkedHashMap<String, Object>();
            parent.put(key, child);
        }
        Map<String, Object> childMap = asMap(child);
        writeChild(childMap, keys, index + 1, value);
        if (childMap.isEmpty()) {
            parent.remove(key);
        }
    }

    /**
     * Turns a value handed to setValue into the tree's own form.
     */
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putNormalized(map, String.valueOf(i), list.get(i));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putNormalized(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            // Firebase's setValue also stores a plain Java object through its public fields and
            // getters; here any class not handled above is refused.
            throw new IllegalArgumentException("Cannot store a value of " + value.getClass());
        }
        return map.isEmpty() ? null : map;
    }

    private static void putNormalized(Map<String, Object> map, String key, Object value) {
        Object normalized = normalize(value);
        if (normalized != null) {
            map.put(key, normalized);
        }
    }

    /**
     * A deep copy as readers see it: a map whose keys are all indexes comes back as a List.
     */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = asMap(node);
        int size = 0;
        for (String key : map.keySet()) {
            if (!key.matches("0|[1-9][0-9]{0,8}")) {
                Map<String, Object> result = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    result.put(entry.getKey(), copy(entry.getValue()));
                }
                return result;
            }
            // Any map whose keys are all indexes becomes a List here, however sparse: keys "0" and
            // "5" give six entries, four of them null. Firebase returns such a node as a List only
            // when more than half the indexes up to the highest hold values, and as a Map
            // otherwise.
            size = Math.max(size, Integer.parseInt(key) + 1);
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            list.add(copy(map.get(String.valueOf(i))));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static String lastKey(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
