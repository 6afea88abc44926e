/*
 * Shows a pop-up that the back key cannot close for one game phase: the player's own card, a check
 * result, or a three-column grid of members to vote on, with a countdown drawn into the count
 * text. Game date, status and flow are copied from the GameFragment once, in the constructor.
 * initView uses them with the stored member_char to pick the view and the timer's two counts. In
 * vote mode a Firebase listener on votes/<room id> rebuilds mVotedMembers, the map also handed to
 * GameVoteAdapter, and refreshes the grid; dismiss detaches that listener. stopShowCardTimer ends
 * the countdown early.
 */
package com.zalvitro.android.werewolfx.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.adapters.GameVoteAdapter;
import com.zalvitro.android.werewolfx.game.GameContract;
import com.zalvitro.android.werewolfx.game.GameFragment;
import com.zalvitro.android.werewolfx.objects.GameMember;
import com.zalvitro.android.werewolfx.util.CountDownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.zalvitro.android.werewolfx.util.Constants.COUNT_0;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_20;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_5;

public class ShowCardDialog extends Dialog {
    /**
     * Read from the user_data preferences when the dialog is built; every Firebase path this
     * dialog reads sits under this room id.
     */
    private String mRoomId;

    private RecyclerView mRecyclerView;
    private GameVoteAdapter mGameVoteAdapter;
    private ArrayList<GameMember> mGameMembers;
    /**
     * The same object is passed to GameVoteAdapter and is only cleared and refilled in place,
     * never reassigned, so the adapter and the vote listener work on one map.
     */
    private Map<String, String> mVotedMembers;

    /**
     * Date, status and flow are a snapshot taken at construction; later changes in the fragment
     * are not seen by this dialog.
     */
    private int mGameDate;
    private int mGameStatus;
    private int mGameFlow;
    private String mChar;

    private TextView mTvDescription;
    private TextView mTvCount;
    private ImageView mIvCard;
    private ImageView mIvDeadWarning;

    private Context mContext;
    private GameContract.Presenter mPresenter;

    private CountDownTimer mCountDownTimer;

    /**
     * Kept so dismiss can detach the vote listener; it stays null when showVote never ran.
     */
    private ValueEventListener mOverallVoteListener;

