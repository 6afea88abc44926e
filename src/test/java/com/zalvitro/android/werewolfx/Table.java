package com.zalvitro.android.werewolfx;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.game.GameFragment;
import com.zalvitro.android.werewolfx.objects.GameMember;
import com.zalvitro.android.werewolfx.objects.OnlineRoom;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import static com.zalvitro.android.werewolfx.AppDriver.db;
import static com.zalvitro.android.werewolfx.AppDriver.idle;
import static org.junit.Assert.fail;

/**
 * A game room and the other phones at its table: what their apps write is written here through
 * the database API. Each room gets a new number, so a timer left running by an earlier test
 * writes into a room no later test uses.
 */
final class Table {
    private static int sLast = 500;
    final String id = String.valueOf(++sLast);
    private final Set<Thread> mTimers = timers();
    AppDriver app;

    /** The user signs up, opens the Game tab and the online rooms, taps "+" and Create. */
    Table create() {
        db().child("rooms/available").setValue(id);
        openRooms();
        app.activity().findViewById(R.id.room_add_constraintLayout).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_key_enter).performClick();
        idle();
        return this;
    }

    /** Another phone made a room with {@code size} seats taken but seat 5; the user taps it, then Ready. */
    Table join(int size) {
        OnlineRoom room = new OnlineRoom();
        room.setRoomId(id);
        room.setRoomNumber(id);
        db().child("rooms/" + id).setValue(room);
        db().child("members/" + id + "/masterInfo").setValue("1");
        seat(size, 5, false);
        openRooms();
        RecyclerView list = app.activity().findViewById(R.id.online_room_recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        tap(R.id.game_funtion_right);
        return this;
    }

    /** As {@link #join}; then the master deals and the user's start countdown runs out. */
    Table dealt(String chars) throws Exception {
        join(chars.length());
        deal(chars);
        await("the start countdown", 6000, () -> "0,0,1".equals(room("readyCounts/5")));
        settle();
        return this;
    }

    /**
     * Runs the main looper, and lets the app's timers tick, until the condition holds. The deadline
     * is on the wall clock: Robolectric's paused clock does not move while the looper only idles.
     */
    static void await(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * A timer still running reports when it runs out, with the level as it is by then; this waits
     * until the timers started since this table was made have ended (each runs on its own
     * thread), so that a level the test writes next gets no report it did not earn.
     */
    void settle() throws Exception {
        await("the timers to end", 5000, () -> timers().stream().allMatch(mTimers::contains));
        idle();
    }

    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) timers.add(thread);
        }
        return timers;
    }

    private void openRooms() {
        app = AppDriver.signUp("Eve");
        app.activity().findViewById(R.id.navigation_game).performClick();
        idle();
        app.activity().findViewById(R.id.online_room_text).performClick();
        idle();
    }

    /** The other phones take seats 1 to size, all but the user's; current lists the user once seated. */
    void seat(int size, int user, boolean seated) {
        Map<String, Object> m = new HashMap<>();
        List<String> current = new ArrayList<>();
        for (int i = 1; i <= size; i++) {
            if (i != user) m.put(String.valueOf(i), new GameMember("u" + i, "P" + i, i, ""));
            if (i != user || seated) current.add(String.valueOf(i));
        }
        m.put("current", String.join(",", current));
        m.put("available", seated ? String.valueOf(size + 1) : String.valueOf(user));
        db().child("members/" + id).updateChildren(m);
        db().child("rooms/" + id + "/memberCounts").setValue(current.size());
        idle();
    }

    /** The master's deal, as its app writes it: {@code chars} holds the role of seat 1, 2, ... */
    void deal(String chars) {
        Map<String, Object> m = new HashMap<>(), wolf = new HashMap<>(), good = new HashMap<>();
        List<String> wolves = new ArrayList<>();
        for (int i = 1; i <= chars.length(); i++) {
            String seat = String.valueOf(i), c = chars.substring(i - 1, i);
            m.put(seat + "/memberChar", c);
            if ("狼".equals(c)) wolves.add(seat);
            ("狼".equals(c) ? wolf : good).put(seat, i);
        }
        Map<String, Object> alive = new HashMap<>(wolf);
        alive.putAll(good);
        m.put("wolf", String.join(",", wolves));
        m.put("aliveWolf", wolf);
        m.put("aliveNotWolf", good);
        m.put("aliveMembers", alive);
        m.put("commentMembers", alive);
        db().child("members/" + id).updateChildren(m);
        Map<String, Object> r = new HashMap<>();
        r.put("mode", wolves.size());
        r.put("roomStatus", 2);
        r.put("level/gameFlow", 1);
        db().child("rooms/" + id).updateChildren(r);
        idle();
    }

    /** The level as the phones write it when all are ready (or the master, for its own steps). */
    void level(int date, int status, int flow) {
        Map<String, Object> m = new HashMap<>();
        m.put("gameDate", date);
        m.put("gameStatus", status);
        m.put("gameFlow", flow);
        db().child("rooms/" + id + "/level").updateChildren(m);
        idle();
    }

    /** These seats' apps report that their timers ran out at the given step, "date,status,flow". */
    void ready(String step, int... seats) {
        Map<String, Object> m = new HashMap<>();
        for (int s : seats) m.put(String.valueOf(s), step);
        db().child("rooms/" + id + "/readyCounts").updateChildren(m);
        idle();
    }

    /** A vote as the voter's vote grid writes it, under votes/room/date/key. */
    void vote(int date, String key, String voter, String choice) {
        db().child("votes/" + id + "/" + date + "/" + key + "/" + voter).setValue(choice);
        idle();
    }

    /** The room's level as "date,status,flow". */
    String level() {
        return room("level/gameDate") + "," + room("level/gameStatus") + "," + room("level/gameFlow");
    }

    Object member(String path) {
        return AppDriver.read("members/" + id + "/" + path);
    }

    Object room(String path) {
        return AppDriver.read("rooms/" + id + "/" + path);
    }

    GameFragment game() {
        return (GameFragment) app.activity().getSupportFragmentManager().findFragmentByTag(WerewolfxPresenter.GAME);
    }

    void tap(int viewId) {
        game().getView().findViewById(viewId).performClick();
        idle();
    }

    String text(int viewId) {
        return ((TextView) game().getView().findViewById(viewId)).getText().toString();
    }

    /** The newest dialog of this type still showing, or null. */
    static <T extends Dialog> T showing(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        return null;
    }

    /** The seat numbers listed on a dialog's vote grid. */
    static List<String> grid(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.dialog_choose_recyclerView);
        List<String> seats = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            seats.add(((TextView) list.getChildAt(i).findViewById(R.id.user_number_recycler)).getText().toString());
        }
        return seats;
    }

    /** The visibility of the marker (claw, eye or vote) on this seat's row of a dialog's vote grid. */
    static int marker(Dialog dialog, String seat) {
        RecyclerView list = dialog.findViewById(R.id.dialog_choose_recyclerView);
        return list.getChildAt(grid(dialog).indexOf(seat)).findViewById(R.id.user_number_choose_recycler).getVisibility();
    }

    /** Taps the row of this seat on a dialog's vote grid. */
    static void choose(Dialog dialog, String seat) {
        RecyclerView list = dialog.findViewById(R.id.dialog_choose_recyclerView);
        list.getChildAt(grid(dialog).indexOf(seat)).performClick();
        idle();
    }
}
