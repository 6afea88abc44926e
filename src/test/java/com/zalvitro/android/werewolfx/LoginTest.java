/*
 * Drives the login screen from the launcher through AppDriver, then checks the users node and the
 * saved preferences. A new name signs up and opens the news tab. A saved id found in the database
 * logs in with one tap. A saved id missing from it falls back to asking for a name. An empty name
 * is refused, a long name is cut to 20 characters, and back closes both activities.
 */
package com.zalvitro.android.werewolfx;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.objects.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.zalvitro.android.werewolfx.AppDriver.db;
import static com.zalvitro.android.werewolfx.AppDriver.prefs;
import static com.zalvitro.android.werewolfx.AppDriver.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppDriver mApp;

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @After
    public void tearDown() {
        if (mApp != null) mApp.close();
    }

    @Test
    public void signUpWritesTheUserAndOpensTheNewsTab() {
        mApp = AppDriver.signUp("Alice");

        // The saved user_id is the key of the user's node under users.
        String id = prefs().getString("user_id", "");
        Map<?, ?> user = (Map<?, ?>) read("users/" + id);
        assertEquals("Alice", user.get("name"));
        assertEquals(true, user.get("isLogin"));
        assertTrue(mApp.login.get().isFinishing());
        assertNotNull(mApp.activity().getSupportFragmentManager().findFragmentByTag(WerewolfxPresenter.NEWS));
        assertEquals(View.VISIBLE, mApp.activity().findViewById(R.id.navigation_bar).getVisibility());
    }

    @Test
    public void savedUserLogsInWithOneTap() {
        db().child("users/u1").setValue(new User("Bob", "u1", false, 0, null, null, "", 100, 100));
        prefs().edit().putString("user_id", "u1").commit();

        mApp = new AppDriver().launch();
        EditText name = mApp.login.get().findViewById(R.id.login_name_edit);
        // When a saved id exists, the name field is hidden and the button is relabelled.
        // tapLogin(null) then types nothing.
        assertEquals(View.GONE, name.getVisibility());
        assertEquals("Log in", ((TextView) mApp.login.get().findViewById(R.id.login_guest_text)).getText().toString());
        mApp.tapLogin(null).returnFromLogin();

        assertEquals(true, read("users/u1/isLogin"));
        assertEquals("Bob", prefs().getString("user_name", ""));
        assertNotNull(mApp.activity().getSupportFragmentManager().findFragmentByTag(WerewolfxPresenter.NEWS));
    }

    @Test
    public void savedIdMissingFromTheDatabaseAsksForANameThenRegistersAnew() {
        prefs().edit().putString("user_id", "gone").commit();
        mApp = new AppDriver().launch().tapLogin(null);

        assertEquals("Account not found: enter a name", AppDriver.lastToast());
        assertEquals(View.VISIBLE, mApp.login.get().findViewById(R.id.login_name_edit).getVisibility());
        // An absent users node shows that the failed lookup wrote nothing.
        assertEquals(null, read("users"));

        mApp.tapLogin("Carol").returnFromLogin();
        String id = prefs().getString("user_id", "");
        // A fresh id is made instead of the stale one being reused.
        assertNotEquals("gone", id);
        assertEquals("Carol", read("users/" + id + "/name"));
    }

    @Test
    public void emptyNameAsksForOneAndLongNameIsCut() {
        // An empty string is typed here, unlike null, which leaves the field alone.
        mApp = new AppDriver().launch().tapLogin("");
        assertEquals("Please enter a name", AppDriver.lastToast());
        assertEquals(null, read("users"));

        EditText name = mApp.login.get().findViewById(R.id.login_name_edit);
        name.setText("abcdefghijklmnopqrstuvwxyz");
        // Setting 26 letters leaves only the first 20 in the field.
        assertEquals("abcdefghijklmnopqrst", name.getText().toString());
        assertEquals("A name has at most 20 characters", AppDriver.lastToast());
    }

    @Test
    public void backOnTheLoginScreenClosesTheApp() {
        mApp = new AppDriver().launch();
        mApp.login.get().onBackPressed();
        // The result left by back is handed to the launcher, which must then finish too.
        mApp.returnFromLogin();

        assertTrue(mApp.login.get().isFinishing());
        assertTrue(mApp.activity().isFinishing());
    }
}
