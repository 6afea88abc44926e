/*
 * Lets the user either type a key to join a private room or create a new room, depending on the
 * mode passed in. In CREATE_MODE a radio group chooses public or private, and confirming runs a
 * Firebase transaction on rooms/available to claim the next room number. It then writes the room
 * and a new Members record, saves ids to the user_data preferences and calls keyInput(true). In
 * the other mode the radio group is hidden, and the typed key must match the room's key before ids
 * are saved and keyInput(false) is called. Cancel only dismisses.
 */
package com.zalvitro.android.werewolfx.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.objects.Members;
import com.zalvitro.android.werewolfx.objects.OnlineRoom;
import com.zalvitro.android.werewolfx.online.OnlineRoomContract;

import java.util.HashMap;
import java.util.Map;

import static com.zalvitro.android.werewolfx.util.Constants.CREATE_MODE;
import static com.zalvitro.android.werewolfx.util.Constants.ENTER_MODE;

public class KeyInputDialog extends Dialog implements View.OnClickListener {
    private EditText mEtKey;
    /**
     * mRoomMode is 0 for public and 1 for private; it starts at Java's default 0, so a room
     * created without touching the radios is public.
     */
    private int mMode, mRoomMode;
    private OnlineRoomContract.Presenter mPresenter;
    private Context mContext;
    private OnlineRoom mOnlineRoom;

