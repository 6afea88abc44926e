// Stand-in for the Firebase Realtime Database client: the value at one path of the shared tree
// as it was when the event was made.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    /** A String, Long, Double or Boolean; an unmodifiable Map for a node with children; or null. */
    public Object getValue() {
        return mValue;
    }

    /** The path may hold several names joined by '/'; an empty one names no child (null value). */
    public DataSnapshot child(String path) {
        List<String> to = FirebaseDatabase.concat(Collections.<String>emptyList(), path);
        if (to.isEmpty()) return new DataSnapshot(path, null);
        return new DataSnapshot(to.get(to.size() - 1), FirebaseDatabase.get(mValue, to));
    }

    public boolean hasChild(String path) {
        return child(path).getValue() != null;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) mValue).entrySet()) {
                out.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }
}
