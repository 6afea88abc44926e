package com.zalvitro.android.werewolfx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.zalvitro.android.werewolfx.activities.LoginActivity;
import com.zalvitro.android.werewolfx.activities.WerewolfxActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user and Android would, and reads the shared database as another phone
 * would. Each test starts from an empty tree and empty preferences.
 */
final class AppDriver {

    ActivityController<WerewolfxActivity> host;
    ActivityController<LoginActivity> login;
    private ShadowActivity.IntentForResult mLoginRequest;

    static DatabaseReference db() {
        return Werewolfx.getDatabaseReference();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    static void reset() {
        db().setValue(null);
        prefs().edit().clear().commit();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads a value once, as any phone would. */
    static Object read(String path) {
        final Object[] value = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the launcher activity, which opens the login screen. */
    AppDriver launch() {
        host = Robolectric.buildActivity(WerewolfxActivity.class).setup();
        mLoginRequest = shadowOf(host.get()).getNextStartedActivityForResult();
        login = Robolectric.buildActivity(LoginActivity.class, mLoginRequest.intent).setup();
        return this;
    }

    /** Types the name (null types nothing) and taps the login button. */
    AppDriver tapLogin(String name) {
        if (name != null) {
            ((EditText) login.get().findViewById(R.id.login_name_edit)).setText(name);
        }
        login.get().findViewById(R.id.login_guest_constraintLayout).performClick();
        idle();
        return this;
    }

    /** Hands the login screen's result back to the launcher activity, as Android does. */
    AppDriver returnFromLogin() {
        Intent data = shadowOf(login.get()).getResultIntent();
        shadowOf(host.get()).receiveResult(mLoginRequest.intent, shadowOf(login.get()).getResultCode(), data);
        idle();
        return this;
    }

    /** Signs up with a name and comes back to the main screen. */
    static AppDriver signUp(String name) {
        return new AppDriver().launch().tapLogin(name).returnFromLogin();
    }

    WerewolfxActivity activity() {
        return host.get();
    }

    void close() {
        if (login != null && !login.get().isDestroyed()) login.pause().stop().destroy();
        if (host != null && !host.get().isDestroyed()) host.pause().stop().destroy();
        idle();
    }

    /** Taps a view of the screen by id, then runs what the tap set off. */
    AppDriver tap(int id) {
        activity().findViewById(id).performClick();
        idle();
        return this;
    }

    /** Taps a view of the dialog on top by id. */
    static void tapInDialog(int id) {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    android.support.v4.app.Fragment fragment(String tag) {
        return activity().getSupportFragmentManager().findFragmentByTag(tag);
    }

    String text(int id) {
        return ((android.widget.TextView) activity().findViewById(id)).getText().toString();
    }

    /** Keys and values in turn, as one node or one update. */
    static java.util.Map<String, Object> node(Object... keysAndValues) {
        java.util.Map<String, Object> node = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) node.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return node;
    }

    /**
     * Writes an open room as the phones in it would: seats 1 to seats taken by P1, P2 ..., the
     * master in seat 1; a null key makes it public.
     */
    static void room(String id, String key, int seats) {
        com.zalvitro.android.werewolfx.objects.OnlineRoom room = new com.zalvitro.android.werewolfx.objects.OnlineRoom();
        room.setRoomId(id);
        room.setRoomNumber(id);
        room.setKey(key);
        room.setMemberCounts(seats);
        db().child("rooms").child(id).setValue(room);
        java.util.Map<String, Object> members = node("masterInfo", "1", "available", String.valueOf(seats + 1));
        String current = "";
        for (int i = 1; i <= seats; i++) {
            members.put(String.valueOf(i), new com.zalvitro.android.werewolfx.objects.GameMember("p" + i, "P" + i, i, ""));
            current += (i > 1 ? "," : "") + i;
        }
        members.put("current", current);
        db().child("members").child(id).setValue(members);
    }
}
