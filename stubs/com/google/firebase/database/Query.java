// Stand-in for the Firebase Realtime Database client: a path in the shared tree, optionally
// narrowed to the children whose given child equals a number.
package com.google.firebase.database;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps listeners in the shared list under the database lock. On each write it compares the old
 * and new value at a path and posts events to the main thread: value events, or child added,
 * changed and removed events for the children the query keeps. Events already posted for a
 * listener that has since been removed are dropped.
 */
public class Query {
    final List<String> mPath;
    private final List<String> mOrderBy;
    private final Double mEqualTo;

    Query(List<String> path, List<String> orderBy, Double equalTo) {
        mPath = path;
        mOrderBy = orderBy;
        mEqualTo = equalTo;
    }

    public Query equalTo(double value) {
        return new Query(mPath, mOrderBy, value);
    }

    /** Added events for the children matching now, then one event per change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listen(listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        unlisten(listener, true);
    }

    public void removeEventListener(ChildEventListener listener) {
        unlisten(listener, false);
    }

    void listen(Object listener, boolean value) {
        synchronized (FirebaseDatabase.LOCK) {
            Registration r = new Registration(listener, value);
            FirebaseDatabase.REGISTRATIONS.add(r);
            r.changed(null, FirebaseDatabase.read(mPath), true);
        }
    }

    /** Stops the listener at this path, whatever query it was added on; a null one is refused. */
    private void unlisten(Object listener, boolean value) {
        if (listener == null) throw new NullPointerException("listener must not be null");
        synchronized (FirebaseDatabase.LOCK) {
            for (Iterator<Registration> it = FirebaseDatabase.REGISTRATIONS.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.value == value && r.path.equals(mPath)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    /** A listener added on this query; its events are posted with the value as they were made. */
    class Registration {
        final List<String> path = mPath;
        final Object listener;
        final boolean value;
        volatile boolean active = true;

        Registration(Object listener, boolean value) {
            this.listener = listener;
            this.value = value;
        }

        /** Posts the events for one write that took the value at path from before to after. */
        void changed(Object before, final Object after, boolean added) {
            if (value) {
                if (added || (before == null ? after != null : !before.equals(after))) {
                    final ValueEventListener l = (ValueEventListener) listener;
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            l.onDataChange(new DataSnapshot(key(), after));
                        }
                    });
                }
                return;
            }
            final ChildEventListener l = (ChildEventListener) listener;
            Map<String, Object> was = matching(before), now = matching(after);
            for (final Map.Entry<String, Object> e : was.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
                        }
                    });
                }
            }
            String previous = null;
            for (final Map.Entry<String, Object> e : now.entrySet()) {
                final Object old = was.get(e.getKey());
                final String prev = previous;
                previous = e.getKey();
                if (old != null && old.equals(e.getValue())) continue;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                        if (old == null) l.onChildAdded(snapshot, prev);
                        else l.onChildChanged(snapshot, prev);
                    }
                });
            }
        }

        private String key() {
            return path.isEmpty() ? null : path.get(path.size() - 1);
        }

        /** The children of node that the query keeps, in key order. */
        private Map<String, Object> matching(Object node) {
            // Children stay in key order even after orderByChild, and this code never calls
            // onChildMoved. Firebase differs: it orders such a query by the child's value and
            // reports moves.
            Map<String, Object> out = new LinkedHashMap<>();
            if (!(node instanceof Map)) return out;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                Object c = mOrderBy == null ? null : FirebaseDatabase.get(e.getValue(), mOrderBy);
                if (mEqualTo == null || c instanceof Number
                        && ((Number) c).doubleValue() == mEqualTo) {
                    out.put((String) e.getKey(), e.getValue());
                }
            }
            return out;
        }

        private void deliver(final Runnable event) {
            FirebaseDatabase.post(new Runnable() {
                @Override
                public void run() {
                    if (active) event.run();
                }
            });
        }
    }
}
