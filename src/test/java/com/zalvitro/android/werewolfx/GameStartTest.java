/*
 * Covers the start of a game. Below five seats, the master's tap on the right function button is
 * refused. With enough seats the tap deals roles into memberChar, writes the wolf seat, mode and
 * room status, and shows a CountDownDialog. Once every seat reports ready, the game moves to date
 * 1 and shows the player's card. Roles are compared as sorted strings, so the checks hold for any
 * seat order the deal picks.
 */
package com.zalvitro.android.werewolfx;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.dialogs.CountDownDialog;
import com.zalvitro.android.werewolfx.dialogs.ShowCardDialog;
import com.zalvitro.android.werewolfx.dialogs.ShowResultDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.zalvitro.android.werewolfx.Table.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the master starts the game, roles are dealt, the countdown runs, each player sees a card. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    private Table mTable = new Table();

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @After
    public void tearDown() {
        if (mTable.app != null) mTable.app.close();
    }

    private static String roles(Table t, int size) {
        String roles = "";
        // Each memberChar is one character, so the result has one character per seat.
        for (int i = 1; i <= size; i++) roles += t.member(i + "/memberChar");
        return roles;
    }

    private static String sorted(String roles) {
        char[] c = roles.toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    private static int card(ShowCardDialog dialog) {
        ImageView image = dialog.findViewById(R.id.dialog_card_image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void masterStartsWithFivePlayersDealsRolesCountsDownAndShowsTheCard() throws Exception {
        Table t = mTable.create();
        t.tap(R.id.game_funtion_right);
        assertEquals("A game needs at least 5 players", AppDriver.lastToast());
        assertEquals("", t.member("1/memberChar"));
        assertEquals(0L, t.room("level/gameFlow"));

        t.seat(5, 1, true);
        t.tap(R.id.game_funtion_right);
        String roles = roles(t, 5);
        assertEquals("民民民狼知", sorted(roles));
        // indexOf is 0-based and seats start at 1, hence the + 1.
        assertEquals(String.valueOf(roles.indexOf('狼') + 1), t.member("wolf"));
        assertEquals(1L, t.room("mode"));
        assertEquals(2L, t.room("roomStatus"));
        assertEquals(1L, t.room("level/gameFlow"));
        assertNotNull(showing(CountDownDialog.class));
        assertNull(showing(ShowResultDialog.class));

        Table.await("the countdown", 6000, () -> "0,0,1".equals(t.room("readyCounts/1")));
        assertNull(showing(CountDownDialog.class));
        t.ready("0,0,1", 2, 3, 4, 5);
        assertEquals(1L, t.room("level/gameDate"));
        // The role of seat 1, the app's seat, gives index 0, 1 or 2 into the two parallel arrays
        // below: card drawables and role names.
        int i = "狼知民".indexOf(roles.charAt(0));
        assertEquals(new int[]{R.drawable.werewolf_card, R.drawable.seer_card, R.drawable.villager_card}[i],
                card(showing(ShowCardDialog.class)));
        assertEquals("Seat 1: " + new String[]{"Werewolf", "Seer", "Villager"}[i], t.text(R.id.game_char_text));
    }

    @Test
    public void wolvesFollowTheTableSizeBesideOneSeer() {
        // wolves[size - 6] is the wolf count for 6 to 12 players. With one seer, 9 players give 3
        // wolves, 1 seer and 9 - 3 - 1 = 5 villagers.
        int[] wolves = {2, 2, 3, 3, 3, 4, 4};
        for (int size = 6; size <= 12; size++) {
            // Closes the previous round's app and clears the tree. mTable is reassigned so that
            // @After closes the last table.
            tearDown();
            AppDriver.reset();
            Table t = mTable = new Table().create();
            t.seat(size, 1, true);
            t.tap(R.id.game_funtion_right);
            int w = wolves[size - 6];
            assertEquals(size + " players", "民".repeat(size - w - 1) + "狼".repeat(w) + "知", sorted(roles(t, size)));
            // mode equals the wolf count, as the five-player game's mode of 1 also shows.
            assertEquals((long) w, t.room("mode"));
        }
    }

    @Test
    public void wolvesSeeTheirCompanionsOnceEveryoneIsReady() throws Exception {
        Table t = mTable.join(6);
        t.deal("民狼知民狼民");
        Table.await("the countdown", 6000, () -> "0,0,1".equals(t.room("readyCounts/5")));
        t.ready("0,0,1", 1, 2, 3, 4);
        // Seat 6 reports a different level, so the date stays 0. The day advances only once every
        // report matches 0,0,1.
        t.ready("3,0,13", 6); // seat 6 still holds its report from the last game
        assertEquals(0L, t.room("level/gameDate"));

        t.ready("0,0,1", 6);
        assertEquals(1L, t.room("level/gameDate"));
        ShowCardDialog card = showing(ShowCardDialog.class);
        assertEquals(R.drawable.werewolf_card, card(card));
        TextView companions = card.findViewById(R.id.dialog_wolf_companion_text);
        assertEquals(View.VISIBLE, companions.getVisibility());
        // The deal 民狼知民狼民 puts wolves in seats 2 and 5. The app sits in seat 5, so its only
        // companion is seat 2.
        assertEquals("Your fellow wolves: 2", companions.getText().toString());
        assertEquals("Seat 5: Werewolf", t.text(R.id.game_char_text));
    }
}
