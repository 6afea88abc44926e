/*
 * Game progress holder with three long counters. They start at zero or are read from a Firebase
 * DataSnapshot, and a later snapshot can update them in place.
 */
package com.zalvitro.android.werewolfx.objects;

import com.google.firebase.database.DataSnapshot;

public class GameLevel {
    private long mGameDate;
    private long mGameFlow;
    private long mGameStatus;

    public GameLevel() {
        mGameDate = 0;
        mGameFlow = 0;
        mGameStatus = 0;
    }

    /**
     * The gameDate, gameFlow and gameStatus children are read only when present, and a missing
     * child leaves its field at 0. Each present value must unbox to long, which is how Firebase
     * returns whole numbers; otherwise the cast throws ClassCastException.
     */
    public GameLevel(DataSnapshot dataSnapshot) {
        if (dataSnapshot.child("gameDate").getValue() != null)
            mGameDate = (long) dataSnapshot.child("gameDate").getValue();
        if (dataSnapshot.child("gameFlow").getValue() != null)
            mGameFlow = (long) dataSnapshot.child("gameFlow").getValue();
        if (dataSnapshot.child("gameStatus").getValue() != null)
            mGameStatus = (long) dataSnapshot.child("gameStatus").getValue();
    }

    /**
     * Partial update: only children present in the snapshot overwrite fields. For example, a
     * snapshot holding only gameFlow 3 sets that field and keeps the other two values.
     */
    public void setGameLevel(DataSnapshot dataSnapshot) {
        if (dataSnapshot.child("gameDate").getValue() != null)
            setGameDate((long) dataSnapshot.child("gameDate").getValue());
        if (dataSnapshot.child("gameFlow").getValue() != null)
            setGameFlow((long) dataSnapshot.child("gameFlow").getValue());
        if (dataSnapshot.child("gameStatus").getValue() != null)
            setGameStatus((long) dataSnapshot.child("gameStatus").getValue());
    }

    public long getGameDate() {
        return mGameDate;
    }

    public void setGameDate(long gameDate) {
        mGameDate = gameDate;
    }

    public long getGameFlow() {
        return mGameFlow;
    }

    public void setGameFlow(long gameFlow) {
        mGameFlow = gameFlow;
    }

    public long getGameStatus() {
        return mGameStatus;
    }

    public void setGameStatus(long gameStatus) {
        mGameStatus = gameStatus;
    }
}