    public KeyInputDialog(@NonNull Context context, OnlineRoomContract.Presenter presenter, int mode, OnlineRoom onlineRoom) {
        super(context, R.style.OnlineRoomKeyInputDialog);
        setContentView(R.layout.dialog_online_room_key_input);
        mContext = context;
        mPresenter = presenter;
        mMode = mode;
        mOnlineRoom = onlineRoom;
        mEtKey = findViewById(R.id.dialog_key_editText);
        mEtKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the key at 20 characters. Pasting 25 keeps the first 20 and puts the caret
                // at index 20. The setText call fires this callback again with length 20, which
                // does not pass the check, so there is no loop.
                if (s.length() > 20) {
                    mEtKey.setText(s.toString().substring(0, 20));
                    mEtKey.setSelection(20);
                    Toast.makeText(Werewolfx.getAppContext(), R.string.key_warning, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextView tvDescription = findViewById(R.id.dialog_key_description_text);
        RadioGroup radioGroup = findViewById(R.id.dialog_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // room mode: 0 public, 1 private
                switch (checkedId) {
                    case R.id.dialog_radio_public:
                        mEtKey.setVisibility(View.GONE);
                        mRoomMode = 0;
                        break;
                    case R.id.dialog_radio_private:
                        mEtKey.setVisibility(View.VISIBLE);
                        mRoomMode = 1;
                        break;
                }
            }
        });
        // mode: 0 creates a room, otherwise a key is entered to join one
        if (mode == CREATE_MODE) {
            // The key field starts hidden and is shown only when the private radio is checked.
            mEtKey.setVisibility(View.GONE);
            TextView tvSure = findViewById(R.id.dialog_key_enter);
            tvSure.setText(R.string.key_create);
            tvDescription.setText(R.string.key_choose_kind);
        } else {
            mEtKey.setVisibility(View.VISIBLE);
            TextView tvSure = findViewById(R.id.dialog_key_enter);
            tvSure.setText(R.string.key_enter);
            // The radio group is hidden when joining, so mRoomMode plays no part in that path.
            radioGroup.setVisibility(View.GONE);
            tvDescription.setText(R.string.dialog_key_input_warning);
        }
        // Both buttons share onClick; any id other than the enter button falls to default and just
        // dismisses.
        findViewById(R.id.dialog_key_enter).setOnClickListener(this);
        findViewById(R.id.dialog_key_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_key_enter:
                if (mMode == ENTER_MODE) {
                    String key = String.valueOf(mEtKey.getText());
                    // This is an exact, case-sensitive match. On a mismatch the field is cleared
                    // and the dialog stays open for another try.
                    if (mOnlineRoom.getKey().equals(key)) {
                        mPresenter.keyInput(false);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background.
                        SharedPreferences sharedPreferences = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("room_id", mOnlineRoom.getRoomId())
                                .putString("room_number", mOnlineRoom.getRoomNumber())
                                .apply();
                        dismiss();
                    } else {
                        Toast.makeText(Werewolfx.getAppContext(), R.string.key_wrong, Toast.LENGTH_LONG).show();
                        mEtKey.setText("");
                    }
                } else {
                    final String key = String.valueOf(mEtKey.getText());
                    // An empty key is rejected only while the field is visible, that is, when
                    // private is chosen. A public room goes ahead with an empty key, which is
                    // never stored because setKey runs only when mRoomMode is 1.
                    if ("".equals(key) && mEtKey.getVisibility() == View.VISIBLE) {
                        Toast.makeText(Werewolfx.getAppContext(), R.string.dialog_key_input_description, Toast.LENGTH_SHORT).show();
                    } else {
                        // The number is taken and the next one stored in one step, so two rooms
                        // made at the same time never get the same number.
                        Werewolfx.getDatabaseReference().child("rooms").child("available").runTransaction(new Transaction.Handler() {
                            // Firebase may call doTransaction more than once as it retries with
                            // newer server data. This field keeps the value read on the last run,
                            // which is the one onComplete sees.
                            private String mRoomNumber;

                            @NonNull
                            @Override
                            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                                mRoomNumber = (String) mutableData.getValue();
                                // The stored value must parse as a decimal integer. For example, a
                                // stored 12 becomes 13, formatted through
                                // R.string.dialog_room_number. At the max-room string nothing is
                                // changed, so the counter stops there. A null value is left alone
                                // and leads to no room in onComplete.
                                if (mRoomNumber != null && !mRoomNumber.equals(mContext.getString(R.string.dialog_max_room)))
                                    mutableData.setValue(String.format(mContext.getString(R.string.dialog_room_number), Integer.valueOf(mRoomNumber) + 1));
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                                // On an error, an abort or a null read, nothing happens and no
                                // message is shown.
                                if (committed && mRoomNumber != null) {
                                    String currentRoomNumber = mRoomNumber;
                                    // Claiming the max-room value means no number was free, so
                                    // only a warning is shown.
                                    if (!currentRoomNumber.equals(mContext.getString(R.string.dialog_max_room))) {
                                        Map<String, Object> roomChildUpdates = new HashMap<>();
                                        OnlineRoom onlineRoom = new OnlineRoom();
                                        // The claimed number serves as both the room id and the
                                        // room number; the key is stored only for a private room.
                                        onlineRoom.setRoomId(currentRoomNumber);
                                        onlineRoom.setRoomNumber(currentRoomNumber);
                                        if (mRoomMode == 1)
                                            onlineRoom.setKey(key);
                                        // The map is keyed by room number, so updateChildren
                                        // writes rooms/<number> and, below, members/<number>.
                                        roomChildUpdates.put(currentRoomNumber, onlineRoom);

                                        Map<String, Object> memberChildUpdates = new HashMap<>();
                                        Members members = new Members();
                                        memberChildUpdates.put(currentRoomNumber, members);

                                        SharedPreferences sharedPreferences = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                                        sharedPreferences.edit().putString("room_id", currentRoomNumber)
                                                .putString("room_number", currentRoomNumber)
                                                .putString("member_number", members.getMasterInfo())
                                                .putString("master_number", members.getMasterInfo())
                                                .apply();

                                        // These two writes are separate from each other and from
                                        // the transaction, and keyInput(true) is called without
                                        // waiting for either to finish.
                                        Werewolfx.getDatabaseReference().child("rooms").updateChildren(roomChildUpdates);
                                        Werewolfx.getDatabaseReference().child("members").updateChildren(memberChildUpdates);
                                        mPresenter.keyInput(true);
                                    } else {
                                        Toast.makeText(Werewolfx.getAppContext(), R.string.dialog_max_room_warning, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        // Runs right after the transaction starts, so onComplete arrives after the
                        // dialog is gone; its toasts use the app context.
                        dismiss();
                    }
                }
                break;
            default:
                dismiss();
        }
    }
}
