/*
 * Application subclass that keeps a static handle to the application context and one shared
 * loading dialog, and returns the root Firebase database reference at a fixed URL.
 */
package com.zalvitro.android.werewolfx;

import android.app.Application;
import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalvitro.android.werewolfx.dialogs.LoadingDialog;

public class Werewolfx extends Application {

    private static LoadingDialog mLoadingDialog;
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getAppContext returns null until the application has been created.
        mContext = this;
    }

    public static Context getAppContext(){
        return mContext;
    }

    public static DatabaseReference getDatabaseReference() {
        return FirebaseDatabase.getInstance().getReferenceFromUrl("https://sample-db.example/");
    }

    /**
     * A non-null context shows a new dialog unless one is already showing. Null dismisses the
     * current one, so each show is ended by a later call passing null.
     */
    public static void setLoadingDialog(Context context) {
        if (context != null) {
            if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                mLoadingDialog = new LoadingDialog(context);
                mLoadingDialog.show();
            }
        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }

}
