/*
 * Keeps one app-wide login state and signs the device's user in against the Firebase users node.
 * loginFireBase first reads the user id saved in the user_data SharedPreferences file. With no
 * saved id it pushes a new users entry; otherwise it reads the users node once and then resumes
 * the stored user, asks the activity to register, or registers again under a new key. Each path
 * that succeeds calls saveUserInfo before calling the activity's LoginDataListener. The getters
 * read the preferences rather than the in-memory fields.
 */
package com.zalvitro.android.werewolfx.user;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.objects.User;

import static com.zalvitro.android.werewolfx.util.Constants.USERS;
import static com.zalvitro.android.werewolfx.util.Constants.USERS_IS_LOGIN;
import static com.zalvitro.android.werewolfx.util.Constants.USER_DATA;
import static com.zalvitro.android.werewolfx.util.Constants.USER_EMAIL;
import static com.zalvitro.android.werewolfx.util.Constants.USER_FB_ID;
import static com.zalvitro.android.werewolfx.util.Constants.USER_ID;
import static com.zalvitro.android.werewolfx.util.Constants.USER_IMAGE;
import static com.zalvitro.android.werewolfx.util.Constants.USER_NAME;

public class UserManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share the same mUserId and mUser.
     */
    private static final UserManager ourInstance = new UserManager();
    /**
     * Replaced on every loginFireBase call, so the asynchronous database callback reports to
     * whichever activity was passed last.
     */
    private LoginDataListener mLoginDataListener;
    private String mUserId;
    private User mUser;

    public interface LoginDataListener {
        void onLoginSuccess();

        void onRegister();
    }

    private UserManager() {
        mUserId = "";
        mUser = new User();
    }

    public static UserManager getInstance() {
        return ourInstance;
    }

    public void loginFireBase(final String inputUserName, final Activity aty) {
        // The cast throws ClassCastException unless the activity implements LoginDataListener, so
        // callers must pass such an activity.
        mLoginDataListener = (LoginDataListener) aty;

        // Get saved user Id
        mUserId = Werewolfx.getAppContext()
                .getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
                .getString(USER_ID, "");
        if ("".equals(mUserId)) {
            // No user id saved on this device
            // Autogenerate key, user and register
            mUserId = Werewolfx.getDatabaseReference().child(USERS).push().getKey();
            mUser = new User(inputUserName, mUserId, true, 0, null,
                    null, "", 100, 100);

            // Write user data to firebase
            Werewolfx.getDatabaseReference().child(USERS).child(mUserId).setValue(mUser);
            saveUserInfo();
            mLoginDataListener.onLoginSuccess();
        } else {
            // Check whether the saved user id exists in firebase
            Werewolfx.getDatabaseReference().child(USERS)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // The whole users node is read once and then checked for the saved id;
                            // getUserId rereads preferences, which still hold the same id as
                            // mUserId at this point.
                            if (dataSnapshot.hasChild(UserManager.getInstance().getUserId())) {
                                DataSnapshot userSnapshot = dataSnapshot.child(UserManager.getInstance()
                                        .getUserId());

                                // Mark user as logged in
                                Werewolfx.getDatabaseReference().child(USERS).child(mUserId)
                                        .child(USERS_IS_LOGIN).setValue(true);

                                // Login success with saved user id
                                mUser = new User(userSnapshot);
                                // Rebuilding mUser from the snapshot lets saveUserInfo store the
                                // server's profile fields in place of older local values, when the
                                // login type is 0.
                                saveUserInfo();
                                mLoginDataListener.onLoginSuccess();

                            } else if ("".equals(inputUserName)){
                                // If user input is empty, still need input name

                                Toast.makeText(Werewolfx.getAppContext(), R.string.login_missing_account,
                                        Toast.LENGTH_SHORT).show();
                                // Nothing is written or saved on this path, and mUserId keeps the
                                // saved id that was not found.
                                mLoginDataListener.onRegister();

                            } else {
                                // Invalid saved user id, still can register with input name
                                mUserId = Werewolfx.getDatabaseReference().child(USERS)
                                        .push().getKey();
                                // The saved id is dropped for a fresh push key, and saveUserInfo
                                // below replaces it in preferences when the login type is 0.
                                mUser = new User(inputUserName, mUserId, true, 0, null,
                                        null, "", 100, 100);

                                // Write user data to firebase
                                Werewolfx.getDatabaseReference().child(USERS).child(mUserId)
                                        .setValue(mUser);
                                saveUserInfo();
                                mLoginDataListener.onLoginSuccess();
                                Toast.makeText(Werewolfx.getAppContext(), R.string.login_re_register,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        // A cancelled or failed read calls neither listener method, so the
                        // activity gets no callback at all.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // No cancel behavior
                        }
                    });
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * getters below see the new values immediately. When the login type is not 0, nothing is
     * stored and the getters keep returning the earlier saved values, or "" if none were saved.
     */
    private void saveUserInfo() {
        // Save user only for login type 0
        if (0 == mUser.getLoginType()) {
            Werewolfx.getAppContext()
                    .getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
                    .edit()
                    .putString(USER_NAME, mUser.getName())
                    .putString(USER_ID, mUser.getId())
                    .putString(USER_EMAIL, mUser.getEmail())
                    .putString(USER_IMAGE, mUser.getImage())
                    .putString(USER_FB_ID, mUser.getFbId())
                    .apply();
        }
    }

    /**
     * Reads preferences on every call instead of using mUserId, returning "" until a profile has
     * been saved; getUserName and getUserImage work the same way.
     */
    public String getUserId() {
        return Werewolfx.getAppContext()
                .getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
                .getString(USER_ID, "");
    }

    public String getUserName() {
        return Werewolfx.getAppContext()
                .getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
                .getString(USER_NAME, "");
    }

    public String getUserImage() {
        return Werewolfx.getAppContext()
                .getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
                .getString(USER_IMAGE, "");
    }
}
