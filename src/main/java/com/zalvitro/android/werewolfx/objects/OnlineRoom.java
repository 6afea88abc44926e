/*
 * Online room record built with defaults or from a Firebase DataSnapshot, with game progress kept
 * in a nested GameLevel read from the level child. setOnlineRoom copies one room's fields into
 * another and shares that GameLevel rather than cloning it.
 */
package com.zalvitro.android.werewolfx.objects;

import com.google.firebase.database.DataSnapshot;

public class OnlineRoom {
    private String mRoomId;
    private String mRoomNumber;
    private long mMode;
    private String mKey;
    private long mRoomStatus;
    private GameLevel mLevel;
    private String mFirstKilled;
    private long mMemberCounts;
    public OnlineRoom(){
        mMemberCounts = 0;
        mRoomId = "";
        mRoomNumber = "";
        mMode = 0;
        // Only key starts as null rather than an empty string, and getKey returns null until a key
        // is set or read.
        mKey = null;
        mRoomStatus = 0;
        mLevel = new GameLevel();
        mFirstKilled = "";
    }

    /**
     * Each child is read only when present, and a missing child leaves the Java default. Without
     * roomId or firstKilled those strings are null, key stays null, counters are 0, and without
     * level getLevel returns null instead of a zeroed GameLevel. Present numeric values must be
     * whole numbers, which Firebase returns as Long, or the cast throws ClassCastException.
     */
    public OnlineRoom(DataSnapshot dataSnapshot){
        if (dataSnapshot.child("roomId").getValue() != null)
            mRoomId = (String) dataSnapshot.child("roomId").getValue();
        if (dataSnapshot.child("roomNumber").getValue() != null)
            mRoomNumber = (String) dataSnapshot.child("roomNumber").getValue();
        if (dataSnapshot.child("mode").getValue() != null)
            mMode = (long) dataSnapshot.child("mode").getValue();
        if (dataSnapshot.child("key").getValue() != null)
            mKey = (String) dataSnapshot.child("key").getValue();
        if (dataSnapshot.child("roomStatus").getValue() != null)
            mRoomStatus = (long) dataSnapshot.child("roomStatus").getValue();
        // GameLevel applies its own per-child checks to the nested snapshot, so a level holding
        // only gameDate 2 gives a flow and status of 0.
        if (dataSnapshot.child("level").getValue() != null)
            mLevel = new GameLevel(dataSnapshot.child("level"));
        if (dataSnapshot.child("firstKilled").getValue() != null)
            mFirstKilled = (String) dataSnapshot.child("firstKilled").getValue();
        if (dataSnapshot.child("memberCounts").getValue() != null)
            mMemberCounts = (long) dataSnapshot.child("memberCounts").getValue();
    }

    /**
     * Leaves this instance untouched and copies every field of room into online.
     */
    public void setOnlineRoom(OnlineRoom online,OnlineRoom room){
        online.setRoomId(room.getRoomId());
        online.setRoomNumber(room.getRoomNumber());
        online.setMode(room.getMode());
        online.setKey(room.getKey());
        online.setRoomStatus(room.getRoomStatus());
        // Assigns the same GameLevel object, so a later change through either room's level shows
        // in both rooms.
        online.setLevel(room.getLevel());
        online.setFirstKilled(room.getFirstKilled());
        online.setMemberCounts(room.getMemberCounts());

    }
    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public String getRoomNumber() {
        return mRoomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        mRoomNumber = roomNumber;
    }

    public long getMode() {
        return mMode;
    }

    public void setMode(long mode) {
        mMode = mode;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public long getRoomStatus() {
        return mRoomStatus;
    }

    public void setRoomStatus(long roomStatus) {
        mRoomStatus = roomStatus;
    }

    public GameLevel getLevel() {
        return mLevel;
    }

    public void setLevel(GameLevel level) {
        mLevel = level;
    }

    public String getFirstKilled() {
        return mFirstKilled;
    }

    public void setFirstKilled(String firstKilled) {
        mFirstKilled = firstKilled;
    }

    public long getMemberCounts() {
        return mMemberCounts;
    }

    public void setMemberCounts(long memberCounts) {
        mMemberCounts = memberCounts;
    }
}