    public ShowCardDialog(@NonNull Context context, GameContract.Presenter presenter, GameFragment gameFragment,
                          ArrayList<GameMember> environmentMembers) {
        super(context, R.style.OnlineRoomPopDialog);

        setContentView(R.layout.dialog_show_card);

        mContext = context;
        mPresenter = presenter;
        mGameMembers = environmentMembers;
        mVotedMembers = new HashMap<>();

        mGameDate = gameFragment.getGameDate();
        mGameStatus = gameFragment.getGameStatus();
        mGameFlow = gameFragment.getGameFlow();

        // initView starts this timer object and stopShowCardTimer acts on the same one.
        mCountDownTimer = CountDownTimer.getInstance(gameFragment);

        SharedPreferences preferences = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        mRoomId = preferences.getString("room_id", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With a null member list no adapter is made, and showVote then sets a null adapter on the
        // grid.
        if (mGameMembers != null)
            mGameVoteAdapter = new GameVoteAdapter(mPresenter, mGameMembers, mVotedMembers);

        initView();
    }

    @Override
    public void onBackPressed() {
        // 預防隨意被移除
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Only the continuous vote listener is removed here; the read in changeCard is a
        // single-value listener that Firebase drops after its first result.
        if (mOverallVoteListener != null)
            Werewolfx.getDatabaseReference().child("votes").child(mRoomId).removeEventListener(mOverallVoteListener);
    }

    /**
     * 提前結束顯示卡片的Timer
     */
    public void stopShowCardTimer() {
        mCountDownTimer.stopTimer();
        mCountDownTimer.countDownToZero(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mTvDescription = findViewById(R.id.dialog_description_text);
        mTvCount = findViewById(R.id.dialog_count_text);
        mIvCard = findViewById(R.id.dialog_card_image);
        mIvDeadWarning = findViewById(R.id.dialog_dead_warning_image);
        mRecyclerView = findViewById(R.id.dialog_choose_recyclerView);

        SharedPreferences preferences = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        mChar = preferences.getString("member_char", "");

        // The branch and the two counts passed to startTimer follow these rules. Day 1 with status
        // 0 shows the dealt card with COUNT_5. With status 1, "狼" gets a COUNT_20 vote, and other
        // characters get a COUNT_20/COUNT_5 vote when flow is 1 or a COUNT_5 card otherwise. Every
        // other status gets a COUNT_20 vote. Example: date 2, status 1, character "知", flow 0 ends
        // in changeCard with COUNT_5 and COUNT_0.
        if (1 == mGameDate && 0 == mGameStatus) {
            changeCard();
            mCountDownTimer.startTimer(this, mContext, COUNT_5, COUNT_0, mTvCount);
        } else {
            if (1 == mGameStatus) {
                if ("狼".equals(mChar)) {
                    showVote();
                    mCountDownTimer.startTimer(this, mContext, COUNT_20, COUNT_0, mTvCount);
                } else {
                    if (1 == mGameFlow) {
                        showVote();
                        mCountDownTimer.startTimer(this, mContext, COUNT_20, COUNT_5, mTvCount);
                    } else {
                        changeCard();
                        mCountDownTimer.startTimer(this, mContext, COUNT_5, COUNT_0, mTvCount);
                    }
                }
            } else {
                showVote();
                mCountDownTimer.startTimer(this, mContext, COUNT_20, COUNT_0, mTvCount);
            }
        }
    }

    /**
     * 顯示各成員票數狀況
     */
    private void showVote() {
        // 更改各View狀態
        mIvCard.setVisibility(View.INVISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(new GridLayoutManager(Werewolfx.getAppContext(), 3));
        mRecyclerView.setAdapter(mGameVoteAdapter);

        if (1 == mGameStatus) {
            if ("狼".equals(mChar)) {
                // 狼需要顯示刀人死亡警告與對話
                SharedPreferences preferences = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                String memberStatus = preferences.getString("member_status", "");

                // Status "0" hides the dead warning, any other non-empty status shows it, and an
                // empty or missing status leaves the view as the layout set it.
                if (!"".equals(memberStatus) && "0".equals(memberStatus))
                    mIvDeadWarning.setVisibility(View.GONE);
                else if (!"".equals(memberStatus))
                    mIvDeadWarning.setVisibility(View.VISIBLE);

                mTvDescription.setText(R.string.game_night_kill);
                // COUNT_20 matches the 20-second timer started in initView.
                mTvCount.setText(String.valueOf(COUNT_20));
            } else {
                // 非狼則為看人
                mTvDescription.setText(R.string.game_night_see);
                mTvCount.setText(String.valueOf(COUNT_20));
            }
        } else {
            mTvDescription.setText(R.string.game_day_vote_choose);
            mTvCount.setText(String.valueOf(COUNT_20));
        }

        // Each change under votes/<room id> delivers the whole room tree, so the map is emptied
        // and rebuilt for the current date and status before the grid is told to redraw.
        ValueEventListener overallVoteListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mVotedMembers.clear();
                DataSnapshot gameSnapshot = null;

                // Night votes are read from votes/<room>/<date>/<own character> and day votes from
                // <date>/0. When that path is absent the map stays empty.
                if (1 == mGameStatus && dataSnapshot.hasChild(mGameDate + "/" + mChar))
                    gameSnapshot = dataSnapshot.child(String.valueOf(mGameDate)).child(mChar);
                else if (0 == mGameStatus && dataSnapshot.hasChild(mGameDate + "/" + mGameStatus))
                    gameSnapshot = dataSnapshot.child(String.valueOf(mGameDate)).child(String.valueOf(mGameStatus));

                if (gameSnapshot != null) {
                    for (DataSnapshot snapshot : gameSnapshot.getChildren()) {
                        // Entries with no key or value are skipped; the rest are stored as text,
                        // so a numeric vote value becomes its decimal string.
                        if (snapshot.getKey() != null && snapshot.getValue() != null)
                            mVotedMembers.put(String.valueOf(snapshot.getKey()), String.valueOf(snapshot.getValue()));
                    }
                }

                mGameVoteAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
        // addValueEventListener returns the listener it was given, and that is the object dismiss
        // later removes.
        mOverallVoteListener = Werewolfx.getDatabaseReference().child("votes").child(mRoomId).addValueEventListener(overallVoteListener);
    }

    /**
     * 顯示卡片
     */
    private void changeCard() {
        mRecyclerView.setVisibility(View.GONE);

        // Day 1 with status 0 reveals the player's dealt card; any other call shows the result
        // stored under <date>/知 for the current date instead.
        if (1 == mGameDate && 0 == mGameStatus) {
            mTvDescription.setText(R.string.game_show_card);

            switch (mChar) {
                case "狼":
                    mIvCard.setImageResource(R.drawable.werewolf_card);

                    SharedPreferences preferences = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                    String companions = preferences.getString("wolf_comp", "");
                    // wolf_comp is a comma list of wolf member numbers; when it splits into a
                    // single entry, no companion line is shown.
                    String[] wolfCompanions = companions.split(",");
                    TextView tvCompanion = findViewById(R.id.dialog_wolf_companion_text);

                    if (wolfCompanions.length == 1) {
                        tvCompanion.setVisibility(View.GONE);
                    } else {
                        String myNumber = preferences.getString("member_number", "");

                        // 處理狼同伴的顯示文字
                        String text = mContext.getString(R.string.dialog_wolf_comp_1);
                        int i = 0;
                        // The player's own number is skipped. A comma follows each companion while
                        // the count i is below length-1. Example: wolf_comp "3,5,7" with own
                        // number "5": 3 makes i=1, and 1 < 2, so a comma follows; 7 makes i=2, so
                        // no comma. Each step feeds the running text and the number into
                        // dialog_wolf_comp_2.
                        for (String number : wolfCompanions) {
                            if (!number.equals(myNumber)) {
                                i++;
                                text = String.format(mContext.getString(R.string.dialog_wolf_comp_2), text, number);

                                if (i < (wolfCompanions.length - 1))
                                    text += ",";
                            }
                        }

                        tvCompanion.setText(text);
                        tvCompanion.setVisibility(View.VISIBLE);
                    }
                    break;

                case "知":
                    mIvCard.setImageResource(R.drawable.seer_card);
                    break;

                case "民":
                    mIvCard.setImageResource(R.drawable.villager_card);
                    break;

                // Any other character sets no image, but the card view is still made visible
                // below.
                default:
                    break;
            }

            mIvCard.setVisibility(View.VISIBLE);
        } else {
            // This is a one-time read. The children of <date>/知 are walked and only the last key
            // and value are kept, giving the checked member number and that member's character.
            Werewolfx.getDatabaseReference().child("votes").child(mRoomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String number = "";
                    String gameChar = "";

                    if (dataSnapshot.hasChild(mGameDate + "/知")) {
                        DataSnapshot snapshot = dataSnapshot.child(String.valueOf(mGameDate)).child("知");

                        for (DataSnapshot member : snapshot.getChildren()) {
                            number = member.getKey();
                            gameChar = (String) member.getValue();
                        }

                        mTvDescription.setText(String.format(mContext.getString(R.string.dialog_check_result), number));

                        // Only "狼" and "民" change the image; any other value keeps whatever the
                        // card view already shows.
                        if ("狼".equals(gameChar))
                            mIvCard.setImageResource(R.drawable.werewolf_card);
                        else if ("民".equals(gameChar))
                            mIvCard.setImageResource(R.drawable.villager_card);
                    } else {
                        // No entry for this date means nothing was chosen, so the card image is
                        // hidden.
                        mTvDescription.setText(R.string.show_card_no_choose);
                        mIvCard.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }
}
