/*
 * Runs a game-step countdown that ticks every COUNT_DURATION milliseconds on a java.util.Timer,
 * refreshing a countdown ImageView or TextView on the UI thread and reporting each tick to the
 * owning GameFragment. Callers get a new instance from each getInstance call and start it with
 * second values that are scaled to ticks by COUNT_FACTOR. When the tick count reaches the stop
 * value the timer cancels itself, and countDownToZero merges this member's ready entry into the
 * room's readyCounts node and dismisses the dialog if one was given.
 */
package com.zalvitro.android.werewolfx.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.game.GameFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static com.zalvitro.android.werewolfx.util.Constants.COMMA;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_DURATION;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_FACTOR;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_LIMIT;
import static com.zalvitro.android.werewolfx.util.Constants.MEMBER_NUMBER;
import static com.zalvitro.android.werewolfx.util.Constants.ROOMS;
import static com.zalvitro.android.werewolfx.util.Constants.ROOMS_READY_COUNTS;
import static com.zalvitro.android.werewolfx.util.Constants.ROOM_ID;
import static com.zalvitro.android.werewolfx.util.Constants.USER_DATA;

/**
 *  Some view need setting timer
 */
public class CountDownTimer {
    private GameFragment mGameFragment;
    private CountDownListener mCountDownListener;
    private Context mContext;
    /**
     * Non-null only while a countdown runs; stopTimer nulls it so that the next startTimer
     * schedules a fresh Timer, since a cancelled Timer cannot take new tasks.
     */
    private Timer mTimer;
    /**
     * Counts are in ticks, not seconds; the timer thread decrements mStartCount while each UI
     * update receives its own copy of the value.
     */
    private int mStartCount;
    private int mStopCount;
    private int mOldStartCount = COUNT_LIMIT * COUNT_FACTOR;
    /**
     * Read once in the constructor, so a room id saved later is not seen by this instance.
     */
    private String mRoomId;

    public interface CountDownListener {
        void onCountDown(int countValue);
    }

    private CountDownTimer(GameFragment fragment) {
        mGameFragment = fragment;
        mRoomId = Werewolfx.getAppContext()
                .getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
                .getString(ROOM_ID, "");
    }

    /**
     * Returns a new instance on each call, not a shared one.
     */
    public static CountDownTimer getInstance(GameFragment fragment) {
        return new CountDownTimer(fragment);
    }

    public void startTimer(final Dialog dialog, Context context, int startValue, int stopValue,
                           final Object view) {
        mStartCount = startValue * COUNT_FACTOR;
        mStopCount = stopValue * COUNT_FACTOR;
        mContext = context;
        // Assigning the fragment here requires GameFragment to implement CountDownListener.
        mCountDownListener = mGameFragment;

        // Set default count view
        initCountDownView(view);

        // initCountDownView must run after the counts are set, because the TextView shows
        // toSeconds(mStartCount). If a timer is already running, only the counts and context are
        // replaced, and the running task keeps the dialog and view it was first given.
        if (mTimer == null) {
            mTimer = new Timer();
            // The first tick comes after one COUNT_DURATION. Example: startValue 3 and stopValue 0
            // give counts 12 down to 0, which is 13 ticks in about 3.25 seconds, and the last tick
            // triggers countDownToZero.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The view is refreshed with the count of this tick, taken before the
                    // decrement, so the tick that reaches the stop value is handled once, before
                    // the timer stops.
                    changeCountView(dialog, view, mStartCount);

                    // Decrease count
                    if (mStartCount > mStopCount) {
                        mOldStartCount = mStartCount;
                        mStartCount--;
                    } else {
                        // Stop timer
                        stopTimer();
                    }
                }
            }, COUNT_DURATION, COUNT_DURATION);
        }
    }

    /**
     * The count arrives as a copy, so the Runnable shows its own tick even if the timer thread has
     * already decremented mStartCount. mContext must be an Activity for the cast to succeed.
     */
    private void changeCountView(final Dialog dialog, final Object view, final int count) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Notify listener while still counting
                if (count != mStopCount) {
                    mCountDownListener.onCountDown(count);
                }

                // Refresh countdown view
                if (count != mStopCount) {
                    if (view != null) {
                        if (view instanceof ImageView) {
                            ImageView imgView = (ImageView) view;
                            // toSeconds rounds up, so ticks 12 to 9 show 3, ticks 8 to 5 show 2
                            // and ticks 4 to 1 show 1; any other second value leaves the image
                            // unchanged.
                            switch (toSeconds(count)) {
                                case 3:
                                    imgView.setImageResource(R.drawable.count_3s);
                                    break;
                                case 2:
                                    imgView.setImageResource(R.drawable.count_2s);
                                    break;
                                case 1:
                                    imgView.setImageResource(R.drawable.count_1s);
                                    break;
                                default:
                                    break;
                            }

                        } else {
                            TextView textView = (TextView) view;
                            // Counts below COUNT_FACTOR, which are under one second, show the
                            // game_default text instead of a number.
                            if (count >= COUNT_FACTOR) {
                                textView.setText(String.valueOf(toSeconds(count)));

                            } else {
                                textView.setText(mContext.getString(R.string.game_default));
                            }
                        }
                    }

                } else {
                    // When the stop value is reached, report this member ready for the step
                    countDownToZero(dialog);
                }
            }
        });
    }

    // Write this member's ready state for the current game step
    public void countDownToZero(final Dialog dialog) {
        // The key is the saved member number, or "" if none is saved. updateChildren merges only
        // that key, so entries other members wrote under readyCounts stay in place.
        Map<String, Object> goodToGoMap = new HashMap<>();
        String memberNumber = Werewolfx.getAppContext()
                .getSharedPreferences(USER_DATA, Context.MODE_PRIVATE)
                .getString(MEMBER_NUMBER, "");
        goodToGoMap.put(memberNumber, mGameFragment.getGameDate() + COMMA + mGameFragment.getGameStatus()
                + COMMA + mGameFragment.getGameFlow());
        Werewolfx.getDatabaseReference().child(ROOMS).child(mRoomId).child(ROOMS_READY_COUNTS)
                .updateChildren(goodToGoMap);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Cancel the running timer
    public void stopTimer() {
        // Stop timer immediate if necessary
        if (mTimer != null) {
            // run calls this from the timer's own task on the final tick; java.util.Timer allows a
            // task to cancel its Timer.
            mTimer.cancel();
            mTimer = null;
        }
    }

    // Set the initial count view
    private void initCountDownView(Object view) {
        // The ImageView always starts at the 3-second image whatever the start value, while the
        // TextView shows the start in rounded-up seconds.
        if (view != null) {
            if (view instanceof ImageView) {
                ((ImageView)view).setImageResource(R.drawable.count_3s);
            } else {
                ((TextView)view).setText(String.valueOf(toSeconds(mStartCount)));
            }
        }
    }

    /**
     * Rounds ticks up to whole seconds as (count + 3) / 4: 5 ticks give 8 / 4 = 2, 4 ticks give 7
     * / 4 = 1, and 0 gives 0.
     */
    private int toSeconds(int count) {
        return (count + COUNT_FACTOR - 1) / COUNT_FACTOR;
    }
}
