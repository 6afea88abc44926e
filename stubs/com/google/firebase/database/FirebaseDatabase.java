// Stand-in for the Firebase Realtime Database client: one in-memory tree per process, shared
// by every reference whatever its URL; nothing goes over a network. Listeners are called later,
// on the Android main thread. The tree starts from /database.json on the class path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Whole-number keys first, by number; then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = asIndex(a), y = asIndex(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    static final Object LOCK = new Object();
    static final List<Query.Registration> REGISTRATIONS = new ArrayList<>();
    /** Null when empty; otherwise a leaf value or an unmodifiable map sorted by KEY_ORDER. */
    private static Object sRoot;
    private static boolean sLoaded;
    private static long sLastPush;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    private static Long asIndex(String key) {
        return key.matches("0|-?[1-9][0-9]{0,9}") ? Long.valueOf(key) : null;
    }

    static List<String> concat(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return Collections.unmodifiableList(out);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Reads at path; the tree is loaded from /database.json on first use. Call under LOCK. */
    static Object read(List<String> path) {
        if (!sLoaded) {
            sLoaded = true;
            InputStream in = FirebaseDatabase.class.getResourceAsStream("/database.json");
            if (in != null) {
                try (Scanner scanner = new Scanner(in, "UTF-8")) {
                    sRoot = toNode(new JSONObject(scanner.useDelimiter("\\A").next()));
                } catch (JSONException e) {
                    throw new IllegalStateException("database.json", e);
                }
            }
        }
        return get(sRoot, path);
    }

    /** Sets each relative path of updates under base in one step, then tells the listeners. */
    static void write(List<String> base, Map<String, Object> updates) {
        synchronized (LOCK) {
            Object before = read(Collections.<String>emptyList());
            Object after = before;
            for (Map.Entry<String, Object> e : updates.entrySet()) {
                after = put(after, concat(base, e.getKey()), 0, toNode(e.getValue()));
            }
            sRoot = after;
            for (Query.Registration r : REGISTRATIONS) {
                r.changed(get(before, r.path), get(after, r.path), false);
            }
        }
    }

    /** Copies the maps along path, leaving the old tree as it was. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                map.put((String) e.getKey(), e.getValue());
            }
        }
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    /** Turns a written value into a tree node: String, Long, Double, Boolean or a map. */
    static Object toNode(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), e.getValue());
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, json.opt(key));
            }
        } else {
            for (Method m : value.getClass().getMethods()) {
                String prop = property(m);
                if (prop == null) continue;
                try {
                    map.put(prop, m.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(prop, e);
                }
            }
        }
        for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> e = it.next();
            e.setValue(toNode(e.getValue()));
            if (e.getValue() == null) it.remove();
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    /** getMemberName gives memberName, isIsOnline gives isOnline; other methods give null. */
    private static String property(Method m) {
        String name = m.getName();
        int start;
        if (name.startsWith("get") && name.length() > 3) start = 3;
        else if (name.startsWith("is") && name.length() > 2 && (m.getReturnType() == boolean.class
                || m.getReturnType() == Boolean.class)) start = 2;
        else return null;
        if (m.getParameterTypes().length > 0 || Modifier.isStatic(m.getModifiers())
                || m.getDeclaringClass() == Object.class) return null;
        return Character.toLowerCase(name.charAt(start)) + name.substring(start + 1);
    }

    /** A new key that sorts after every key given before it. */
    static synchronized String pushKey() {
        sLastPush = Math.max(sLastPush + 1, System.currentTimeMillis() * 1000);
        return "-p" + Long.toString(sLastPush, 36);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
