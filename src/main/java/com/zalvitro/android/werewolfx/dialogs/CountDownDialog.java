/*
 * Shows a dialog whose image counts down from COUNT_3 to COUNT_0, driven by the shared
 * CountDownTimer instance obtained for the game fragment. The timer is fetched in the constructor
 * and started in onCreate, so counting begins when the dialog is first shown, not when it is
 * built. stopCountDownTimer halts it and jumps to zero for this dialog. Back press cannot close
 * it.
 */
package com.zalvitro.android.werewolfx.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.game.GameFragment;
import com.zalvitro.android.werewolfx.util.CountDownTimer;

import static com.zalvitro.android.werewolfx.util.Constants.COUNT_0;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_3;

public class CountDownDialog extends Dialog {
    private Context mContext;
    private CountDownTimer mCountDownTimer;

    public CountDownDialog(@NonNull Context context, GameFragment gameFragment) {
        super(context, R.style.OnlineRoomPopDialog);
        setContentView(R.layout.dialog_count_down);
        mContext = context;
        mCountDownTimer = CountDownTimer.getInstance(gameFragment);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImageView ivCountDown = findViewById(R.id.dialog_count_image);
        // The dialog and context are passed along so the timer can update ivCountDown and act on
        // this dialog.
        mCountDownTimer.startTimer(this, mContext, COUNT_3, COUNT_0, ivCountDown);
    }

    public void stopCountDownTimer(){
        mCountDownTimer.stopTimer();
        // The timer is stopped first so no pending tick runs after the jump to zero.
        mCountDownTimer.countDownToZero(this);
    }

    @Override
    public void onBackPressed() {
        //back press does not dismiss the dialog
    }
}
