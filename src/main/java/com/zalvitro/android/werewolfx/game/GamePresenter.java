/*
 * Runs a multiplayer role game through Firebase Realtime Database: the room's level (date, status,
 * flow) under rooms/<id>/level decides which phase UI the view shows, and once every member has
 * written that same level into readyCounts the level is advanced. Before the start, members toggle
 * readiness and the master's button deals roles to the members listed in current. Night and day
 * votes are tallied from votes/<id> into members/<id>, dropping killed or voted-out members from
 * the alive lists. bindData must run first, since it sets the room id and game level every other
 * path reads, and removeOverallListener detaches the three persistent listeners it adds.
 */
package com.zalvitro.android.werewolfx.game;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.objects.GameLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏流程的 presenter
 */

public class GamePresenter implements GameContract.Presenter {
    private GameContract.View mGameView;
    /**
     * Obtained from the view in bindData; every level check in this class reads date, status and
     * flow from this reference rather than from event snapshots.
     */
    private GameLevel mGameLevel;
    /**
     * Read from the user_data preferences in bindData, empty if missing, and used as the key under
     * rooms, members and votes.
     */
    private String mRoomId;
    /**
     * mMemberListener is the callback; the three Overall fields keep the registered listeners so
     * removeOverallListener can detach them from the same paths.
     */
    private ValueEventListener mMemberListener, mOverallMemberListener, mOverallRoomLevelListener, mOverallRoomCountListener;
    /**
     * The local member's role marker, refreshed from preferences at each completed night step and
     * compared by the vote listener.
     */
    private String mChar;
    /**
     * One-shot read of votes/<room>, where entries are grouped first by date and then by either a
     * role marker (night) or a status value (day).
     */
    private ValueEventListener mVoteSingleVoteListener = new ValueEventListener() {

        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // 计算投票结果
            if (1 == mGameLevel.getGameStatus() && dataSnapshot.hasChild(mGameLevel.getGameDate() + "/" + mChar)) {
                if ("\u72fc".equals(mChar)) {
                    // Flag 1 tallies the night kill, removing the winner from the non-wolf and
                    // alive lists.
                    setVoteResults(dataSnapshot, mChar, 1);
                }
                if ("\u77e5".equals(mChar)) {
                    // targetNum ends up as the key of the last child iterated, so with several
                    // entries only the last one is marked.
                    String targetNum = null;
                    for (DataSnapshot data : dataSnapshot.child(String.valueOf(mGameLevel.getGameDate()))
                            .child(mChar).getChildren()) {
                        targetNum = data.getKey();
                    }
                    if (targetNum != null) {
                        // 标记知狼特殊位
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                                .child(targetNum).child("isChecked").setValue(true);
                    }
                }
            }
            // At flow 13 the votes sit under the status key, which is 0 in daytime; a missing key
            // means nobody voted.
            if (13 == mGameLevel.getGameFlow()) {
                // 计算投票结果（注意放逐）
                if (dataSnapshot.hasChild(mGameLevel.getGameDate() + "/" + mGameLevel.getGameStatus())) {
                    setVoteResults(dataSnapshot, String.valueOf(mGameLevel.getGameStatus()), 2);
                } else {
                    // With no votes the same date goes straight to night at flow 0, and only the
                    // master's client writes it.
                    Map<String, Object> map = new HashMap<>();
                    map.put("gameDate", mGameLevel.getGameDate());
                    map.put("gameStatus", 1);
                    map.put("gameFlow", 0);
                    if (mGameView.getIsMaster()) {
                        // 无投票结果，由房主进入夜晚
                        Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level").updateChildren(map);

                    }
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };
    /**
     * Reads members/<room>/current, a comma-separated list of member numbers, once after the
     * master binds or a member toggles ready.
     */
    private ValueEventListener mMemberPreparedSingleListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (null != dataSnapshot.child("current").getValue()) {
                // At twelve entries the master or a ready member sets the room's gameStatus to 1
                // and sees the full-room toast; a member who has just un-readied is not ready any
                // more, so they reach updateDataPreparedMember instead.
                if (((mGameView.getIsMaster() || mGameView.getIsReady())
                        && 12 == ((String) dataSnapshot.child("current").getValue()).split(",").length)) {
                    // 当人满时不允许再+1
                    // 显示应该已满
                    Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("gameStatus").setValue(1);
                    Toast.makeText(Werewolfx.getAppContext(), R.string.game_room_full, Toast.LENGTH_LONG).show();
                } else {
                    mGameView.updateDataPreparedMember(dataSnapshot);
                }
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };
    /**
     * Deals roles when the master presses start: it needs more than four entries in current, draws
     * them in random order without replacement and writes each member's role.
     */
    private ValueEventListener mMasterStartSingleListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            String value = (String) dataSnapshot.child("current").getValue();
            if (null == value) {
                return;
            }
            String[] current = value.split(",");
            if (4 < current.length) {
                int wolfNum = 0;
                // Wolf count by player count: 5 gives 1, 6 and 7 give 2, 8 to 10 give 3, 11 and 12
                // give 4; any other count leaves 0.
                switch (current.length) {
                    case 5:
                        wolfNum = 1; // 1 - 1 - 3
                        break;
                    case 6:
                    case 7:
                        wolfNum = 2;
                        break;
                    case 8:
                    case 9:
                    case 10:
                        wolfNum = 3;
                        break;
                    case 11:
                    case 12:
                        wolfNum = 4;
                        break;
                }
                List<Integer> currentRange = new ArrayList<>();
                Map<String, Object> aliveWolf = new HashMap<>();
                Map<String, Object> aliveNotWolf = new HashMap<>();
                Map<String, Object> aliveMember = new HashMap<>();
                String wolfNums = "";
                for (int i = 0; i < current.length; i++) {
                    // rand indexes only the first current.length - i entries, the ones not yet
                    // drawn, because each drawn entry is shifted out further down.
                    int rand = (int) (Math.random() * (current.length - i));
                    int pickedNumber = Integer.valueOf(current[rand]);
                    // variation counts earlier picks with a smaller number, so for an ascending
                    // current list rand + variation is the pick's original index. Example with
                    // 1..5: drawing 3 at rand 2 stores 2 and leaves 1,2,4,5; drawing 4 at rand 2
                    // then gives variation 1 and stores 3.
                    int variation = 0;
                    for (int j = 0; j < i; j++) {
                        if (pickedNumber > currentRange.get(j)) {
                            variation++;
                        }
                    }
                    // The first wolfNum draws become wolves, draw index wolfNum + 1 gets the
                    // second marker and every other draw, index wolfNum included, gets the third;
                    // with five players draw 0 is a wolf, draw 2 gets the second marker and draws
                    // 1, 3 and 4 the third.
                    if (i < wolfNum) {
                        // 狼
                        aliveWolf.put(current[rand], rand + variation);
                        aliveMember.put(current[rand], rand + variation);
                        // A comma follows each wolf number but the last, so picks 3 then 6 with
                        // wolfNum 2 give "3,6".
                        wolfNums = String.format("%s%s", wolfNums, current[rand]);
                        // Member numbers start at 1 while view slots start at 0.
                        mGameView.setMemberCharView(Integer.valueOf(current[rand]) - 1, "\u72fc");
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child(current[rand]).child("memberChar").setValue("\u72fc");
                        if (i < wolfNum - 1) {
                            wolfNums += ",";
                        }
                    } else if (i == wolfNum + 1){
                        // 预言家
                        aliveNotWolf.put(current[rand], rand + variation);
                        aliveMember.put(current[rand], rand + variation);
                        mGameView.setMemberCharView(Integer.valueOf(current[rand]) - 1, "\u77e5");
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child(current[rand]).child("memberChar").setValue("\u77e5");
                    } else {
                        // 平民
                        aliveNotWolf.put(current[rand], rand + variation);
                        aliveMember.put(current[rand], rand + variation);
                        mGameView.setMemberCharView(Integer.valueOf(current[rand]) - 1, "\u6c11");
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child(current[rand]).child("memberChar").setValue("\u6c11");
                    }
                    // Kept so later draws can compute variation; the insertion position is
                    // irrelevant because every earlier pick is compared.
                    currentRange.add(0, Integer.valueOf(current[rand]));
                    // Drops the drawn entry by moving later entries left; the stale last slot lies
                    // outside the next draw's range.
                    for (int k = rand; k < current.length - 1; k++) {
                        current[k] = current[k + 1];
                    }
                }
                // One updateChildren writes all role lists; commentMembers starts out as the same
                // map as aliveMembers.
                Map<String, Object> memberMap = new HashMap<>();
                memberMap.put("wolf", wolfNums);
                memberMap.put("aliveWolf", aliveWolf);
                memberMap.put("aliveNotWolf", aliveNotWolf);
                memberMap.put("aliveMembers", aliveMember);
                memberMap.put("commentMembers", aliveMember);
                Werewolfx.getDatabaseReference().child("members").child(mRoomId).updateChildren(memberMap);
                // mode stores the wolf count.
                Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("mode").setValue(wolfNum);
                // 开始游戏，进入下一流程
                if (mGameView.getIsMaster()) {
                    Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level")
                            .child("gameFlow").setValue(1);
                }
                Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("roomStatus").setValue(2);
            } else {
                // Four or fewer entries: the start is refused with a wait toast.
                Toast.makeText(Werewolfx.getAppContext(), R.string.game_start_wait, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    /**
     * A null view fails immediately with the given message; otherwise the presenter registers
     * itself with the view.
     */
    public GamePresenter(GameContract.View gameView) {
        mGameView = Preconditions.checkNotNull(gameView, "gameView cannot be null!");
        mGameView.setPresenter(this);
    }

    @Override
    public void showBottomNavigation() {
        mGameView.setNavigationVisibility(true);
    }

    /**
     * These getters read the view, not mGameLevel.
     */
    @Override
    public int getGameDate() {
        return mGameView.getGameDate();
    }

    @Override
    public int getGameStatus() {
        return mGameView.getGameStatus();
    }

    @Override
    public int getGameFlow() {
        return mGameView.getGameFlow();
    }

    /**
     * Must be called before clickRight or removeOverallListener, since it sets mRoomId and
     * mGameLevel and registers the level and readyCounts listeners.
     */
    @Override
    public void bindData() {
        mRoomId = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE)
                .getString("room_id", "");
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each level change goes to the view first, then a one-shot read of the room
                // triggers changeStatus to pick the phase UI.
                mGameView.setGameLevel(dataSnapshot);
                Werewolfx.getDatabaseReference().child("rooms").child(mRoomId)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                changeStatus(dataSnapshot);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                // The member listener is attached once, on the first level event; mMemberListener
                // is assigned further down in bindData and is read here only when an event is
                // delivered.
                if (null == mOverallMemberListener) {
                    mOverallMemberListener = Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                            .addValueEventListener(mMemberListener);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        mOverallRoomLevelListener = Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level")
                .addValueEventListener(listener);
        mGameLevel = mGameView.getGameLevel();

        // Only the master reads current when binding; the full-room check treats the master like a
        // ready member.
        if (mGameView.getIsMaster()) {
            Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                    .addListenerForSingleValueEvent(mMemberPreparedSingleListener);
        }
        mMemberListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mGameView.bindMember(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // Advances the level once every member has reported the current level in readyCounts.
        ValueEventListener checkReadyCounts = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // 判断gamelevel各参数是否达到要求，并跳转下一步
                if ((0 < mGameLevel.getGameDate() || 0 != mGameLevel.getGameFlow())
                        && dataSnapshot.getChildrenCount() == mGameView.getGameMembers().size()) {
                    boolean canBeChanged = false;
                    // Each entry reads "date,status,flow"; the loop stops at the first mismatch,
                    // so canBeChanged stays true only if every non-null entry matches mGameLevel,
                    // and stays false if none is read.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (null == snapshot.getValue()) continue;
                        String[] level = ((String) snapshot.getValue()).split(",");
                        canBeChanged = level[0].equals(String.valueOf(mGameLevel.getGameDate()));
                        if (canBeChanged) {
                            canBeChanged = level[1].equals(String.valueOf(mGameLevel.getGameStatus()));
                            if (canBeChanged) {
                                canBeChanged = level[2].equals(String.valueOf(mGameLevel.getGameFlow()));
                                if (!canBeChanged) break;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (canBeChanged) {
                        // 跳转逻辑
                        if (2 > mGameLevel.getGameDate() && 0 == mGameLevel.getGameStatus()) {
                            // 第一夜结束到第二日准备
                            stepToNextLevel(0);
                        }
                        // Night flows 0 and 1 step up by one and flow 2 starts the next date's
                        // day; holders of the wolf or second marker read the votes at each step.
                        if (1 == mGameLevel.getGameStatus()) {
                            // 夜晚流程
                            mChar = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE)
                                    .getString("member_char", "");
                            if ("\u72fc".equals(mChar) || "\u77e5".equals(mChar)) {
                                Werewolfx.getDatabaseReference().child("votes").child(mRoomId)
                                        .addListenerForSingleValueEvent(mVoteSingleVoteListener);
                            }
                            stepToNextLevel(2);
                        }
                        // Target 14: flow 0 goes to 1, flows 1–12 jump to 13, and flow 13 goes to
                        // 14. At 14 the same date's night starts.
                        if (1 < mGameLevel.getGameDate() && 0 == mGameLevel.getGameStatus()) {
                            // 白天投票环节结束时统计结果
                            if (13 == mGameLevel.getGameFlow()) {
                                Werewolfx.getDatabaseReference().child("votes").child(mRoomId)
                                        .addListenerForSingleValueEvent(mVoteSingleVoteListener);
                            }
                            stepToNextLevel(14);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        mOverallRoomCountListener = Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("readyCounts")
                .addValueEventListener(checkReadyCounts);
    }

    /**
     * Each child value is the number of the member who got that vote; optionsNums and
     * optionsCounts are parallel lists, so values 5, 5, 7 give [5, 7] and [2, 1] and member 5
     * wins.
     */
    private void setVoteResults(DataSnapshot dataSnapshot, String candidate, int flag) {
        List<String> optionsNums = new ArrayList<>(); // 投票选项
        List<Integer> optionsCounts = new ArrayList<>(); // 投票结果
        for (DataSnapshot data : dataSnapshot.child(String.valueOf(mGameLevel.getGameDate()))
                .child(candidate).getChildren()) {
            if (null == data.getValue()) {
                continue;
            }
            if (!optionsNums.contains(String.valueOf(data.getValue()))) {
                optionsNums.add(String.valueOf(data.getValue()));
                optionsCounts.add(1);
            } else {
                int index = optionsNums.indexOf(String.valueOf(data.getValue()));
                optionsCounts.set(index, optionsCounts.get(index) + 1);
            }
        }
        // Callers check hasChild for this path first, so at least one vote is counted; max is the
        // index of the first highest count.
        final int max = optionsCounts.indexOf(Collections.max(optionsCounts));
        Map<String, Object> voteResult = new HashMap<>();
        // A tie at the top stores an empty result, which changeKilledByWolfMemberData ignores; a
        // daytime tie also sends the same date to night from the master's client.
        if (1 < Collections.frequency(optionsCounts, Collections.max(optionsCounts))) {
            // 有多个数量相等
            voteResult.put(candidate, "");
            Toast.makeText(Werewolfx.getAppContext(), R.string.game_vote_equal, Toast.LENGTH_SHORT).show();
            if (0 == mGameLevel.getGameStatus()) {
                Map<String, Object> map = new HashMap<>();
                map.put("gameDate", mGameLevel.getGameDate());
                map.put("gameStatus", 1);
                map.put("gameFlow", 0);
                if (mGameView.getIsMaster()) {
                    // 平票，由房主进入夜晚
                    Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level").updateChildren(map);

                }
            }
        } else {
            voteResult.put(candidate, optionsNums.get(max));
            // Flag 1 is the night kill, so the target is dropped from the non-wolf list without
            // reading their role.
            if (1 == flag) {
                // 移除非狼队数据 处理死人区域人员移除
                Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("aliveNotWolf").child(optionsNums.get(max)).setValue(null);
                Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("aliveMembers").child(optionsNums.get(max)).setValue(null);
                if (1 == mGameLevel.getGameDate()) {
                    // 记录首夜被杀成员
                    Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("firstKilled").setValue(optionsNums.get(max));
                }
            } else {
                // 设置放逐状态
                Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                        .child(optionsNums.get(max)).child("memberStatus").setValue("2");
            }
            // 移除 评论队数据
            Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("commentMembers")
                    .child(optionsNums.get(max)).setValue(null);
            // A one-shot read of members gives the voted-out member's role, which decides whether
            // they leave the wolf or the non-wolf list; aliveMembers is cleared in either case.
            Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (2 == flag) {
                                if ("\u72fc".equals(dataSnapshot.child(optionsNums.get(max))
                                        .child("memberChar").getValue())) {
                                    // 狼队：投票选出一名狼，移除 狼队数据
                                    Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                                            .child("aliveWolf").child(optionsNums.get(max)).setValue(null);
                                } else {
                                    // 非狼队：移除 非狼队数据
                                    Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                                            .child("aliveNotWolf").child(optionsNums.get(max)).setValue(null);
                                }
                                Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                                        .child("aliveMembers").child(optionsNums.get(max)).setValue(null);
                            }
                            // 移除 存活成员数据
                            Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                                    .child("aliveMembers").child(optionsNums.get(max)).setValue(null);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }
        // 统计投票并写入结果值
        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("voteResult")
                .child(String.valueOf(mGameLevel.getGameDate())).updateChildren(voteResult);
    }

    @Override
    public void start() {
    }

    /**
     * Requires bindData to have run; each listener is removed from the same path it was added on.
     * The member listener is there only once the first level event has arrived.
     */
    @Override
    public void removeOverallListener() {
        if (null != mOverallMemberListener)
            Werewolfx.getDatabaseReference().child("members").child(mRoomId).removeEventListener(mOverallMemberListener);
        Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("readyCounts").removeEventListener(mOverallRoomCountListener);
        Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level").removeEventListener(mOverallRoomLevelListener);
    }

    /**
     * Acts only before the game starts, at date 0 and flow 0; later presses do nothing.
     */
    @Override
    public void clickRight() {
        if (0 == mGameLevel.getGameDate() && 0 == mGameLevel.getGameFlow()) {
            // 初始情况下点击
            if (mGameView.getIsMaster()) {
                // 房主检查是否有足够人数，并开始游戏
                Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                        .addListenerForSingleValueEvent(mMasterStartSingleListener);
            } else {
                // 普通成员准备，增加认证值
                mGameView.setIsReady(!mGameView.getIsReady());
                Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                        .addListenerForSingleValueEvent(mMemberPreparedSingleListener);
                // 根据认证值改变ui
                if (mGameView.getIsReady()) {
                    mGameView.showPreparedUi();
                } else {
                    mGameView.showPreparingUi();
                }
            }
            mGameView.checkConditionForButtons();
        }
    }

    /**
     * Below toFlow the flow is stepped forward: by one at night, and during the day 0 and 13 go
     * up by one and anything else to 13. At or past toFlow the level is rolled over and the flow
     * reset to 0.
     */
    private void stepToNextLevel(int toFlow) {
        // 判断是否需要调过
        Map<String, Object> map = new HashMap<>();
        if (toFlow > mGameLevel.getGameFlow()) {
            if (1 == mGameLevel.getGameStatus()) {
                Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level")
                        .child("gameFlow").setValue(mGameLevel.getGameFlow() + 1);
            } else {
                if (0 == mGameLevel.getGameFlow() || 13 == mGameLevel.getGameFlow()) {
                    Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level")
                            .child("gameFlow").setValue(mGameLevel.getGameFlow() + 1);
                } else {
                    Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level")
                            .child("gameFlow").setValue(13);
                }
            }
        } else {
            // Date grows only when leaving pre-game or a night, so day N is followed by night N
            // and night N by day N + 1.
            if (0 == mGameLevel.getGameDate() || 1 == mGameLevel.getGameStatus()) {
                map.put("gameDate", mGameLevel.getGameDate() + 1);
            }
            // Status stays at date 0, so 0/0/x rolls to 1/0/0; otherwise it toggles, e.g. 2/0/14
            // becomes 2/1/0 and 2/1/2 becomes 3/0/0.
            if (0 != mGameLevel.getGameDate()) {
                map.put("gameStatus", (mGameLevel.getGameStatus() + 1) % 2);
            }
            map.put("gameFlow", 0);
            Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("level").updateChildren(map);
        }
    }

    /**
     * Picks the phase UI from mGameLevel after every level change.
     */
    private void changeStatus(DataSnapshot dataSnapshot) {
        if (0 == mGameLevel.getGameDate()) {
            if (0 == mGameLevel.getGameFlow()) {
                mGameView.hideShowResultDialog();
                mGameView.showPreparingUi();
                // The preparing UI is always shown first and then replaced by the prepared UI for
                // the master or a ready member.
                if (mGameView.getIsReady() || mGameView.getIsMaster()) {
                    mGameView.showPreparedUi();
                }
            } else if (!mGameView.checkIsFinish()) {
                mGameView.showStartUi();
            }
        } else {
            if (!mGameView.checkIsFinish()) {
                // 重置member表群
                mGameView.initMemberView();
                if (1 == mGameLevel.getGameStatus()) {
                    // 夜晚
                    mGameView.showNightUi();
                } else {
                    // Day 1 only shows cards; the night's victim is first marked on day 2.
                    if (1 == mGameLevel.getGameDate()) {
                        // 首日亮牌
                        mGameView.showDayOneShowCardUi();
                    } else {
                        // Day 2 at flow 0 marks last night's victim and shows the last-words UI;
                        // later days also mark the victim at flow 0 but show discussions.
                        if (2 == mGameLevel.getGameDate() && 0 == mGameLevel.getGameFlow()) {
                            // 次日表态
                            changeKilledByWolfMemberData();
                            mGameView.showDayWolfLastWordsUi();
                        } else {
                            if (0 == mGameLevel.getGameFlow()) {
                                // 修改被狼杀人员数据
                                changeKilledByWolfMemberData();
                            }
                            // 投票情况
                            if (13 == mGameLevel.getGameFlow()) {
                                mGameView.showDayVoteChooseUi();
                            } else if (14 == mGameLevel.getGameFlow()) {
                                mGameView.showDayVoteLastWordsUi();
                            } else {
                                mGameView.showDayDiscussionsUi();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the night result stored under the previous date and the wolf marker and sets that
     * member's memberStatus to "1"; the empty value left by a tie is ignored.
     */
    private void changeKilledByWolfMemberData() {
        // 修改本夜被狼队所杀memberNum的status
        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("voteResult")
                .child(String.valueOf(mGameLevel.getGameDate() - 1)).child("\u72fc")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        String memberNum = (String) dataSnapshot.getValue();
                        if (null != memberNum && !"".equals(memberNum)) {
                            Werewolfx.getDatabaseReference().child("members").child(mRoomId)
                                    .child(memberNum).child("memberStatus").setValue("1");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }
}
