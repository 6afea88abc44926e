/*
 * Mutable holder of three strings with plain getters and setters and fixed starting values. Unlike
 * the other objects, it has no snapshot constructor.
 */
package com.zalvitro.android.werewolfx.objects;

public class Members {
    private String mAvailable;
    private String mCurrent;
    private String mMasterInfo;
    public Members(){
        mAvailable = "1";
        mCurrent = "";
        mMasterInfo = "1";
    }

    public String getAvailable() {
        return mAvailable;
    }

    public void setAvailable(String available) {
        mAvailable = available;
    }

    public String getCurrent() {
        return mCurrent;
    }

    public void setCurrent(String current) {
        mCurrent = current;
    }

    public String getMasterInfo() {
        return mMasterInfo;
    }

    public void setMasterInfo(String masterInfo) {
        mMasterInfo = masterInfo;
    }
}
