// Stand-in for the Firebase Realtime Database client: the value a transaction reads and may change.
package com.google.firebase.database;

public class MutableData {
    private Object mValue;

    MutableData(Object value) {
        mValue = value;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }
}
