// Stand-in for the Firebase Realtime Database client: hears the value at a path.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    /** Never called by this stand-in: nothing here can fail or be refused. */
    void onCancelled(DatabaseError databaseError);
}
