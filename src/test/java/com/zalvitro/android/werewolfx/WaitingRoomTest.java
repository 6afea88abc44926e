/*
 * Checks the waiting room of a game before it starts: taking and giving back seats with the ready
 * button, a full room, leaving by back or by the exit button, master hand-over and deletion of an
 * emptied room. Each test starts on the room list as Alice. It then joins a room written straight
 * into the database or creates one. Last it compares members/<room>/current, available and
 * masterInfo and rooms/<room>/memberCounts with what the app should write. current is a
 * comma-separated list of taken seats, and available is the seat the next ready player gets.
 */
package com.zalvitro.android.werewolfx;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.objects.GameMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.zalvitro.android.werewolfx.AppDriver.db;
import static com.zalvitro.android.werewolfx.AppDriver.idle;
import static com.zalvitro.android.werewolfx.AppDriver.node;
import static com.zalvitro.android.werewolfx.AppDriver.prefs;
import static com.zalvitro.android.werewolfx.AppDriver.read;
import static com.zalvitro.android.werewolfx.AppDriver.room;
import static com.zalvitro.android.werewolfx.AppDriver.tapInDialog;
import static com.zalvitro.android.werewolfx.WerewolfxPresenter.GAME;
import static com.zalvitro.android.werewolfx.WerewolfxPresenter.ONLINEROOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaitingRoomTest {

    private AppDriver mApp;

    @Before
    public void setUp() {
        AppDriver.reset();
        mApp = AppDriver.signUp("Alice");
        // Every test begins on the online room list, so join() and createRoom() can tap its items
        // at once.
        mApp.tap(R.id.navigation_game).tap(R.id.online_room_text);
    }

    @After
    public void tearDown() {
        mApp.close();
    }

    /** Joins the only open room, a public one. */
    private void join() {
        // Lets the room written by the test reach the list before its first row is clicked.
        idle();
        ((RecyclerView) mApp.activity().findViewById(R.id.online_room_recyclerView)).getChildAt(0).performClick();
        idle();
    }

    private void createRoom() {
        mApp.tap(R.id.room_add_constraintLayout);
        tapInDialog(R.id.dialog_key_enter);
    }

    /** Asks to leave with back and says yes. */
    private void quit() {
        mApp.activity().onBackPressed();
        idle();
        // Back on the game screen must ask before leaving; the description text shows it is the
        // leave dialog and not another key dialog.
        assertEquals("Leave this game?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_description_text)).getText().toString());
        tapInDialog(R.id.dialog_key_enter);
    }

    /**
     * memberCounts is compared as a long, the type numbers have when read back from the database.
     */
    private void assertSeats(String room, String current, String available, long count) {
        assertEquals(current, read("members/" + room + "/current"));
        assertEquals(available, read("members/" + room + "/available"));
        assertEquals(count, read("rooms/" + room + "/memberCounts"));
    }

    @Test
    public void readyTakesTheNextSeatAndUnreadyGivesItBack() {
        room("002", null, 1);
        join();
        // The right-hand function button toggles ready: the first tap takes seat 2 in a one-member
        // room, and the second frees it and removes the seat node.
        mApp.tap(R.id.game_funtion_right);
        assertSeats("002", "1,2", "3", 2L);
        assertEquals("Alice", read("members/002/2/memberName"));
        assertEquals("Seat 2", mApp.text(R.id.game_char_text));

        mApp.tap(R.id.game_funtion_right);
        assertSeats("002", "1", "2", 1L);
        assertNull(read("members/002/2"));
    }

    @Test
    public void aFreedSeatInTheMiddleIsTakenAndGivenBack() {
        room("002", null, 4);
        // The players in seats 3, then 2 leave on their phones; seat 4 stays.
        db().child("members/002").updateChildren(node("2", null, "3", null, "current", "1,4", "available", "2"));
        db().child("rooms/002/memberCounts").setValue(2);
        join();

        mApp.tap(R.id.game_funtion_right);
        // Ready fills the gap at 2 and moves available to 3, the next free seat, rather than 5
        // after the highest; unready hands 2 back.
        assertSeats("002", "1,2,4", "3", 3L);
        mApp.tap(R.id.game_funtion_right);
        assertSeats("002", "1,4", "2", 2L);
    }

    @Test
    public void aFullRoomSaysSo() {
        room("002", null, 12);
        join();
        // With twelve seats taken the room is full: ready only toasts, and no seat 13 or extra
        // count is written.
        mApp.tap(R.id.game_funtion_right);

        assertEquals("The room is full", AppDriver.lastToast());
        assertEquals(12L, read("rooms/002/memberCounts"));
        assertEquals(12, ((String) read("members/002/current")).split(",").length);
        assertNull(read("members/002/13"));
    }

    @Test
    public void quittingLeavesTheRoomAndReturnsToTheRoomList() {
        room("002", null, 1);
        join();
        mApp.tap(R.id.game_funtion_right);
        quit();

        // Quitting after ready gives back seat 2 as unready does, keeps seat 1 as master, and
        // clears room_id and member_number from preferences.
        assertSeats("002", "1", "2", 1L);
        assertNull(read("members/002/2"));
        assertEquals("1", read("members/002/masterInfo"));
        assertFalse(prefs().contains("room_id") || prefs().contains("member_number"));
        assertNull(mApp.fragment(GAME));
        assertTrue(mApp.fragment(ONLINEROOM).isVisible());
        // The navigation bar hidden on the game screen is shown again on the room list.
        assertEquals(View.VISIBLE, mApp.activity().findViewById(R.id.navigation_bar).getVisibility());
    }

    @Test
    public void leavingBeforeTheRoomAnswersClosesTheGameScreen() {
        room("002", null, 1);
        idle();
        ((RecyclerView) mApp.activity().findViewById(R.id.online_room_recyclerView)).getChildAt(0).performClick();
        // The game screen is up, but the room's level has not come back yet.
        mApp.activity().getSupportFragmentManager().executePendingTransactions();
        // Back and the confirm tap happen before any idle, while the room's first answers are
        // still pending; after idling, the game screen must be gone.
        mApp.activity().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_enter).performClick();
        mApp.activity().getSupportFragmentManager().executePendingTransactions();
        idle();
        assertNull(mApp.fragment(GAME));
        assertTrue(mApp.fragment(ONLINEROOM).isVisible());
    }

    @Test
    public void theMasterHandsOnAndTheLastOneOutDeletesTheRoom() {
        // Alice creates room 001 as master in seat 1.
        db().child("rooms/available").setValue("001");
        createRoom();
        // Bob takes seat 2 on his phone.
        db().child("members/001").updateChildren(node("2", new GameMember("b", "Bob", 2, ""), "current", "1,2", "available", "3"));
        db().child("rooms/001/memberCounts").setValue(2);
        // With Bob seated, the master leaving hands masterInfo to seat 2, frees seat 1 and sets
        // available back to 1.
        quit();
        assertEquals("2", read("members/001/masterInfo"));
        assertSeats("001", "2", "1", 1L);
        assertNull(read("members/001/1"));

        // available is now 002, so this room is 002 with Alice alone in it.
        createRoom();
        assertEquals("1", read("members/002/current"));
        quit();
        // The last member quitting deletes both the room and its members and returns number 002 to
        // available.
        assertNull(read("rooms/002"));
        assertNull(read("members/002"));
        assertEquals("002", read("rooms/available"));
        assertFalse(prefs().contains("room_id"));
    }

    @Test
    public void theExitButtonAsksAndAPlayerNotReadyLeavesTheSeatsAlone() {
        room("002", null, 1);
        join();
        // The left-hand button asks before leaving; cancel keeps the game screen.
        mApp.tap(R.id.game_function_left);
        tapInDialog(R.id.dialog_key_cancel);
        assertTrue(mApp.fragment(GAME).isVisible());

        mApp.tap(R.id.game_function_left);
        tapInDialog(R.id.dialog_key_enter);
        assertNull(mApp.fragment(GAME));
        // Alice never pressed ready, so leaving changes no seat data, only the screen and the
        // preferences.
        assertSeats("002", "1", "2", 1L);
        assertEquals("1", read("members/002/masterInfo"));
        assertFalse(prefs().contains("room_id") || prefs().contains("master_number"));
    }
}
