/*
 * Drives the in-room game screen for up to twelve seats: the presenter pushes Firebase snapshots
 * of members, level and votes, and the fragment redraws seat views, phase text, dialogs and
 * countdown timers from them. State is shared through the fields mGameLevel (date, status, flow),
 * mGameMembers, mChar and the master/ready flags. It is also shared through the "user_data"
 * preferences (room_id, member_number, master_number, member_status, member_char), which several
 * methods read and write. setPresenter must run before onCreate, and onCreateView must fill the
 * seat lists before onViewCreated starts the presenter. Seat joins, leaves and some level changes
 * are written back to the database, and level changes only from the master's client.
 */
package com.zalvitro.android.werewolfx.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.activities.WerewolfxActivity;
import com.zalvitro.android.werewolfx.dialogs.CountDownDialog;
import com.zalvitro.android.werewolfx.dialogs.ShowCardDialog;
import com.zalvitro.android.werewolfx.dialogs.ShowResultDialog;
import com.zalvitro.android.werewolfx.dialogs.ShowRuleDialog;
import com.zalvitro.android.werewolfx.objects.GameLevel;
import com.zalvitro.android.werewolfx.objects.GameMember;
import com.zalvitro.android.werewolfx.user.UserManager;
import com.zalvitro.android.werewolfx.util.CountDownTimer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import static com.zalvitro.android.werewolfx.util.Constants.COUNT_0;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_15;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_20;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_3;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_40;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_5;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_60;
import static com.zalvitro.android.werewolfx.util.Constants.COUNT_FACTOR;

/**
 * Implements the game view contract, handles clicks on the two function buttons and the settings
 * icon, and receives timer ticks through onCountDown.
 */
public class GameFragment extends Fragment implements GameContract.View, View.OnClickListener, CountDownTimer.CountDownListener {

    /**
     * Assigned only through setPresenter and used from onCreate onward, so it must be set before
     * the fragment is created.
     */
    private GameContract.Presenter mPresenter;
    private TextView mTvRoomId, mTvDateStatus, mTvChar, mTvFlow, mTvTime, mTvMaster, mTvMode;
    private ConstraintLayout mClBkgSky, mClBkgLand;
    private ImageView mIvFunctionLeft, mIvFunctionRight, mIvSunOrMoon, mIvBkgVillage, mIvDeadWarning;
    /**
     * Each seat list holds twelve views filled by initView, where seat number n sits at index n -
     * 1.
     */
    private ArrayList<TextView> mTvUserNumbers, mTvUserNames, mTvUserChars;
    private ArrayList<ImageView> mIvUserImages, mIvUserStatus;
    private ArrayList<ConstraintLayout> mClUsers;
    private CountDownTimer mCountDownTimer;
    private ShowCardDialog mShowCardDialog;
    private ShowResultDialog mShowResultDialog;
    private ShowRuleDialog mShowRuleDialog;
    private CountDownDialog mCountDownDialog;
    /**
     * Set in onAttach and cleared in onDetach; dialogs, timers and the resource package lookup in
     * initView all depend on it.
     */
    private Activity mActivity;
    /**
     * mIsMaster starts from whether a master_number is stored and is recomputed by checkIsMaster;
     * mIsReady picks the join or leave branch in updateDataPreparedMember and the right button
     * icon.
     */
    private boolean mIsReady, mIsMaster;
    /**
     * mChar stays null until showStartUi reads this member's char; mMemberNumber is set only when
     * this client joins a seat.
     */
    private String mRoomId, mChar, mMemberNumber;
    /**
     * Kept for the fragment's whole life and updated in place by setGameLevel, so every phase
     * method reads the latest date, status and flow from it.
     */
    private GameLevel mGameLevel;
    /**
     * Position i matches the i-th entry of the room's current list, not the seat number, and the
     * same list object is handed to the card dialogs.
     */
    private ArrayList<GameMember> mGameMembers;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        Werewolfx.setLoadingDialog(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            Werewolfx.setLoadingDialog(null);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The nav bar is restored, both dialogs are told to stop their timers and the presenter
        // drops its overall listener, so no further snapshot or tick reaches views that are gone.
        mPresenter.showBottomNavigation();
        if (mShowCardDialog != null) mShowCardDialog.stopShowCardTimer();
        if (mCountDownDialog != null) mCountDownDialog.stopCountDownTimer();
        mPresenter.removeOverallListener();
    }

