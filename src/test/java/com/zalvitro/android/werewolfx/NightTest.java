/*
 * Plays the night turns against the shared tree: the wolves' pick on a grid of seats, the seer's
 * check, a dead seer who only reports ready, and the wolves' tally with a majority and with a tie.
 * The test writes votes and ready reports for the other seats and waits for the level to move on.
 * It then checks voteResult, the alive lists, firstKilled and the dialogs on the app's screen.
 */
package com.zalvitro.android.werewolfx;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.dialogs.ShowCardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.zalvitro.android.werewolfx.Table.choose;
import static com.zalvitro.android.werewolfx.Table.grid;
import static com.zalvitro.android.werewolfx.Table.showing;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the night. The user sits in seat 5; the test is the other phones, the master among them. */
@RunWith(RobolectricTestRunner.class)
public class NightTest {

    private final Table mTable = new Table();

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @After
    public void tearDown() {
        if (mTable.app != null) mTable.app.close();
    }

    private static void waitForLevel(Table t, String level, long millis) throws Exception {
        // Polls until the room level reads exactly the given string, failing after millis.
        Table.await("level " + level, millis, () -> level.equals(t.level()));
    }

    @Test
    public void wolfPicksAVictimOnTheGridAndTheKillIsTallied() throws Exception {
        Table t = mTable.dealt("民知民民狼");
        t.level(1, 1, 0);
        ShowCardDialog dialog = showing(ShowCardDialog.class);
        // Seat 5 is a wolf, so the grid offers the other seats, 1 to 4.
        assertEquals(asList("1", "2", "3", "4"), grid(dialog));
        choose(dialog, "3");
        // The pick is stored under votes, the room, date 1, the role 狼 and the voter's seat 5,
        // with the chosen seat as its value.
        assertEquals("3", AppDriver.read("votes/" + t.id + "/1/狼/5"));
        assertEquals(View.VISIBLE, Table.marker(dialog, "3"));
        // the same turn again, as a repeated level event brings it: the open grid stays the only one
        t.game().showNightUi();
        assertSame(dialog, showing(ShowCardDialog.class));
        // a vote that is withdrawn leaves the grid
        AppDriver.db().child("votes/" + t.id + "/1").setValue(null);
        AppDriver.idle();
        assertEquals(View.GONE, Table.marker(dialog, "3"));
        // The vote is cast again so that the tally below includes seat 5's pick.
        choose(dialog, "3");

        t.ready("1,1,0", 1, 2, 3, 4);
        // Once seats 1 to 4 report 1,1,0, the kill is tallied and the level moves to 1,1,1.
        waitForLevel(t, "1,1,1", 25000);
        assertFalse(dialog.isShowing());
        assertEquals("3", t.member("voteResult/1/狼"));
        assertEquals("3", t.room("firstKilled"));
        // Seat 3, the victim, leaves all three alive lists, while seat 4, still alive, stays in
        // each.
        for (String alive : asList("aliveNotWolf/", "aliveMembers/", "commentMembers/")) {
            assertNull(t.member(alive + "3"));
            assertNotNull(t.member(alive + "4"));
        }
    }

    @Test
    public void seerChecksAPlayerAndSeesTheirCard() throws Exception {
        Table t = mTable.dealt("狼民民民知");
        t.level(1, 1, 1);
        ShowCardDialog dialog = showing(ShowCardDialog.class);
        assertEquals(asList("1", "2", "3", "4"), grid(dialog));
        choose(dialog, "1");
        // The seer's vote stores the checked seat's role, 狼 for seat 1, instead of a seat number.
        assertEquals("狼", AppDriver.read("votes/" + t.id + "/1/知/1"));
        assertEquals(View.VISIBLE, Table.marker(dialog, "1"));
        assertEquals(View.GONE, Table.marker(dialog, "2"));

        t.ready("1,1,1", 1, 2, 3, 4);
        waitForLevel(t, "1,1,2", 20000);
        assertEquals(true, t.member("1/isChecked"));
        ShowCardDialog check = showing(ShowCardDialog.class);
        assertEquals("Seat 1 is:", ((TextView) check.findViewById(R.id.dialog_description_text)).getText().toString());
        ImageView card = check.findViewById(R.id.dialog_card_image);
        assertEquals(R.drawable.werewolf_card, shadowOf(card.getDrawable()).getCreatedFromResId());
        // The checked seat's role also appears on that seat's label on the game screen.
        TextView label = t.game().getView().findViewById(R.id.user_number_wolf_1);
        assertEquals("狼", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
    }

    @Test
    public void deadSeerOnlyWaitsOutTheTimer() throws Exception {
        Table t = mTable.dealt("狼民民民知");
        // memberStatus 2 and removal from aliveNotWolf make the seer in seat 5 dead before night
        // 2.
        AppDriver.db().child("members/" + t.id + "/5/memberStatus").setValue("2");
        AppDriver.db().child("members/" + t.id + "/aliveNotWolf/5").setValue(null);
        t.level(2, 1, 2);
        assertNull(showing(ShowCardDialog.class));
        assertEquals("Waiting for the others", t.text(R.id.game_flow_text));
        // Even with no dialog to show, the dead seer's seat must report 2,1,2 within 8 seconds.
        Table.await("the dead seer's report", 8000, () -> "2,1,2".equals(t.room("readyCounts/5")));
    }

    @Test
    public void wolvesKillTheirMajorityChoiceAndNobodyOnATie() throws Exception {
        // Wolves sit in seats 2, 5 and 7 and the seer in seat 8. The app's seat 5 casts no vote on
        // either night, so only seats 2 and 7 decide.
        Table t = mTable.dealt("民狼民民狼民狼知");
        t.level(1, 1, 2);
        t.vote(1, "狼", "2", "3");
        t.vote(1, "狼", "7", "4");
        t.ready("1,1,2", 1, 2, 3, 4, 6, 7, 8);
        waitForLevel(t, "2,0,0", 8000);
        t.settle();
        // On night 1, seat 2 picks 3 and seat 7 picks 4, one vote each. voteResult is therefore
        // empty and nobody dies, so the five non-wolves 1, 3, 4, 6 and 8 stay in aliveNotWolf.
        assertEquals("", t.member("voteResult/1/狼"));
        assertTrue(ShadowToast.showedToast("The vote is tied"));
        assertEquals("", t.room("firstKilled"));
        assertEquals(5, ((Map<?, ?>) t.member("aliveNotWolf")).size());
        assertEquals("Nobody died last night", AppDriver.lastToast());

        t.level(2, 1, 2);
        t.vote(2, "狼", "2", "3");
        t.vote(2, "狼", "7", "3");
        t.ready("2,1,2", 1, 2, 3, 4, 6, 7, 8);
        waitForLevel(t, "3,0,0", 8000);
        // On night 2, both wolves pick seat 3, two votes to none, so seat 3 dies with memberStatus
        // 1. firstKilled, left empty by night 1, stays empty.
        assertEquals("3", t.member("voteResult/2/狼"));
        assertNull(t.member("aliveNotWolf/3"));
        assertEquals("", t.room("firstKilled"));
        assertEquals("1", t.member("3/memberStatus"));
    }
}
