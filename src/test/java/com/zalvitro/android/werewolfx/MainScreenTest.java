/*
 * Checks the main screen after a fresh sign-up: setUp signs a user up through AppDriver and
 * tearDown closes both activities. The tests cover the two news pagers and tab switching, where
 * kept fragments are hidden and shown. They also cover the lobby opening and closing the room
 * list, and the profile's name and win rate, read each time the tab is shown. Last, a
 * LoadingDialog must appear on each tap and close once the main looper runs.
 */
package com.zalvitro.android.werewolfx;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.dialogs.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import static com.zalvitro.android.werewolfx.AppDriver.db;
import static com.zalvitro.android.werewolfx.AppDriver.idle;
import static com.zalvitro.android.werewolfx.AppDriver.prefs;
import static com.zalvitro.android.werewolfx.WerewolfxPresenter.LOBBY;
import static com.zalvitro.android.werewolfx.WerewolfxPresenter.NEWS;
import static com.zalvitro.android.werewolfx.WerewolfxPresenter.ONLINEROOM;
import static com.zalvitro.android.werewolfx.WerewolfxPresenter.PROFILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppDriver mApp;

    @Before
    public void setUp() {
        AppDriver.reset();
        mApp = AppDriver.signUp("Alice");
    }

    @After
    public void tearDown() {
        mApp.close();
    }

    @Test
    public void newsTabShowsTwoPagersOfTwoPages() {
        for (int id : new int[] {R.id.new_activity_pager, R.id.new_news_pager}) {
            ViewPager pager = mApp.activity().findViewById(id);
            assertEquals(2, pager.getAdapter().getCount());
            // Two children means both pages are attached at once, since ViewPager keeps one page
            // on either side of the current one by default.
            assertEquals(2, pager.getChildCount());
            // The texts are compared as sets because the order of the pager's children need not
            // follow page order.
            assertEquals(new HashSet<>(Arrays.asList("Page 1", "Page 2")), new HashSet<>(Arrays.asList(
                    ((TextView) pager.getChildAt(0)).getText().toString(), ((TextView) pager.getChildAt(1)).getText().toString())));
            pager.setCurrentItem(1);
            idle();
            assertEquals(1, pager.getCurrentItem());
        }
    }

    @Test
    public void eachTabIsKeptAndShownAgain() {
        Fragment news = mApp.fragment(NEWS);
        // tap returns the driver, so the fragment lookup chains after it.
        Fragment lobby = mApp.tap(R.id.navigation_game).fragment(LOBBY);
        assertTrue(news.isHidden() && lobby.isVisible());
        Fragment profile = mApp.tap(R.id.navigation_profile).fragment(PROFILE);
        assertTrue(news.isHidden() && lobby.isHidden() && profile.isVisible());

        mApp.tap(R.id.navigation_new);
        // assertSame shows the tab's fragment is kept and shown again, not rebuilt.
        assertSame(news, mApp.fragment(NEWS));
        assertTrue(news.isVisible() && lobby.isHidden() && profile.isHidden());
        mApp.tap(R.id.navigation_game);
        assertSame(lobby, mApp.fragment(LOBBY));
        assertTrue(lobby.isVisible() && news.isHidden());
    }

    @Test
    public void lobbyOpensTheRoomListAndOfflineIsNotBuilt() {
        mApp.tap(R.id.navigation_game).tap(R.id.offline_room_text);
        assertEquals("Not available yet", AppDriver.lastToast());
        // Offline only shows a toast; no room list fragment is added.
        assertNull(mApp.fragment(ONLINEROOM));

        mApp.tap(R.id.online_room_text);
        assertTrue(mApp.fragment(ONLINEROOM).isVisible());
        assertTrue(mApp.fragment(LOBBY).isHidden());

        // Another tab closes the room list.
        mApp.tap(R.id.navigation_new);
        // The room list fragment is removed rather than hidden, while the lobby stays hidden.
        assertNull(mApp.fragment(ONLINEROOM));
        assertTrue(mApp.fragment(NEWS).isVisible() && mApp.fragment(LOBBY).isHidden());
    }

    @Test
    public void profileShowsNameAndWinRateReadWhenShown() {
        mApp.tap(R.id.navigation_profile);
        assertEquals("Alice", mApp.text(R.id.textView_user));
        assertEquals("Win rate: 0.0", mApp.text(R.id.textView10_win));

        // The win rate is written as a string. Seeing the new value after reopening the tab shows
        // that the profile reads it each time it is shown.
        db().child("users/" + prefs().getString("user_id", "") + "/averageWinRate").setValue("0.5");
        mApp.tap(R.id.navigation_new).tap(R.id.navigation_profile);
        assertEquals("Win rate: 0.5", mApp.text(R.id.textView10_win));

        // the app is closed before the profile's read comes back
        mApp.tap(R.id.navigation_new).activity().findViewById(R.id.navigation_profile).performClick();
        mApp.activity().getSupportFragmentManager().executePendingTransactions();
        mApp.close();
    }

    @Test
    public void loadingDialogShowsWhileAScreenLoads() {
        int[] taps = {R.id.navigation_game, R.id.navigation_profile, R.id.navigation_new, R.id.navigation_game,
                R.id.online_room_text};
        for (int id : taps) {
            mApp.activity().findViewById(id).performClick();
            // The dialog is taken right after the click, before the looper runs, so it is the one
            // the tap opened.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());
            // Running the queued work finishes the load, which must dismiss the dialog.
            idle();
            assertFalse(loading.isShowing());
        }
    }
}
