/*
 * Player record for a game room, built with defaults, from a Firebase DataSnapshot, or from an id,
 * name, number and image. Every field is a plain mutable value, and setGameMember copies all of
 * them from one member into another.
 */
package com.zalvitro.android.werewolfx.objects;

import com.google.firebase.database.DataSnapshot;

public class GameMember {

    private String mMemberId;
    private String mMemberName;
    private long mMemberNumber;
    private String mMemberStatus;
    private boolean mIsOnline;
    private String mMemberChar;
    private boolean mIsChecked;
    private String mMemberImage;

    public GameMember() {
        mMemberId = "";
        mMemberName = "";
        mMemberNumber = 1;
        mMemberStatus = "0";
        mIsOnline = true;
        mMemberChar = "";
        mIsChecked = false;
        mMemberImage = "";
    }

    /**
     * Each child is read only when present. Unlike the no-arg constructor, a missing child leaves
     * the Java default: null for strings, 0 for memberNumber, and false for isOnline and
     * isChecked. For example, a snapshot holding only memberId yields a member with a null name
     * who is not online.
     */
    public GameMember(DataSnapshot dataSnapshot) {
        if (dataSnapshot.child("memberId").getValue() != null)
            mMemberId = (String) dataSnapshot.child("memberId").getValue();
        if (dataSnapshot.child("memberName").getValue() != null)
            mMemberName = (String) dataSnapshot.child("memberName").getValue();
        // memberNumber must be a whole number, which Firebase returns as Long. Any other type
        // makes the cast throw ClassCastException, and the String and boolean casts below have the
        // same requirement.
        if (dataSnapshot.child("memberNumber").getValue() != null)
            mMemberNumber = (long) dataSnapshot.child("memberNumber").getValue();
        if (dataSnapshot.child("memberStatus").getValue() != null)
            mMemberStatus = (String) dataSnapshot.child("memberStatus").getValue();
        if (dataSnapshot.child("isOnline").getValue() != null)
            mIsOnline = (boolean) dataSnapshot.child("isOnline").getValue();
        if (dataSnapshot.child("memberChar").getValue() != null)
            mMemberChar = (String) dataSnapshot.child("memberChar").getValue();
        if (dataSnapshot.child("isChecked").getValue() != null)
            mIsChecked = (boolean) dataSnapshot.child("isChecked").getValue();
        if (dataSnapshot.child("memberImage").getValue() != null)
            mMemberImage = (String) dataSnapshot.child("memberImage").getValue();
    }

    /**
     * Sets the same status, online, char and checked values as the no-arg constructor; only the
     * four given values differ.
     */
    public GameMember(String id, String name, long number, String image) {
        mMemberId = id;
        mMemberName = name;
        mMemberNumber = number;
        mMemberStatus = "0";
        mIsOnline = true;
        mMemberChar = "";
        mIsChecked = false;
        mMemberImage = image;
    }

    /**
     * Leaves this instance untouched and copies all eight fields from mem into member, so it can
     * be called on any GameMember; member and mem must both be non-null.
     */
    public void setGameMember(GameMember member, GameMember mem) {
        member.setMemberId(mem.getMemberId());
        member.setMemberName(mem.getMemberName());
        member.setMemberNumber(mem.getMemberNumber());
        member.setMemberStatus(mem.getMemberStatus());
        member.setIsOnline(mem.isIsOnline());
        member.setMemberChar(mem.getMemberChar());
        member.setIsChecked(mem.isIsChecked());
        member.setMemberImage(mem.getMemberImage());
    }

    public String getMemberId() {
        return mMemberId;
    }

    public void setMemberId(String memberId) {
        mMemberId = memberId;
    }

    public String getMemberName() {
        return mMemberName;
    }

    public void setMemberName(String memberName) {
        mMemberName = memberName;
    }

    public long getMemberNumber() {
        return mMemberNumber;
    }

    public void setMemberNumber(long memberNumber) {
        mMemberNumber = memberNumber;
    }

    public String getMemberStatus() {
        return mMemberStatus;
    }

    public void setMemberStatus(String memberStatus) {
        mMemberStatus = memberStatus;
    }

    public boolean isIsOnline() {
        return mIsOnline;
    }

    public void setIsOnline(boolean isOnline) {
        mIsOnline = isOnline;
    }

    public String getMemberChar() {
        return mMemberChar;
    }

    public void setMemberChar(String memberChar) {
        mMemberChar = memberChar;
    }

    public boolean isIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public String getMemberImage() {
        return mMemberImage;
    }

    public void setMemberImage(String memberImage) {
        mMemberImage = memberImage;
    }
}
