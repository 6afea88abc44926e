/*
 * Plays the day phase and the rules dialog against the shared tree. Each test gets a table from
 * Table, writes what the other phones would write (a night tally, day votes, ready reports), then
 * checks the app's screen and the members node. Seat 5 is the app's own seat: the test writes
 * ready reports for every seat but 5. The tests cover last words, discussion, a vote that exiles,
 * a tied vote that goes to night, and a rules dialog that shows at date 3 but not at date 0.
 */
package com.zalvitro.android.werewolfx;

import com.zalvitro.android.werewolfx.dialogs.ShowCardDialog;
import com.zalvitro.android.werewolfx.dialogs.ShowRuleDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.zalvitro.android.werewolfx.AppDriver.db;
import static com.zalvitro.android.werewolfx.Table.choose;
import static com.zalvitro.android.werewolfx.Table.grid;
import static com.zalvitro.android.werewolfx.Table.showing;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 14, the day, and job 16, the rules. */
@RunWith(RobolectricTestRunner.class)
public class DayTest {

    private final Table mTable = new Table();

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @After
    public void tearDown() {
        // app is null when a test failed before a table was opened, so there is nothing to close.
        if (mTable.app != null) mTable.app.close();
    }

    @Test
    public void lastWordsDiscussionVoteAndTheExiledLastWords() throws Exception {
        Table t = mTable.dealt("民狼知民民狼");
        // the wolves' phones tallied the first night: seat 1 was killed
        Map<String, Object> kill = new HashMap<>();
        kill.put("voteResult/1/狼", "1");
        // A null value in updateChildren deletes that child, so seat 1 leaves all three alive
        // lists in one write, as the wolves' tally would do.
        for (String alive : asList("aliveNotWolf/1", "aliveMembers/1", "commentMembers/1")) kill.put(alive, null);
        db().child("members/" + t.id).updateChildren(kill);
        db().child("rooms/" + t.id + "/firstKilled").setValue("1");

        t.level(2, 0, 0);
        assertEquals("Day 2", t.text(R.id.game_date_status_text));
        assertEquals("Last words of seat 1", t.text(R.id.game_flow_text));
        assertEquals("1", t.member("1/memberStatus"));
        t.level(2, 0, 1);
        assertEquals("Talk with the others", t.text(R.id.game_flow_text));

        t.level(2, 0, 13);
        ShowCardDialog vote = showing(ShowCardDialog.class);
        // Dead seat 1 and the app's own seat 5 are left out of the vote grid.
        assertEquals(asList("2", "3", "4", "6"), grid(vote));
        choose(vote, "2");
        // The arguments read as date, kind, voter and target, which the asserted voteResult/2/0
        // bears out. Adding seat 5's pick of 2, seat 2 gets three votes (from 3, 4 and 5) and seat
        // 4 gets two (from 2 and 6), so seat 2 is exiled.
        t.vote(2, "0", "3", "2");
        t.vote(2, "0", "4", "2");
        t.vote(2, "0", "2", "4");
        t.vote(2, "0", "6", "4");
        t.ready("2,0,13", 1, 2, 3, 4, 6);
        Table.await("the exile", 25000, () -> "2,0,14".equals(t.level()));
        assertFalse(vote.isShowing());
        assertEquals("2", t.member("voteResult/2/0"));
        assertEquals("2", t.member("2/memberStatus"));
        assertNull(t.member("aliveWolf/2"));
        assertNull(t.member("aliveMembers/2"));
        assertNotNull(t.member("aliveWolf/6"));
        // The non-wolves were seats 1, 3, 4 and 5. Seat 1 died in the night and the exiled seat 2
        // is a wolf, so 3, 4 and 5 remain.
        assertEquals(3, ((Map<?, ?>) t.member("aliveNotWolf")).size());
        assertEquals("Last words of seat 2", t.text(R.id.game_flow_text));
    }

    @Test
    public void aTiedDayVoteGoesToNight() throws Exception {
        Table t = mTable.create();
        t.seat(5, 1, true);
        t.tap(R.id.game_funtion_right);
        Table.await("the countdown", 6000, () -> "0,0,1".equals(t.room("readyCounts/1")));
        t.settle();
        // Seats 2 and 3 each get one vote and seat 5 casts none. The tie exiles nobody: both
        // memberStatus values stay 0 and the level jumps to 2,1,0, the night.
        t.vote(2, "0", "2", "3");
        t.vote(2, "0", "3", "2");
        // everyone was ready after the vote: the master's app shows the result
        t.level(2, 0, 14);
        assertEquals("2,1,0", t.level());
        assertEquals("0", t.member("2/memberStatus"));
        assertEquals("0", t.member("3/memberStatus"));
        assertEquals("Night 2", t.text(R.id.game_date_status_text));
    }

    @Test
    public void settingsIconShowsTheRulesAndOkClosesThem() throws Exception {
        Table t = mTable.dealt("民知民民狼");
        t.level(3, 0, 0);
        t.tap(R.id.imageView_setting);
        ShowRuleDialog rules = showing(ShowRuleDialog.class);
        assertNotNull(rules);
        rules.findViewById(R.id.dialog_rule_ok).performClick();
        assertFalse(rules.isShowing());

        // back in the waiting room, date 0, the rules close at once
        t.level(0, 0, 0);
        t.tap(R.id.imageView_setting);
        // Date 0 is the waiting room, so no rules dialog is left showing.
        assertNull(showing(ShowRuleDialog.class));
    }
}
