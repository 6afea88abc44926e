// Stand-in for the Firebase Realtime Database client: a reference to one path in the shared
// in-memory tree. Writes take effect at once; listeners hear of them later on the main thread.
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    /** The path may hold several names joined by '/'; one that names no child is refused. */
    public DatabaseReference child(String path) {
        List<String> to = FirebaseDatabase.concat(mPath, path);
        if (to.size() == mPath.size()) throw new IllegalArgumentException("empty path: " + path);
        return new DatabaseReference(to);
    }

    public DatabaseReference push() {
        return child(FirebaseDatabase.pushKey());
    }

    /** The last name of the path; null at the root. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /** Replaces the value here; null, or an object with nothing in it, removes it. */
    public void setValue(Object value) {
        FirebaseDatabase.write(mPath, Collections.singletonMap("", value));
    }

    /** Sets each key (a name or a path) and leaves the other children as they are. */
    public void updateChildren(Map<String, Object> update) {
        FirebaseDatabase.write(mPath, update);
    }

    /** Gets the value now, then after every write that changes it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listen(listener, true);
        return listener;
    }

    /** Gets the value as it is now, once. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (FirebaseDatabase.LOCK) {
            snapshot = new DataSnapshot(getKey(), FirebaseDatabase.read(mPath));
        }
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /**
     * Runs the handler on the value here and writes what it leaves, in one step that no other
     * write comes between; the handler hears of the outcome later, on the main thread.
     */
    public void runTransaction(final Transaction.Handler handler) {
        final DataSnapshot snapshot;
        synchronized (FirebaseDatabase.LOCK) {
            MutableData data = new MutableData(FirebaseDatabase.read(mPath));
            handler.doTransaction(data);
            setValue(data.getValue());
            snapshot = new DataSnapshot(getKey(), FirebaseDatabase.read(mPath));
        }
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, true, snapshot);
            }
        });
    }

    public Query orderByChild(String path) {
        return new Query(mPath, FirebaseDatabase.concat(Collections.<String>emptyList(), path), null);
    }
}
