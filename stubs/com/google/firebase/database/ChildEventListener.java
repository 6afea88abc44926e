// Stand-in for the Firebase Realtime Database client: hears the children of a path or query
// come, change and go. The String is the key of the child before it, null for the first.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    /** Never called by this stand-in: children keep key order. */
    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    /** Never called by this stand-in: nothing here can fail or be refused. */
    void onCancelled(DatabaseError databaseError);
}
