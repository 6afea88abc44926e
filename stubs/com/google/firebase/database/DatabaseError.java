// Stand-in for the Firebase Realtime Database client: the error a listener's onCancelled would
// get. The stand-in never fails, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
