/*
 * Shows the end-of-game result: the winning side, whether the local player won, and the members of
 * both teams. initView loads members/<room id> once. initMemberViews sorts the numbers listed in
 * "current" into "狼" and non-"狼" lists, and setViewForUsers fills up to nine layout slots per
 * side, winners first. The send button resets the room, its member entries and its vote data in
 * Firebase when the local member number equals the stored master number. For every player it then
 * drops per-game keys from user_data, and both buttons end in dismiss.
 */
package com.zalvitro.android.werewolfx.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.game.GameContract;
import com.zalvitro.android.werewolfx.objects.GameMember;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class ShowResultDialog extends Dialog implements View.OnClickListener {
    /**
     * Only the value "狼" is tested; any other winner string counts as the non-"狼" side winning.
     */
    private String mWinner;
    private String mRoomId;

    private ImageView mIvResult;
    /**
     * These view lists are filled by changeViews in index order 0 to 17, one view per layout slot.
     */
    private ArrayList<TextView> mTvUserNames;
    private ArrayList<TextView> mTvUserNumbers;
    private ArrayList<TextView> mTvUserChars;
    private ArrayList<ImageView> mIvUserImages;
    private ArrayList<ConstraintLayout> mClUsers;

    /**
     * These reset values are written to each member entry when the master restarts. They are built
     * in initView, so onClick relies on initView having run first.
     */
    private Map<String, Object> mNewGameMember;

    private ArrayList<GameMember> mWolfMembers;
    private ArrayList<GameMember> mNotWolfMembers;

    private Context mContext;
    private GameContract.Presenter mPresenter;

    public ShowResultDialog(@NonNull Context context, GameContract.Presenter presenter, String winner) {
        super(context, R.style.OnlineRoomPopDialog);
        setContentView(R.layout.dialog_show_result);

        mContext = context;
        mPresenter = presenter;
        mWinner = winner;

        mWolfMembers = new ArrayList<>();
        mNotWolfMembers = new ArrayList<>();

        mTvUserNames = new ArrayList<>();
        mTvUserNumbers = new ArrayList<>();
        mTvUserChars = new ArrayList<>();
        mIvUserImages = new ArrayList<>();
        mClUsers = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initView();

        // Game date 0 closes the dialog right after setup; the members read that initView started
        // is not cancelled here.
        if (mPresenter.getGameDate() == 0)
            dismiss();
    }

    @Override
    public void onBackPressed() {
        // 預防隨意被移除
    }

    /**
     * 初始化View
     */
    private void initView() {
        TextView tvWin = findViewById(R.id.dialog_result_win_text);
        TextView tvLose = findViewById(R.id.dialog_result_lose_text);

        findViewById(R.id.dialog_results_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_results_send).setOnClickListener(this);

        if ("狼".equals(mWinner)) {
            tvWin.setText(R.string.dialog_result_wolf);
            tvLose.setText(R.string.dialog_result_good);
        } else {
            tvWin.setText(R.string.dialog_result_good);
            tvLose.setText(R.string.dialog_result_wolf);
        }

        mIvResult = findViewById(R.id.dialog_result_status_image);

        SharedPreferences preferences = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        mRoomId = preferences.getString("room_id", "");

        // 遊戲結束要更新房間狀態與房間成員狀態
        mNewGameMember = new HashMap<>();
        mNewGameMember.put("isChecked", false);
        mNewGameMember.put("memberChar", "");
        mNewGameMember.put("memberStatus", "0");

        Werewolfx.getDatabaseReference().child("members").child(mRoomId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Without a "current" value nothing is drawn, because initMemberViews needs that
                // member list.
                if (dataSnapshot.child("current").getValue() != null)
                    initMemberViews(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * 將各成員隊伍分開
     *
     * @param dataSnapshot 房間成員snapshot
     */
    private void initMemberViews(@NonNull DataSnapshot dataSnapshot) {
        String currentMembers = (String) dataSnapshot.child("current").getValue();
        // current is a comma list of member numbers, and each number is also a child key holding
        // that member's data. Example: "1,4,6" builds three GameMember objects from children 1, 4
        // and 6.
        String[] members = currentMembers.split(",");

        for (String number : members) {
            GameMember gameMember = new GameMember(dataSnapshot.child(number));

            if ("狼".equals(gameMember.getMemberChar()))
                mWolfMembers.add(gameMember);
            else
                mNotWolfMembers.add(gameMember);
        }

        SharedPreferences preferences = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        String myChar = preferences.getString("member_char", "");

        // Winners take slots 1–9. When "狼" wins, the local player wins if their member_char is
        // also "狼". Otherwise the player loses only when their member_char is "狼".
        if ("狼".equals(mWinner)) {
            setViewForUsers(mWolfMembers, mNotWolfMembers);

            if (myChar.equals(mWinner))
                mIvResult.setImageResource(R.drawable.win);
            else
                mIvResult.setImageResource(R.drawable.lose);
        } else {
            setViewForUsers(mNotWolfMembers, mWolfMembers);

            if (myChar.equals("狼"))
                mIvResult.setImageResource(R.drawable.lose);
            else
                mIvResult.setImageResource(R.drawable.win);
        }
    }

    /**
     * 賦予各項View的內容
     *
     * @param firstList  每局在前面的隊伍
     * @param secondList 每局在後面的隊伍
     */
    private void setViewForUsers(ArrayList<GameMember> firstList, ArrayList<GameMember> secondList) {
        // There are eighteen slots: indexes 0–8 draw from the first list and 9–17 from the second,
        // with the other list passed as null each time.
        for (int i = 0; i < 18; i++) {
            if (i < 9)
                changeViews(firstList, null, i);
            else
                changeViews(null, secondList, i);
        }
    }

    /**
     * 將對應的View設定成對應的資料
     *
     * @param firstList  每局在前面的隊伍
     * @param lastList   每局在後面的隊伍
     * @param index      各成員在View陣列的index
     */
    private void changeViews(ArrayList<GameMember> firstList, ArrayList<GameMember> lastList, int index) {
        int currentSize, listIndex;
        ArrayList<GameMember> usedList;

        // For the second list the size is shifted by 9 so it can be compared with the slot index
        // directly. Example: two members give currentSize 11, so slots 9 and 10 show members 0 and
        // 1 and slots 11–17 are hidden. A list longer than nine shows only its first nine.
        if (firstList != null) {
            currentSize = firstList.size();
            listIndex = index;
            usedList = firstList;
        } else {
            currentSize = lastList.size() + 9;
            listIndex = index - 9;
            usedList = lastList;
        }

        // Views are found by id names built from index+1, text_user_win_1 to text_user_win_18, and
        // likewise for the other four kinds. add(index, …) needs each list to already hold index
        // items, which the in-order loop in setViewForUsers ensures.
        String resultName = "text_user_win_" + (index + 1);
        int resultResID = mContext.getResources().getIdentifier(resultName, "id", mContext.getPackageName());
        mTvUserNames.add(index, findViewById(resultResID));

        if (index < currentSize) {
            mTvUserNames.get(index).setText(usedList.get(listIndex).getMemberName());
            mTvUserNames.get(index).setVisibility(View.VISIBLE);
        } else {
            mTvUserNames.get(index).setVisibility(View.GONE);
        }

        resultName = "user_number_win_" + (index + 1);
        resultResID = mContext.getResources().getIdentifier(resultName, "id", mContext.getPackageName());
        mTvUserNumbers.add(index, findViewById(resultResID));

        if (index < currentSize) {
            mTvUserNumbers.get(index).setText(String.valueOf(usedList.get(listIndex).getMemberNumber()));
            mTvUserNumbers.get(index).setVisibility(View.VISIBLE);
        } else {
            mTvUserNumbers.get(index).setVisibility(View.GONE);
        }

        resultName = "user_number_wolf_win_" + (index + 1);
        resultResID = mContext.getResources().getIdentifier(resultName, "id", mContext.getPackageName());
        mTvUserChars.add(index, findViewById(resultResID));

        if (index < currentSize) {
            mTvUserChars.get(index).setText(String.valueOf(usedList.get(listIndex).getMemberChar()));
            mTvUserChars.get(index).setVisibility(View.VISIBLE);
        } else {
            mTvUserChars.get(index).setVisibility(View.GONE);
        }

        resultName = "image_user_win_" + (index + 1);
        resultResID = mContext.getResources().getIdentifier(resultName, "id", mContext.getPackageName());
        mIvUserImages.add(index, findViewById(resultResID));

        if (index < currentSize) {
            // An empty image URL uses the default drawable. Any other URL is loaded by Picasso
            // with that drawable as placeholder, fitted, center-cropped and cut to a circle.
            if ("".equals(usedList.get(listIndex).getMemberImage())) {
                mIvUserImages.get(index).setImageResource(R.drawable.ic_profile_user_image);
            } else {
                Picasso
                        .get()
                        .load(usedList.get(listIndex).getMemberImage())
                        .placeholder(R.drawable.ic_profile_user_image)
                        .fit()
                        .centerCrop()
                        .transform(new CropCircleTransformation())
                        .into(mIvUserImages.get(index));
            }
        } else {
            mIvUserImages.get(index).setVisibility(View.GONE);
        }

        resultName = "user_constraintLayout_win_" + (index + 1);
        resultResID = mContext.getResources().getIdentifier(resultName, "id", mContext.getPackageName());
        mClUsers.add(index, findViewById(resultResID));

        if (index < currentSize) {
            mClUsers.get(index).setVisibility(View.VISIBLE);
        } else {
            mClUsers.get(index).setVisibility(View.GONE);
        }
    }

    /**
     * OnClick事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Cancel asks the hosting Activity to go back and then falls through to dismiss; mContext
        // must be an Activity or the cast throws.
        if (v.getId() == R.id.dialog_results_cancel) {
            // 返回上一頁
            ((Activity) mContext).onBackPressed();
        } else {
            SharedPreferences preferences = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
            String memberNumber = preferences.getString("member_number", "");
            String masterNumber = preferences.getString("master_number", "");

            // Only the player whose member_number matches master_number resets the shared game
            // data; every other player only clears their own preferences below.
            if (masterNumber.equals(memberNumber)) {
                Map<String, Object> gameLevel = new HashMap<>();
                Map<String, Object> newRoom = new HashMap<>();
                gameLevel.put("gameDate", 0);
                gameLevel.put("gameStatus", 0);
                gameLevel.put("gameFlow", 0);
                newRoom.put("level", gameLevel);
                newRoom.put("firstKilled", "");
                newRoom.put("mode", 0);
                newRoom.put("roomStatus", 0);

                Werewolfx.getDatabaseReference().child("members").child(mRoomId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // 重設各成員狀態
                        for (DataSnapshot member : dataSnapshot.getChildren()) {
                            // Only children holding memberStatus get the reset values; other
                            // children are left alone, and the aggregate nodes are cleared
                            // separately below.
                            if (member.hasChild("memberStatus") && (member.getKey() != null))
                                Werewolfx.getDatabaseReference().child("members").child(mRoomId).child(member.getKey()).updateChildren(mNewGameMember);
                        }

                        // 更新遊戲狀態
                        Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).updateChildren(newRoom);
                        // 將投票結果清除
                        Werewolfx.getDatabaseReference().child("votes").child(mRoomId).setValue(null);
                        // Removing the vote tree and the stored vote result means the next round
                        // starts without earlier votes.
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("voteResult").setValue(null);
                        // 將存活狀態清除
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("wolf").setValue(null);
                        // These lines clear the wolf and alive tallies kept under the room's
                        // members node.
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("aliveWolf").setValue(null);
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("aliveNotWolf").setValue(null);
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("aliveMembers").setValue(null);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }

            // 從SharedPreferences中移除值
            SharedPreferences.Editor editData = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();

            // apply writes in the background. room_id, member_number and master_number are not
            // removed, so the player's room and seat survive the reset.
            editData.
                    remove("member_char").
                    remove("wolf_comp").
                    remove("loaded_index").
                    remove("member_status").
                    remove("current_turn").
                    apply();
        }

        // Reached after either button, including after the Activity's back call for cancel.
        dismiss();
    }
}
