/*
 * Checks how the end of a game is judged and shown. The tests edit the alive lists in the shared
 * tree as the other phones would, then read the ShowResultDialog's win and lose labels, the names
 * in its two columns of slots, and its picture. The first test empties aliveWolf by exiling the
 * only wolf and presses Send, which must reset the room, the members, the votes and the saved role
 * while keeping the room id. The second empties aliveNotWolf and presses Cancel, which leads on to
 * QuitGameDialog.
 */
package com.zalvitro.android.werewolfx;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.dialogs.QuitGameDialog;
import com.zalvitro.android.werewolfx.dialogs.ShowResultDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.zalvitro.android.werewolfx.AppDriver.db;
import static com.zalvitro.android.werewolfx.AppDriver.prefs;
import static com.zalvitro.android.werewolfx.Table.showing;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the end of the game, its result dialog, Send and Cancel. */
@RunWith(RobolectricTestRunner.class)
public class GameEndTest {

    private final Table mTable = new Table();

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @After
    public void tearDown() {
        if (mTable.app != null) mTable.app.close();
    }

    private static String text(ShowResultDialog dialog, String name) {
        TextView view = dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(name, "id", dialog.getContext().getPackageName()));
        // Slot ids are built from names, so each view is found by identifier. A view that is not
        // VISIBLE reads as null, which is how an unused slot is told apart.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The names shown in result slots from..to, up to the first empty one. */
    private static List<String> names(ShowResultDialog dialog, int from, int to) {
        List<String> names = new ArrayList<>();
        // The loop stops at the first null slot, so a hidden slot in the middle would hide every
        // later name. In these tests slots 1 to 9 hold the winners and slots 10 to 18 the losers.
        for (int i = from; i <= to && text(dialog, "text_user_win_" + i) != null; i++) {
            names.add(text(dialog, "text_user_win_" + i));
        }
        return names;
    }

    private static int picture(ShowResultDialog dialog) {
        ImageView image = dialog.findViewById(R.id.dialog_result_status_image);
        // getCreatedFromResId returns the resource id the drawable was made from, so the check
        // compares R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lastWolfOutShowsTheVillagersWinAndSendResetsTheRoom() throws Exception {
        Table t = mTable.create();
        t.seat(5, 1, true);
        t.tap(R.id.game_funtion_right);
        Table.await("the countdown", 6000, () -> "0,0,1".equals(t.room("readyCounts/1")));
        t.ready("0,0,1", 2, 3, 4, 5);
        // wolf holds the wolf's seat number as a string. The deal decides it, so every later check
        // is derived from it.
        String wolf = (String) t.member("wolf");
        // the other phones' day vote tally exiles the only wolf
        Map<String, Object> exile = new HashMap<>();
        exile.put(wolf + "/memberStatus", "2");
        // A null value deletes the child, so the wolf leaves aliveWolf, aliveMembers and
        // commentMembers in one update.
        for (String alive : asList("aliveWolf/", "aliveMembers/", "commentMembers/")) exile.put(alive + wolf, null);
        db().child("members/" + t.id).updateChildren(exile);
        AppDriver.idle();

        ShowResultDialog result = showing(ShowResultDialog.class);
        assertEquals("Villagers", text(result, "dialog_result_win_text"));
        assertEquals("Werewolves", text(result, "dialog_result_lose_text"));
        List<String> good = new ArrayList<>(asList("Eve", "P2", "P3", "P4", "P5"));
        // Seat n sits at index n - 1. If the wolf is seat 3, P3 moves to the losers and the
        // winners are the user's name, P2, P4 and P5.
        String wolfName = good.remove(Integer.parseInt(wolf) - 1);
        assertEquals(good, names(result, 1, 9));
        assertEquals(asList(wolfName), names(result, 10, 18));
        // The app sits in seat 1, so its picture shows a loss only when seat 1 was the wolf.
        assertEquals("1".equals(wolf) ? R.drawable.lose : R.drawable.win, picture(result));

        result.findViewById(R.id.dialog_results_send).performClick();
        AppDriver.idle();
        assertNull(showing(ShowResultDialog.class));
        assertEquals("0,0,0", t.level());
        // Numbers come back from the database as Long, hence 0L.
        assertEquals(0L, t.room("roomStatus"));
        assertEquals(0L, t.room("mode"));
        assertEquals("", t.room("firstKilled"));
        for (int i = 1; i <= 5; i++) {
            assertEquals("", t.member(i + "/memberChar"));
            assertEquals("0", t.member(i + "/memberStatus"));
        }
        for (String gone : asList("wolf", "aliveWolf", "aliveNotWolf", "aliveMembers", "voteResult")) {
            assertNull(gone, t.member(gone));
        }
        assertNull(AppDriver.read("votes/" + t.id));
        assertFalse(prefs().contains("member_char"));
        // Send clears the saved role but keeps room_id, so the user stays in the same room, back
        // at Preparing.
        assertEquals(t.id, prefs().getString("room_id", ""));
        assertEquals("Preparing", t.text(R.id.game_date_status_text));
    }

    @Test
    public void noVillagerLeftShowsTheWolvesWinAndCancelGoesBack() throws Exception {
        Table t = mTable.dealt("民知民民狼");
        t.level(3, 0, 0);
        // the wolves' tally of the last night killed the last of the village
        db().child("members/" + t.id + "/aliveNotWolf").setValue(null);
        AppDriver.idle();

        ShowResultDialog result = showing(ShowResultDialog.class);
        assertEquals("Werewolves", text(result, "dialog_result_win_text"));
        // The deal 民知民民狼 puts the wolf in seat 5, the app's seat. The user is therefore the only
        // winner, and seats 1 to 4 lose.
        assertEquals(asList("Eve"), names(result, 1, 9));
        assertEquals(asList("P1", "P2", "P3", "P4"), names(result, 10, 18));
        assertEquals(R.drawable.win, picture(result));

        result.findViewById(R.id.dialog_results_cancel).performClick();
        AppDriver.idle();
        assertFalse(result.isShowing());
        assertNotNull(showing(QuitGameDialog.class));
    }
}
