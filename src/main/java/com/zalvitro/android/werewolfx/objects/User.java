/*
 * Player profile with account details, audio levels and win statistics. It is created with
 * defaults, from a Firebase DataSnapshot, or from login details with fresh statistics. Counters
 * are stored as long, while the numeric constructor parameters and setters take int and widen on
 * assignment, and the average win rate is kept as text.
 */
package com.zalvitro.android.werewolfx.objects;

import com.google.firebase.database.DataSnapshot;

public class User {
    private String mName;
    private String mId;
    private boolean mIsLogin;
    private long mLoginType;
    private String mEmail;
    private String mFbId;
    private String mImage;
    private long mBackgroundMusic;
    private long mMusicEffect;
    private String mAverageWinRate;
    private long mTotalGames;
    private long mModeWins1;
    private long mWolfWins;
    private long mSeerWins;
    private long mVillagerWins;
    public User(){
        mName = "";
        mId = "";
        mIsLogin = false;
        mLoginType = 0;
        mEmail = "";
        mFbId = "";
        mImage = "";
        // Only this constructor sets 100 as a default; the snapshot constructor falls back to 0
        // when an audio value is missing.
        mBackgroundMusic = 100;
        mMusicEffect = 100;
        mAverageWinRate = "0.0";
        mTotalGames = 0;
        mModeWins1 = 0;
        mWolfWins = 0;
        mSeerWins = 0;
        mVillagerWins = 0;
    }
    /**
     * Each child is read only when present, and a missing one leaves the Java default rather than
     * the no-arg defaults. For example, a snapshot without backgroundMusic gives 0 instead of 100,
     * and one without averageWinRate gives null instead of "0.0".
     */
    public User(DataSnapshot dataSnapshot){
        if (dataSnapshot.child("name").getValue() != null)
            mName = (String) dataSnapshot.child("name").getValue();
        if (dataSnapshot.child("id").getValue() != null)
            mId = (String) dataSnapshot.child("id").getValue();
        // isLogin must hold a boolean, the numeric children must be whole numbers that Firebase
        // returns as Long, and averageWinRate must be a string; any other type makes its cast
        // throw ClassCastException.
        if (dataSnapshot.child("isLogin").getValue() != null)
            mIsLogin = (boolean) dataSnapshot.child("isLogin").getValue();
        if (dataSnapshot.child("loginType").getValue() != null)
            mLoginType = (long) dataSnapshot.child("loginType").getValue();
        if (dataSnapshot.child("email").getValue() != null)
            mEmail = (String) dataSnapshot.child("email").getValue();
        if (dataSnapshot.child("fbId").getValue() != null)
            mFbId = (String) dataSnapshot.child("fbId").getValue();
        if (dataSnapshot.child("image").getValue() != null)
            mImage = (String) dataSnapshot.child("image").getValue();
        if (dataSnapshot.child("backgroundMusic").getValue() != null)
            mBackgroundMusic = (long) dataSnapshot.child("backgroundMusic").getValue();
        if (dataSnapshot.child("musicEffect").getValue() != null)
            mMusicEffect = (long) dataSnapshot.child("musicEffect").getValue();
        if (dataSnapshot.child("averageWinRate").getValue() != null)
            mAverageWinRate = (String) dataSnapshot.child("averageWinRate").getValue();
        if (dataSnapshot.child("totalGames").getValue() != null)
            mTotalGames = (long) dataSnapshot.child("totalGames").getValue();
        if (dataSnapshot.child("modeWins1").getValue() != null)
            mModeWins1 = (long) dataSnapshot.child("modeWins1").getValue();
        if (dataSnapshot.child("wolfWins").getValue() != null)
            mWolfWins = (long) dataSnapshot.child("wolfWins").getValue();
        if (dataSnapshot.child("seerWins").getValue() != null)
            mSeerWins = (long) dataSnapshot.child("seerWins").getValue();
        if (dataSnapshot.child("villagerWins").getValue() != null)
            mVillagerWins = (long) dataSnapshot.child("villagerWins").getValue();
    }

    /**
     * Account and audio values come from the arguments, while statistics start at zero and the
     * rate at "0.0", as in the no-arg constructor. The int arguments widen to long, so a loginType
     * of 2 is stored as 2L.
     */
    public User(String name, String id, boolean isLogin,
                int loginType, String email, String fbId,
                String image, int background, int musicEffect){
        mName = name;
        mId = id;
        mIsLogin = isLogin;
        mLoginType = loginType;
        mEmail = email;
        mFbId = fbId;
        mImage = image;
        mBackgroundMusic = background;
        mMusicEffect = musicEffect;
        mAverageWinRate = "0.0";
        mTotalGames = 0;
        mModeWins1 = 0;
        mWolfWins = 0;
        mSeerWins = 0;
        mVillagerWins = 0;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public boolean isIsLogin() {
        return mIsLogin;
    }

    public void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;
    }

    public long getLoginType() {
        return mLoginType;
    }

    /**
     * Takes an int and widens it into the long field, so this setter can only store values within
     * int range, while the snapshot constructor can store any long.
     */
    public void setLoginType(int loginType) {
        mLoginType = loginType;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getFbId() {
        return mFbId;
    }

    public void setFbId(String fbId) {
        mFbId = fbId;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public long getBackgroundMusic() {
        return mBackgroundMusic;
    }

    /**
     * Uses the same int-to-long widening as setLoginType, and so do the statistic setters below.
     */
    public void setBackgroundMusic(int backgroundMusic) {
        mBackgroundMusic = backgroundMusic;
    }

    public long getMusicEffect() {
        return mMusicEffect;
    }

    public void setMusicEffect(int musicEffect) {
        mMusicEffect = musicEffect;
    }

    /**
     * The rate is returned as text, so the caller has to parse it before doing any arithmetic.
     */
    public String getAverageWinRate() {
        return mAverageWinRate;
    }

    public void setAverageWinRate(String averageWinRate) {
        mAverageWinRate = averageWinRate;
    }

    public long getTotalGames() {
        return mTotalGames;
    }

    public void setTotalGames(int totalGames) {
        mTotalGames = totalGames;
    }

    public long getModeWins1() {
        return mModeWins1;
    }

    public void setModeWins1(int modeWins1) {
        mModeWins1 = modeWins1;
    }

    public long getWolfWins() {
        return mWolfWins;
    }

    public void setWolfWins(int wolfWins) {
        mWolfWins = wolfWins;
    }

    public long getSeerWins() {
        return mSeerWins;
    }

    public void setSeerWins(int seerWins) {
        mSeerWins = seerWins;
    }

    public long getVillagerWins() {
        return mVillagerWins;
    }

    public void setVillagerWins(int villagerWins) {
        mVillagerWins = villagerWins;
    }
}
