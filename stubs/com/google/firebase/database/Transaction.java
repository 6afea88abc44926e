// Stand-in for the Firebase Realtime Database client: the handler of a transaction, and what its
// doTransaction returns.
package com.google.firebase.database;

public class Transaction {
    private Transaction() {
    }

    /** Writes what the handler left in data. */
    public static Result success(MutableData data) {
        return new Result();
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private Result() {
        }
    }
}
