/*
 * Asks the user to confirm quitting the game. It reuses the key-input layout with the key field
 * and radio group hidden and its texts replaced. The context must implement NoticeDialogListener,
 * because it is cast in the constructor. Pressing sure passes the ready and master flags given at
 * construction to that listener; either button then dismisses.
 */
package com.zalvitro.android.werewolfx.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.R;

public class QuitGameDialog extends Dialog implements View.OnClickListener {
    private boolean mIsReady;
    private boolean mIsMaster;
    private NoticeDialogListener mNoticeDialogListener;

    public QuitGameDialog(@NonNull Context context, boolean isReady, boolean isMaster) {
        super(context, R.style.OnlineRoomPopDialog);
        setContentView(R.layout.dialog_online_room_key_input);
        mIsReady = isReady;
        mIsMaster = isMaster;
        EditText editText = findViewById(R.id.dialog_key_editText);
        editText.setVisibility(View.GONE);
        RadioGroup radioGroup = findViewById(R.id.dialog_radio_group);
        radioGroup.setVisibility(View.GONE);
        TextView tvDescription = findViewById(R.id.dialog_key_description_text);
        tvDescription.setText(R.string.dialog_quit_warning);
        TextView tvSure = findViewById(R.id.dialog_key_enter);
        tvSure.setText(R.string.dialog_sure);
        tvSure.setOnClickListener(this);
        findViewById(R.id.dialog_key_cancel).setOnClickListener(this);
        // A context that does not implement NoticeDialogListener throws ClassCastException here.
        mNoticeDialogListener = (NoticeDialogListener) context;
    }

    @Override
    public void onClick(View v) {
        // Only the sure button notifies the listener; the cancel button goes straight to dismiss.
        if (R.id.dialog_key_enter == v.getId() && mNoticeDialogListener != null) {
            mNoticeDialogListener.onDialogSureClick(mIsReady, mIsMaster);
        }
        dismiss();
    }

    /**
     * The host implements this and receives the two flags unchanged from the constructor.
     */
    public interface NoticeDialogListener {
        void onDialogSureClick(boolean isReady, boolean isMaster);
    }
}