    public static GameFragment newInstance() {
        return new GameFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty string comes back when no room id is stored.
        mRoomId = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE)
                .getString("room_id", "");
        // Any non-empty stored master_number makes this client start as master and ready, which
        // sends its first members snapshot down the join branch of updateDataPreparedMember.
        if ("".equals(Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE)
                .getString("master_number", ""))) {
            mIsMaster = false;
            mIsReady = false;
        } else {
            mIsMaster = true;
            mIsReady = true;
        }
        mGameMembers = new ArrayList<>();
        mGameLevel = new GameLevel();
        // Requires mPresenter to have been set through setPresenter; otherwise this call throws a
        // NullPointerException.
        mPresenter.bindData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the fixed views, then fills the six seat lists by building ids such as "text_user_3"
     * and resolving them with getIdentifier. The layout must define all twelve ids for each
     * pattern, because a missing id resolves to 0 and findViewById then returns null.
     */
    private void initView(View view) {
        mTvRoomId = view.findViewById(R.id.game_room_id_text);
        mTvDateStatus = view.findViewById(R.id.game_date_status_text);
        mTvChar = view.findViewById(R.id.game_char_text);
        mTvFlow = view.findViewById(R.id.game_flow_text);
        mTvTime = view.findViewById(R.id.game_time_text);
        mTvMaster = view.findViewById(R.id.game_master_text);
        mTvMode = view.findViewById(R.id.game_room_mode_text);
        mIvFunctionLeft = view.findViewById(R.id.game_function_left);
        mIvFunctionLeft.setOnClickListener(this);
        mIvFunctionRight = view.findViewById(R.id.game_funtion_right);
        mIvFunctionRight.setOnClickListener(this);
        mIvSunOrMoon = view.findViewById(R.id.imageView_sun);
        mIvBkgVillage = view.findViewById(R.id.game_bkg_village);
        ImageButton ibSend = view.findViewById(R.id.game_send_imageButton);
        mIvDeadWarning = view.findViewById(R.id.game_dead_warning_image);
        EditText etInput = view.findViewById(R.id.game_input_editText);
        mClBkgSky = view.findViewById(R.id.game_sky_constraintLayout);
        // Top padding equal to the status bar height keeps the sky content below the system bar.
        mClBkgSky.setPadding(0, getStatusBarHeight(),0,0);
        mClBkgLand = view.findViewById(R.id.game_land_constraintLayout);
        view.findViewById(R.id.imageView_setting).setOnClickListener(this);
        mTvUserNames = new ArrayList<>();
        mTvUserNumbers = new ArrayList<>();
        mTvUserChars = new ArrayList<>();
        mIvUserImages = new ArrayList<>();
        mIvUserStatus = new ArrayList<>();
        mClUsers = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Set members profile
            String userView = "text_user_" + i;
            // Resolving by name needs the activity's package name, so this only works after
            // onAttach has run.
            int userViewId = getResources().getIdentifier(userView, "id", mActivity.getPackageName());
            view.findViewById(userViewId).setVisibility(View.GONE);
            mTvUserNames.add(i - 1, view.findViewById(userViewId));
            String memberNumber = "user_number_" + i;
            int memberNumberId = getResources().getIdentifier(memberNumber, "id", mActivity.getPackageName());
            view.findViewById(memberNumberId).setVisibility(View.GONE);
            mTvUserNumbers.add(i - 1, view.findViewById(memberNumberId));
            String memberCharView = "user_number_wolf_" + i;
            int memberCharViewId = getResources().getIdentifier(memberCharView, "id", mActivity.getPackageName());
            view.findViewById(memberCharViewId).setVisibility(View.GONE);
            mTvUserChars.add(i - 1, view.findViewById(memberCharViewId));
            String userImage = "image_user_" + i;
            int userImageId = getResources().getIdentifier(userImage, "id", mActivity.getPackageName());
            ImageView iv = view.findViewById(userImageId);
            iv.setImageResource(R.drawable.ic_lock);
            // The image just set to the lock icon is the same view added to the list here.
            mIvUserImages.add(i - 1, view.findViewById(userImageId));
            String userImageStatus = "image_user_status_" + i;
            int userImageStatusId = getResources().getIdentifier(userImageStatus, "id", mActivity.getPackageName());
            view.findViewById(userImageStatusId).setVisibility(View.GONE);
            mIvUserStatus.add(i - 1, view.findViewById(userImageStatusId));
            String userConstraint = "user_constraintLayout_" + i;
            int userConstraintId = getResources().getIdentifier(userConstraint, "id", mActivity.getPackageName());
            mClUsers.add(i - 1, view.findViewById(userConstraintId));
        }
        RecyclerView recyclerView = view.findViewById(R.id.game_chat_recyclerView);
    }

    /**
     * Looks up the platform "status_bar_height" dimension and returns its pixel size, or 0 when
     * the platform has no such resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Picks the night prompt, time and dialog from mChar, then from the game flow. mChar must
     * already be loaded by showStartUi, since a switch on a null String throws; chars other than
     * the three listed leave the screen unchanged.
     */
    private void setNightFlow() {
        SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String status = sp.getString("member_status", "");
        switch (mChar) {
            case "狼":
                // Any status other than "0", including a missing one, counts as not alive, and
                // such players only see the waiting countdown.
                if ("".equals(status) || !"0".equals(status)) { // DEAD PLAYER
                    waitOtherMembers();
                    break;
                }
                // Flow 0 is the "狼" choice, 1 is the other turn and 2 moves to day; other flow
                // values start nothing.
                switch ((int) mGameLevel.getGameFlow()) {
                    case 0: // WOLF TURN
                        mTvFlow.setText(R.string.game_wolf_choose);
                        mTvTime.setText(String.valueOf(COUNT_20));
                        // When a card dialog is already open, no second one is created.
                        if (mShowCardDialog != null && mShowCardDialog.isShowing()) {
                            if (!"0".equals(status))
                                CountDownTimer.getInstance(this).startTimer(null, mActivity, COUNT_20, COUNT_0, null);
                            break;
                        }
                        // This dialog gets the member list, unlike the check dialog below, which
                        // gets null.
                        mShowCardDialog = new ShowCardDialog(mActivity, mPresenter, this, mGameMembers);
                        mShowCardDialog.show();
                        break;
                    case 1: // NOT WOLF TURN
                        mTvFlow.setText(R.string.wait_others);
                        mTvTime.setText(String.valueOf(COUNT_20));
                        // The shown time starts at COUNT_20, the same count the timer is started
                        // from.
                        mCountDownTimer = CountDownTimer.getInstance(this);
                        mCountDownTimer.startTimer(null, mActivity, COUNT_20, COUNT_5, null);
                        break;
                    case 2: // Shift To DAY
                        mTvTime.setText(String.valueOf(COUNT_5));
                        mCountDownTimer = CountDownTimer.getInstance(this);
                        mCountDownTimer.startTimer(null, mActivity, COUNT_5, COUNT_0, null);
                        break;
                }
                break;
            // For "知" the flow order is reversed: flow 0 waits, flow 1 opens the choice dialog and
            // flow 2 opens the check dialog.
            case "知":
                if ("".equals(status) || !"0".equals(status)) { // DEAD PLAYER
                    waitOtherMembers();
                    break;
                }
                switch ((int) mGameLevel.getGameFlow()) {
                    case 0: // NOT SEER TURN
                        mTvFlow.setText(R.string.wait_others);
                        mTvTime.setText(String.valueOf(COUNT_20));
                        mCountDownTimer = CountDownTimer.getInstance(this);
                        mCountDownTimer.startTimer(null, mActivity, COUNT_20, COUNT_0, null);
                        break;
                    case 1: // SEER TURN
                        mTvFlow.setText(R.string.game_seer_choose);
                        mTvTime.setText(String.valueOf(COUNT_15));
                        if (mShowCardDialog != null && mShowCardDialog.isShowing()) break;
                        mShowCardDialog = new ShowCardDialog(mActivity, mPresenter, this, mGameMembers);
                        mShowCardDialog.show();
                        break;
                    case 2: // SEER CHECK
                        mTvFlow.setText(R.string.game_seer_check);
                        mTvTime.setText(String.valueOf(COUNT_5));
                        if (mShowCardDialog != null && mShowCardDialog.isShowing()) break;
                        // Passes null instead of the member list, the same way
                        // showDayOneShowCardUi opens its dialog.
                        mShowCardDialog = new ShowCardDialog(mActivity, mPresenter, this, null);
                        mShowCardDialog.show();
                        break;
                }
                break;
            // "民" never gets a night dialog, whatever its status.
            case "民":
                waitOtherMembers();
                break;
        }
    }

    /**
     * Shows the waiting prompt and runs a countdown matching the night flow: 0, 1 or 2 pick longer
     * to shorter counts. Any other flow sets the text but starts no timer.
     */
    private void waitOtherMembers() {
        mTvFlow.setText(R.string.wait_others);
        mCountDownTimer = CountDownTimer.getInstance(this);

        switch ((int) mGameLevel.getGameFlow()) {
            case 0:
                mTvTime.setText(String.valueOf(COUNT_40));
                mCountDownTimer.startTimer(null, mActivity, COUNT_40, COUNT_20, null);
                break;
            case 1:
                mTvTime.setText(String.valueOf(COUNT_20));
                mCountDownTimer.startTimer(null, mActivity, COUNT_20, COUNT_5, null);
                break;
            case 2:
                mTvTime.setText(String.valueOf(COUNT_5));
                mCountDownTimer.startTimer(null, mActivity, COUNT_5, COUNT_0, null);
                break;
        }
    }

    /**
     * Master only when the given number is non-empty and equals the stored master_number. For
     * example, member "3" with master "3" gives true, and member "" always gives false.
     */
    private void checkIsMaster(String memberNumber) {
        SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String masterNumber = sp.getString("master_number", "");
        if (!"".equals(memberNumber)) {
            mIsMaster = memberNumber.equals(masterNumber);
        } else {
            mIsMaster = false;
        }
    }

    @Override
    public boolean checkIsFinish() {
        return mShowResultDialog != null && mShowResultDialog.isShowing();
    }

    @Override
    public void initMemberView() {
        SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String memberNumber = sp.getString("member_number", "");
        int index = Integer.valueOf(memberNumber);
        if (!"".equals(mChar)) {
            mTvUserChars.get(index - 1).setText(mChar);
            mTvUserChars.get(index - 1).setVisibility(View.VISIBLE);
        } else mTvUserChars.get(index - 1).setVisibility(View.GONE);
    }

    @Override
    public void bindMember(@NonNull DataSnapshot dataSnapshot) {
        for (int i = 1; i <= 12; i++) {
            int index = i - 1;
            mTvUserNumbers.get(index).setVisibility(View.GONE);
            mTvUserNames.get(index).setVisibility(View.GONE);
            mIvUserImages.get(index).setImageResource(R.drawable.ic_lock);
        }

        // The winner check runs only from date 1 onward. A missing aliveNotWolf child is checked
        // first, so when both children are missing the result is "狼".
        if (1 <= mGameLevel.getGameDate()) {
            if (!dataSnapshot.hasChild("aliveNotWolf")) {
                popShowResultDialog("狼");
            } else if (!dataSnapshot.hasChild("aliveWolf")) {
                popShowResultDialog("民");
            }
        }

        // masterInfo must be a string, because the next statement casts it to String before
        // storing it as master_number.
        mTvMaster.setText(String.format(getString(R.string.game_master),
                dataSnapshot.child("masterInfo").getValue()));
        Werewolfx.getAppContext().getSharedPreferences("user_data",Context.MODE_PRIVATE).edit()
                .putString("master_number", (String) dataSnapshot.child("masterInfo").getValue()).apply();
        SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String memberNumber = sp.getString("member_number", "");
        // mIsMaster is recomputed after master_number is rewritten, so a change of master reaches
        // the buttons in this same snapshot.
        checkIsMaster(memberNumber);
        checkConditionForButtons();

        // A null or empty current list leaves every seat in its reset state.
        if (dataSnapshot.child("current").getValue() == null ||
                "".equals(dataSnapshot.child("current").getValue())) {
            // Do nothing
        } else {
            // current holds comma-separated seat numbers, for example "1,3,4", and each one is
            // also the child key of that member's record.
            String[] current_Array = ((String) dataSnapshot.child("current").getValue()).split(",");
            for (int i = 0; i < current_Array.length; i++) {
                int seatNumber = Integer.valueOf(current_Array[i]);
                GameMember gameMember = new GameMember(dataSnapshot.child(current_Array[i]));
                // The list grows by position, and an existing entry is passed to setGameMember
                // instead of being replaced. It never shrinks here.
                if (i > mGameMembers.size() - 1) {
                    mGameMembers.add(i, gameMember);
                } else mGameMembers.get(i).setGameMember(mGameMembers.get(i), gameMember);
                // For this client's own seat, the position in current is saved as loaded_index and
                // the status as member_status, which the night and discussion methods read back.
                if (memberNumber.equals(String.valueOf(gameMember.getMemberNumber()))) {
                    String memberStatus = mGameMembers.get(i).getMemberStatus();
                    Werewolfx.getAppContext().getSharedPreferences("user_data",Context.MODE_PRIVATE).edit()
                            .putInt("loaded_index", i).putString("member_status", memberStatus).apply();
                    // "0" hides the dead warning, any other non-empty status shows it, and an
                    // empty status leaves it as it was.
                    if (!"".equals(memberStatus) && "0".equals(memberStatus)) {
                        mIvDeadWarning.setVisibility(View.GONE); // ALIVE
                    } else if (!"".equals(memberStatus)) {
                        mIvDeadWarning.setVisibility(View.VISIBLE); // DEAD
                    }
                }
                // Seat numbers must be in 1..12, because the seat views are indexed by seatNumber
                // - 1.
                mTvUserNames.get(seatNumber - 1).setText(gameMember.getMemberName());
                mTvUserNames.get(seatNumber - 1).setVisibility(View.VISIBLE);
                mTvUserNumbers.get(seatNumber - 1).setVisibility(View.VISIBLE);
                // Only the "知" char changes char labels here: it sees checked members and its own
                // seat. Other chars keep whatever labels were set before.
                if (mChar != null) {
                    if (mChar.equals("知")) { // Seer sees the chars of checked members
                        if (gameMember.isIsChecked() || (mMemberNumber != null &&
                                mMemberNumber.equals(String.valueOf(gameMember.getMemberNumber())))) {
                            mTvUserChars.get(seatNumber - 1).setText(gameMember.getMemberChar());
                            mTvUserChars.get(seatNumber - 1).setVisibility(View.VISIBLE);
                        } else mTvUserChars.get(seatNumber - 1).setVisibility(View.GONE);
                    }
                }
                // An empty image URL shows the default icon; otherwise Picasso loads it into the
                // seat, cropped to a circle, with the default icon as placeholder.
                if ("".equals(gameMember.getMemberImage())) {
                    mIvUserImages.get(seatNumber - 1).setImageResource(R.drawable.ic_profile_user_image);
                } else {
                    Picasso.get().load(gameMember.getMemberImage())
                            .placeholder(R.drawable.ic_profile_user_image)
                            .fit()
                            .centerCrop()
                            .transform(new CropCircleTransformation())
                            .into(mIvUserImages.get(seatNumber - 1));
                }
                // A status other than "0" shows the dead badge; an alive member shows the leave
                // badge when offline and no badge when online.
                if (!"0".equals(gameMember.getMemberStatus())) {
                    mIvUserStatus.get(seatNumber - 1).setImageResource(R.drawable.dead_word);
                    mIvUserStatus.get(seatNumber - 1).setVisibility(View.VISIBLE);
                } else {
                    if (gameMember.isIsOnline()){
                        mIvUserStatus.get(seatNumber - 1).setVisibility(View.GONE);
                    } else {
                        mIvUserStatus.get(seatNumber - 1).setImageResource(R.drawable.leave_word);
                        mIvUserStatus.get(seatNumber - 1).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void hideShowResultDialog() {
        if (mShowResultDialog != null) mShowResultDialog.dismiss();
    }

    /**
     * bindMember can run on every snapshot, so a new result dialog is made only when none is
     * showing.
     */
    private void popShowResultDialog(String result) {
        if (mShowResultDialog == null || !mShowResultDialog.isShowing()) {
            mShowResultDialog = new ShowResultDialog(mActivity, mPresenter, result);
            mShowResultDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // The left button shows a toast for the master and goes back for everyone else; the right
        // button is left to the presenter; the settings icon opens one rule dialog at a time.
        switch (v.getId()) {
            case R.id.game_function_left:
                if (mIsMaster) Toast.makeText(Werewolfx.getAppContext(),
                        R.string.havent_built_function, Toast.LENGTH_LONG).show();
                else mActivity.onBackPressed();
                break;
            case R.id.game_funtion_right:
                mPresenter.clickRight();
                break;
            case R.id.imageView_setting:
                if (mShowRuleDialog == null || !mShowRuleDialog.isShowing()) {
                    mShowRuleDialog = new ShowRuleDialog(mActivity, mPresenter);
                    mShowRuleDialog.show();
                }
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter starts only here, after initView has filled every view field its callbacks
        // touch.
        mPresenter.start();
    }

    @Override
    public void setPresenter(GameContract.Presenter presenter) {
        // Guava's checkNotNull throws a NullPointerException for a null presenter, so the field is
        // never assigned null.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showPreparingUi() {
        mTvDateStatus.setText(R.string.game_preparing);
        mTvChar.setText(R.string.game_default);
        mTvFlow.setText(R.string.game_default);
        mTvTime.setText(R.string.game_default);
        mTvMode.setVisibility(View.GONE);
        setButtonsVisibility(true);
        mIvBkgVillage.setImageResource(R.drawable.ic_village_day);
        mIvSunOrMoon.setImageResource(R.drawable.ic_sun);
        mClBkgLand.setBackgroundResource(R.color.light_green);
        mClBkgSky.setBackgroundResource(R.color.light_blue);
        checkConditionForButtons();
        SharedPreferences sp =
                Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String room_number = sp.getString("room_number", "");
        mTvRoomId.setText(String.format(getString(R.string.game_room_number), room_number));
    }

    @Override
    public void updateDataPreparedMember(@NonNull DataSnapshot dataSnapshot) {
        if (dataSnapshot.child("current").getValue() != null) {
            String current = (String) dataSnapshot.child("current").getValue();
            String[] current_split = current.split(",");
            if (mIsMaster || mIsReady) {
                // Join with the available number
                int i = 0;
                int j = 0;
                String memberNumberUpdate = "";
                String availableNumber = (String) dataSnapshot.child("available").getValue();
                // The available child must hold a seat number, because Long.valueOf below parses
                // it.
                mMemberNumber = availableNumber;
                mTvChar.setText(String.format(getString(R.string.game_char_status), availableNumber));
                GameMember gameMember = new GameMember(UserManager.getInstance().getUserId(),
                        UserManager.getInstance().getUserName(), Long.valueOf(availableNumber),
                        UserManager.getInstance().getUserImage());
                // This client's member record is written under its new seat key before the current
                // list is rebuilt.
                Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                        .child(availableNumber).setValue(gameMember);
                Werewolfx.getAppContext().getSharedPreferences("user_data",Context.MODE_PRIVATE).edit()
                        .putString("member_number", availableNumber).apply();
                // Master status is re-derived from the newly taken seat.
                checkIsMaster(availableNumber);
                List<String> list = Arrays.asList(current_split);
                boolean settedAvailable = false;
                // Build the new current list and the next available number
                while (i < 12) {
                    i++;
                    String str = String.valueOf(i);
                    boolean isOwn = availableNumber.equals(str);
                    boolean isTaken = list.contains(str);
                    if (isOwn || isTaken) {
                        memberNumberUpdate += i;
                        j++;
                        // Construct new String
                        if (!"".equals(dataSnapshot.child("current").getValue())) {
                            // A comma follows each kept seat while j is at most the old list
                            // length, so the last seat, one entry beyond that length, ends
                            // the string without a comma. An empty current still splits into
                            // one empty entry, so the empty check stops a stray comma when we are
                            // the first member.
                            if (j <= current_split.length) memberNumberUpdate += ",";
                        }
                    } else {
                        // The first free seat that is neither taken nor ours becomes the next
                        // available one, and it may be lower than our own seat.
                        if (!settedAvailable) {
                            Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                                    .child("available").setValue(str);
                            settedAvailable = true;
                        }
                        // Stops after setting the next available number once the seat just past
                        // ours has been reached and every seat taken is in the new list.
                        if (i == Integer.valueOf(availableNumber) + 1 && j > current_split.length) break;
                    }
                }
                // Count member number
                if ("".equals(current)) {
                    // An empty current splits into one empty entry, so its length, 1, already
                    // equals the new count; otherwise the count is the old length plus this
                    // member.
                    Werewolfx.getDatabaseReference().child("rooms").child(mRoomId)
                            .child("memberCounts").setValue(current_split.length);
                } else Werewolfx.getDatabaseReference().child("rooms").child(mRoomId)
                        .child("memberCounts").setValue(current_split.length + 1);
                Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                        .child("current").setValue(memberNumberUpdate);
                // Our own seat is drawn at once with the "you" border, without waiting for the
                // next members snapshot.
                int index = Integer.valueOf(availableNumber);
                mTvUserNames.get(index - 1).setText(gameMember.getMemberName());
                mTvUserNames.get(index - 1).setVisibility(View.VISIBLE);
                mTvUserNumbers.get(index - 1).setVisibility(View.VISIBLE);
                mIvUserImages.get(index - 1).setImageResource(R.drawable.ic_lock);
                mClUsers.get(index - 1).setBackgroundResource(R.drawable.border_box_in_game_you);
            } else { // Leave
                // Rebuilds current without our own seat. A comma follows a kept entry while i is
                // below length - 1, so leaving seat 2 of "1,2,3" gives "1," and then "1,3". The
                // seat record is then deleted, the seat is offered back as available and the kept
                // count is stored.
                SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                String index_del = sp.getString("member_number", "");
                String newCurrent = "";
                int i = 0;
                for (String currentNumber : current_split) {
                    if (!currentNumber.equals(index_del)) {
                        newCurrent = String.format("%s%s", newCurrent, currentNumber);
                        i++;
                        if (!"".equals(dataSnapshot.child("current").getValue())) {
                            if (i < current_split.length - 1) newCurrent = newCurrent + ",";
                        }
                    }
                }
                Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                        .child("current").setValue(newCurrent);
                Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                        .child(index_del).setValue(null);
                Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                        .child("available").setValue(index_del);
                Werewolfx.getDatabaseReference().child("rooms").child(mRoomId)
                        .child("memberCounts").setValue(i);
                mClUsers.get(Integer.valueOf(index_del) - 1)
                        .setBackgroundResource(R.drawable.border_box_in_game);
            }

        }
    }

    @Override
    public void setMemberCharView(int index, String memberChar) {
        mTvUserChars.get(index).setText(memberChar);
    }

    @Override
    public void checkConditionForButtons() {
        if (mIsMaster) {
            mIvFunctionLeft.setImageResource(R.drawable.ic_game_disturb);
            mIvFunctionRight.setImageResource(R.drawable.ic_game_start);
        } else {
            mIvFunctionLeft.setImageResource(R.drawable.ic_game_exit);
            if (mIsReady) mIvFunctionRight.setImageResource(R.drawable.ic_game_unready);
            else mIvFunctionRight.setImageResource(R.drawable.ic_game_ready);
        }
    }

    @Override
    public void showPreparedUi() {
        mTvFlow.setText(R.string.game_wait_start);
        mTvTime.setText(R.string.game_default);
        SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String memberNumber = sp.getString("member_number", "");
        if (mMemberNumber == null) {
            mTvChar.setText(R.string.game_default);
        } else mTvChar.setText(String.format(getString(R.string.game_char_status), mMemberNumber));

        if (!memberNumber.equals("")) { // Not necessary to show
            mTvUserChars.get(Integer.valueOf(memberNumber) - 1).setVisibility(View.GONE);
        }
    }

    @Override
    public void showStartUi() {
        mTvDateStatus.setText(R.string.game_start);
        setButtonsVisibility(false);
        mTvMode.setVisibility(View.VISIBLE);
        mTvFlow.setText(R.string.game_start);
        mTvTime.setText(String.valueOf(COUNT_3));

        SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String memberNumber = sp.getString("member_number", "");
        Werewolfx.getDatabaseReference().child("members").child(mRoomId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int werewolf = (int) dataSnapshot.child("aliveWolf").getChildrenCount();
                // The alive not-wolf count is shown with one subtracted from its child count.
                int notWolf = (int) dataSnapshot.child("aliveNotWolf").getChildrenCount() - 1;
                mTvMode.setText(String.format(getString(R.string.room_mode_description), werewolf, notWolf));
                // The member's record must have memberChar, because mChar.equals below throws on
                // null. The char is also kept in member_char.
                mChar = (String) dataSnapshot.child(memberNumber).child("memberChar").getValue();
                Werewolfx.getAppContext().getSharedPreferences("user_data",Context.MODE_PRIVATE).edit()
                        .putString("member_char", mChar).apply();
                // Only "狼" players store the wolf child as wolf_comp.
                if (mChar.equals("狼")) { // IS WOLF
                    String wolf = (String) dataSnapshot.child("wolf").getValue();
                    Werewolfx.getAppContext().getSharedPreferences("user_data",Context.MODE_PRIVATE).edit()
                            .putString("wolf_comp", wolf).apply();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        if (mCountDownDialog == null || !mCountDownDialog.isShowing()) {
            mCountDownDialog = new CountDownDialog(mActivity, this);
            mCountDownDialog.show();
        }
    }

    @Override
    public void showDayOneShowCardUi() {
        mTvDateStatus.setText(String.format(getString(R.string.game_day_turn), mGameLevel.getGameDate()));
        mTvFlow.setText(R.string.game_show_char);
        mTvTime.setText(String.valueOf(COUNT_5));
        SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data",Context.MODE_PRIVATE);
        String memberNumber = sp.getString("member_number", "");
        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child(memberNumber).
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child("memberChar").getValue() == null) {
                            // Not assign char to players
                        } else {
                            String memberChar = (String) dataSnapshot.child("memberChar").getValue();
                            switch (memberChar) { // SHOW CHAR
                                case "狼":
                                    mTvChar.setText(String.format(getString(R.string.game_char_wolf), memberNumber));
                                    break;
                                case "知":
                                    mTvChar.setText(String.format(getString(R.string.game_char_seer), memberNumber));
                                    break;
                                case "民":
                                    mTvChar.setText(String.format(getString(R.string.game_char_villager), memberNumber));
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
        if (mShowCardDialog == null || !mShowCardDialog.isShowing()) {
            mShowCardDialog = new ShowCardDialog(mActivity, mPresenter, this, null);
            mShowCardDialog.show();
        }
    }

    @Override
    public void showNightUi() {
        mTvDateStatus.setText(String.format(getString(R.string.game_night_turn), mGameLevel.getGameDate()));
        mIvBkgVillage.setImageResource(R.drawable.ic_village_night);
        mClBkgSky.setBackgroundResource(R.color.dark_blue);
        mClBkgLand.setBackgroundResource(R.color.dark_green);
        mIvSunOrMoon.setImageResource(R.drawable.ic_moon);
        setNightFlow();
    }

    @Override
    public void showDayWolfLastWordsUi() {
        mTvDateStatus.setText(String.format(getString(R.string.game_day_turn), mGameLevel.getGameDate()));
        mIvBkgVillage.setImageResource(R.drawable.ic_village_day);
        mIvSunOrMoon.setImageResource(R.drawable.ic_sun);
        mClBkgLand.setBackgroundResource(R.color.light_green);
        mClBkgSky.setBackgroundResource(R.color.light_blue);
        changeDiscussionTurn();
    }

    @Override
    public void showDayDiscussionsUi() {
        mTvDateStatus.setText(String.format(getString(R.string.game_day_turn), mGameLevel.getGameDate()));
        mTvTime.setText(String.valueOf(COUNT_60));
        mIvBkgVillage.setImageResource(R.drawable.ic_village_day);
        mIvSunOrMoon.setImageResource(R.drawable.ic_sun);
        mClBkgLand.setBackgroundResource(R.color.light_green);
        mClBkgSky.setBackgroundResource(R.color.light_blue);
        changeDiscussionTurn();
    }

    /**
     * Dispatches on the game flow. Flow 0 is the start of the day, 1 to 12 are discussion turns,
     * 13 is voting and 14 shows the vote result. Other flows do nothing.
     */
    private void changeDiscussionTurn() {
        SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String memberNumber = sp.getString("member_number", "");
        if (mGameLevel.getGameFlow() == 0) { // First Turn
            // On date 2 the night's first kill gets last words; on other dates only the master
            // moves the shared flow to 1.
            if (2 == mGameLevel.getGameDate()) {
                setWolfLastWordsUi(memberNumber);
            } else {
                if (mIsMaster) {
                    Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level").child("gameFlow").setValue(1);
                }
            }
        } else if (mGameLevel.getGameFlow() > 0 && 13 > mGameLevel.getGameFlow()) { // Taking turns
            String memberStatus = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("member_status", "");
            // Only a member with status "0" is told it is their turn to discuss.
            if ("0".equals(memberStatus)) mTvFlow.setText(R.string.game_you_discuss);
            else mTvFlow.setText(R.string.game_discuss);
            mCountDownTimer = CountDownTimer.getInstance(this);
            mCountDownTimer.startTimer(null, mActivity, COUNT_60, COUNT_0, null);
        } else if (13 == mGameLevel.getGameFlow()) { // Last turn
            String memberStatus = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("member_status", "");
            // && binds tighter than ||, so this reads as "dialog already showing, or not alive".
            // Players who are not alive only get the COUNT_20 timer, and alive players without an
            // open dialog get the vote dialog.
            if (mShowCardDialog != null && mShowCardDialog.isShowing() || !"0".equals(memberStatus)) {
                if (!"0".equals(memberStatus)) {
                    CountDownTimer.getInstance(this).startTimer(null, mActivity, COUNT_20, COUNT_0, null);
                }
            } else {
                mShowCardDialog = new ShowCardDialog(mActivity, mPresenter, this, mGameMembers);
                mShowCardDialog.show();
            }
        } else if (14 == mGameLevel.getGameFlow()) { // Show voting result
            Werewolfx.getDatabaseReference().child("votes").child(mRoomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Votes are stored by date, then by status, so date 2 and status 1 look up
                    // "2/1".
                    if (dataSnapshot.hasChild(mGameLevel.getGameDate() + "/" + mGameLevel.getGameStatus())) {
                        // Narrow down to the votes of this date and status
                        dataSnapshot = dataSnapshot.child(String.valueOf(mGameLevel.getGameDate())).child(String.valueOf(mGameLevel.getGameStatus()));
                        // Choose the most voted one
                        ArrayList<String> designated = new ArrayList<>();
                        ArrayList<Integer> votes = new ArrayList<>();
                        // designated holds each distinct voted value and votes holds the matching
                        // tally. Votes 3, 3 and 5 give ["3","5"] with [2,1], so "3" wins.
                        for (DataSnapshot vote : dataSnapshot.getChildren()) {
                            if (vote.getValue() != null) {
                                if (!designated.contains(String.valueOf(vote.getValue()))) {
                                    designated.add(String.valueOf(vote.getValue()));
                                    votes.add(1);
                                } else {
                                    int idx = designated.indexOf(String.valueOf(vote.getValue()));
                                    votes.set(idx, votes.get(idx) + 1);
                                }
                            }
                        }
                        int designatedNumber = votes.indexOf(Collections.max(votes));
                        // More than one value with the top tally counts as a tie. For example,
                        // [1,1] has the maximum 1 twice, and the level moves to status 1 and flow
                        // 0 on the same date.
                        if (1 < Collections.frequency(votes, Collections.max(votes))) { // Tie: proceed to next day
                            Map<String, Object> map = new HashMap<>();
                            map.put("gameStatus", 1);
                            map.put("gameFlow", 0);
                            map.put("gameDate", mGameLevel.getGameDate());
                            // Only the master writes the shared level; other clients just read it.
                            if (mIsMaster) Werewolfx.getDatabaseReference().child("rooms")
                                    .child(mRoomId).child("level").updateChildren(map);
                        } else {
                            String number = designated.get(designatedNumber);
                            if (memberNumber.equals(number)) {
                                mTvFlow.setText(R.string.game_you_last_words);
                                mTvMaster.setText(R.string.game_skip);
                                mTvMaster.setVisibility(View.GONE);
                            } else {
                                mTvFlow.setText(String.format(getString(R.string.game_last_words), number));
                                mTvMaster.setVisibility(View.GONE);
                            }
                            mCountDownTimer = CountDownTimer.getInstance(GameFragment.this);
                            mCountDownTimer.startTimer(null, mActivity, COUNT_60, COUNT_0, null);
                        }
                    } else { // Proceed to next day
                        // With no votes for this date and status, the level moves on the same way
                        // as after a tie.
                        Map<String, Object> map = new HashMap<>();
                        map.put("gameStatus", 1);
                        map.put("gameFlow", 0);
                        map.put("gameDate", mGameLevel.getGameDate());
                        if (mIsMaster) Werewolfx.getDatabaseReference().child("rooms")
                                .child(mRoomId).child("level").updateChildren(map);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Reads the room once. An empty firstKilled means no one died, so a toast is shown and the
     * master moves the flow to 1. Otherwise the killed player, or everyone else, sees the
     * last-words prompt and a COUNT_60 timer.
     */
    private void setWolfLastWordsUi(String memberNumber) {
        Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String killedPlayer = (String) dataSnapshot.child("firstKilled").getValue();
                if ("".equals(killedPlayer)) {
                    Toast.makeText(Werewolfx.getAppContext(),
                            R.string.game_nobd_died, Toast.LENGTH_SHORT).show(); // NO ONE DIED
                    if (mIsMaster) {
                        Werewolfx.getDatabaseReference().child("rooms").child(mRoomId)
                                .child("level").child("gameFlow").setValue(1);
                    }
                } else { // Died player last words
                    // The comparison is between seat numbers as strings, so the killed seat must
                    // use the same form as member_number.
                    if (memberNumber.equals(killedPlayer)) {
                        mTvFlow.setText(R.string.game_you_last_words);
                        mTvMaster.setText(R.string.game_skip);
                        mTvMaster.setVisibility(View.GONE);
                    } else {
                        mTvFlow.setText(String.format(getString(R.string.game_last_words), killedPlayer));
                        mTvMaster.setVisibility(View.GONE);
                    }
                    mTvTime.setText(String.valueOf(COUNT_60));
                    mCountDownTimer = CountDownTimer.getInstance(GameFragment.this);
                    mCountDownTimer.startTimer(null, mActivity, COUNT_60, COUNT_0, null);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void showDayVoteChooseUi() {
        mTvFlow.setText(R.string.game_day_vote);
        mTvTime.setText(String.valueOf(COUNT_20));
        setButtonsVisibility(false);
        changeDiscussionTurn();
    }

    @Override
    public void showDayVoteLastWordsUi() {
        mTvDateStatus.setText(String.format(getString(R.string.game_day_turn), mGameLevel.getGameDate()));
        mTvTime.setText(String.valueOf(COUNT_60));
        changeDiscussionTurn();
    }

    @Override
    public void showLoadResultsUi() {
        SharedPreferences sp = Werewolfx.getAppContext().getSharedPreferences("user_data",Context.MODE_PRIVATE);
        String memberNumber = sp.getString("member_number", "");
        showPreparingUi();
        if (mIsMaster) showPreparedUi();
        mTvUserChars.get(Integer.valueOf(memberNumber) - 1).setVisibility(View.GONE);
    }

    @Override
    public void setNavigationVisibility(boolean isVisible) {
        ((WerewolfxActivity) mActivity).setNavigationVisibility(isVisible);
    }

    /**
     * Shows or hides both function buttons together with the master line.
     */
    public void setButtonsVisibility(boolean isVisible) {
        mIvFunctionLeft.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mIvFunctionRight.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mTvMaster.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean getIsReady() {
        return mIsReady;
    }

    @Override
    public void setIsReady(boolean isReady) {
        this.mIsReady = isReady;
    }

    @Override
    public GameLevel getGameLevel() {
        return mGameLevel;
    }

    @Override
    public void setGameLevel(DataSnapshot dataSnapshot) {
        this.mGameLevel.setGameLevel(dataSnapshot);
    }

    @Override
    public ArrayList<GameMember> getGameMembers() {
        return mGameMembers;
    }

    @Override
    public boolean getIsMaster() {
        return mIsMaster;
    }

    @Override
    public int getGameDate() {
        return (int) mGameLevel.getGameDate();
    }

    @Override
    public int getGameStatus() {
        return (int) mGameLevel.getGameStatus();
    }

    @Override
    public int getGameFlow() {
        return (int) mGameLevel.getGameFlow();
    }

    @Override
    public void onCountDown(int time) {
        // Shows the tick count rounded up to whole groups of four
        if (time >= COUNT_FACTOR) {
            // (time + F - 1) / F is the integer ceiling of time / F, so with factor F a time of 2F
            // + 1 shows 3, and any time below F shows the default text.
            mTvTime.setText(String.valueOf((time + COUNT_FACTOR - 1) / COUNT_FACTOR));
        } else mTvTime.setText(R.string.game_default);
    }

}
