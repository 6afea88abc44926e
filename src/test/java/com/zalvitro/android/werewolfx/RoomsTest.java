/*
 * Drives the signed-in app through the online room list against the test database. Each test
 * writes rooms straight into the tree, or taps through the create and key dialogs, then checks
 * both what the list and game screen show and what the app wrote back. The list is expected to
 * hide a room whose roomStatus is 2, to order the rest by number and to follow later writes
 * without being reopened. Creating a room is expected to take the number in rooms/available,
 * advance that number, seat the creator in seat 1 as master and open the game screen.
 */
package com.zalvitro.android.werewolfx;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zalvitro.android.werewolfx.AppDriver.db;
import static com.zalvitro.android.werewolfx.AppDriver.idle;
import static com.zalvitro.android.werewolfx.AppDriver.lastToast;
import static com.zalvitro.android.werewolfx.AppDriver.prefs;
import static com.zalvitro.android.werewolfx.AppDriver.read;
import static com.zalvitro.android.werewolfx.AppDriver.room;
import static com.zalvitro.android.werewolfx.AppDriver.tapInDialog;
import static com.zalvitro.android.werewolfx.WerewolfxPresenter.GAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    /**
     * Driver for Alice's app, made fresh before each test and closed after it.
     */
    private AppDriver mApp;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with Alice signed up on a just-reset driver.
        AppDriver.reset();
        mApp = AppDriver.signUp("Alice");
    }

    @After
    public void tearDown() {
        mApp.close();
    }

    private RecyclerView list() {
        return mApp.activity().findViewById(R.id.online_room_recyclerView);
    }

    /** Each row as the user reads it: number, status, members and "key" when locked. */
    private List<String> rows() {
        // Lets pending database events and layout run first, so the rows show the latest writes;
        // only children laid out in the list are read.
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.item_online_room_number)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_online_room_progress)).getText() + " "
                    + ((TextView) row.findViewById(R.id.item_online_room_person)).getText()
                    + (row.findViewById(R.id.item_online_room_key).getVisibility() == View.VISIBLE ? " key" : ""));
        }
        return rows;
    }

    private void openRoomList() {
        // Opens the Game tab, then its online room entry, which shows the room list.
        mApp.tap(R.id.navigation_game).tap(R.id.online_room_text);
    }

    private void assertInGame(String room) {
        // The game screen counts as entered when its fragment is visible, its title names the room
        // and the bottom navigation bar is hidden.
        assertTrue(mApp.fragment(GAME).isVisible());
        assertEquals("Room " + room, mApp.text(R.id.game_room_id_text));
        assertEquals(View.GONE, mApp.activity().findViewById(R.id.navigation_bar).getVisibility());
    }

    @Test
    public void roomListShowsOpenRoomsByNumberAndFollowsChanges() {
        // The rooms are written out of order, one is locked, and 005 is then set to roomStatus 2,
        // so the first check covers ordering by number, the key marker and the hiding of status-2
        // rooms.
        room("003", null, 3);
        room("001", "k", 1);
        room("005", null, 6);
        db().child("rooms/005/roomStatus").setValue(2);
        openRoomList();
        assertEquals(Arrays.asList("001 Open 1 key", "003 Open 3"), rows());

        // Adding, changing and deleting rooms after the list is open must show without reopening
        // it: 002 appears, 003 goes to 4 members and 001 disappears.
        room("002", null, 2);
        db().child("rooms/003/memberCounts").setValue(4);
        db().child("rooms/001").setValue(null);
        assertEquals(Arrays.asList("002 Open 2", "003 Open 4"), rows());
        // Status changes work both ways: 003 at status 2 drops out, and 005 back at 0 returns with
        // its 6 members.
        db().child("rooms/003/roomStatus").setValue(2);
        db().child("rooms/005/roomStatus").setValue(0);
        assertEquals(Arrays.asList("002 Open 2", "005 Open 6"), rows());
    }

    @Test
    public void createAPublicRoomTakesTheNumberAndSeatsTheMaster() {
        // With available at 007, creation must use 007 and leave 008 for the next room.
        db().child("rooms/available").setValue("007");
        openRoomList();
        mApp.tap(R.id.room_add_constraintLayout);
        tapInDialog(R.id.dialog_key_enter);

        assertEquals("008", read("rooms/available"));
        assertEquals("007", read("rooms/007/roomNumber"));
        // A public room stores no key node at all.
        assertNull(read("rooms/007/key"));
        assertEquals(1L, read("rooms/007/memberCounts"));
        // current and masterInfo hold seat numbers as strings, while memberCounts reads back as a
        // Long.
        assertEquals("1", read("members/007/current"));
        assertEquals("1", read("members/007/masterInfo"));
        assertEquals("Alice", read("members/007/1/memberName"));
        assertInGame("007");
        assertEquals("Host: seat 1", mApp.text(R.id.game_master_text));
        assertEquals("Seat 1", mApp.text(R.id.game_char_text));
    }

    @Test
    public void aPrivateRoomNeedsAKey() {
        db().child("rooms/available").setValue("001");
        openRoomList();
        mApp.tap(R.id.room_add_constraintLayout);
        tapInDialog(R.id.dialog_radio_private);
        tapInDialog(R.id.dialog_key_enter);
        // Create with the private option and an empty key must write nothing and stay on the room
        // list.
        assertEquals("Enter a key for a private room", lastToast());
        assertNull(read("rooms/001"));
        assertNull(mApp.fragment(GAME));

        // the dialog stays open for the key
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_editText)).setText("wolf");
        tapInDialog(R.id.dialog_key_enter);
        assertEquals("wolf", read("rooms/001/key"));
        // Once a key is given, the normal creation runs: the key is stored and the counter
        // advances from 001 to 002.
        assertEquals("002", read("rooms/available"));
        assertInGame("001");
    }

    @Test
    public void twoRoomsMadeAtOnceGetTwoNumbers() {
        db().child("rooms/available").setValue("001");
        openRoomList();
        // Two phones tap Create before the database answers either; here the second dialog stands
        // for the second phone.
        for (int i = 0; i < 2; i++) {
            // Both clicks go out with no idle in between, so the first create's database answer
            // has not arrived when the second starts.
            mApp.activity().findViewById(R.id.room_add_constraintLayout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_enter).performClick();
        }
        idle();
        // Two creations from 001 must end with 001 and 002 taken and the counter at 003.
        assertEquals("003", read("rooms/available"));
        assertEquals("001", read("rooms/001/roomNumber"));
        assertEquals("002", read("rooms/002/roomNumber"));
    }

    @Test
    public void noRoomPastTheLastNumber() {
        // 999 is treated as the last number: creating from it toasts and changes neither the rooms
        // nor the counter.
        db().child("rooms/available").setValue("999");
        openRoomList();
        mApp.tap(R.id.room_add_constraintLayout);
        tapInDialog(R.id.dialog_key_enter);

        assertEquals("No more rooms can be made", lastToast());
        assertNull(read("rooms/999"));
        assertEquals("999", read("rooms/available"));
        assertNull(mApp.fragment(GAME));
    }

    @Test
    public void joiningAPublicRoomOpensTheGameScreen() {
        room("004", null, 2);
        openRoomList();
        // The room list holds only this room, so its first child is room 004.
        list().getChildAt(0).performClick();
        idle();

        assertInGame("004");
        // Joining stores the room number in preferences under room_id.
        assertEquals("004", prefs().getString("room_id", ""));
        assertEquals("Host: seat 1", mApp.text(R.id.game_master_text));
        // Seat 2 of the two-member room is expected to be shown, as P2.
        assertEquals("P2", mApp.text(R.id.text_user_2));
        assertEquals(View.VISIBLE, mApp.activity().findViewById(R.id.text_user_2).getVisibility());
    }

    @Test
    public void aPrivateRoomAsksForItsKey() {
        room("005", "wolf", 1);
        openRoomList();
        list().getChildAt(0).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText key = dialog.findViewById(R.id.dialog_key_editText);

        // A wrong key toasts, clears the field and keeps the dialog up, with no game screen
        // opened.
        key.setText("sheep");
        tapInDialog(R.id.dialog_key_enter);
        assertEquals("Wrong key", lastToast());
        assertEquals("", key.getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(mApp.fragment(GAME));

        key.setText("wolf");
        tapInDialog(R.id.dialog_key_enter);
        // The right key dismisses the dialog, enters the room and stores room_id as a public join
        // does.
        assertFalse(dialog.isShowing());
        assertInGame("005");
        assertEquals("005", prefs().getString("room_id", ""));
    }
}
