/*
 * Shows a live list of rooms whose roomStatus equals 0, sorted by roomId, fed by one Firebase
 * child listener that adds, updates and removes entries in a list shared with the RecyclerView
 * adapter. The listener is attached in onCreate, detached when the fragment is hidden, and
 * reattached on an emptied list when it is shown again. Clicks here and in the adapter go to the
 * presenter, which calls back into showKeyDialogUi or showGameUi. setPresenter must run before
 * onCreate, because the adapter receives mPresenter there.
 */
package com.zalvitro.android.werewolfx.online;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.activities.WerewolfxActivity;
import com.zalvitro.android.werewolfx.adapters.OnlineRoomAdapter;
import com.zalvitro.android.werewolfx.dialogs.KeyInputDialog;
import com.zalvitro.android.werewolfx.objects.OnlineRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import static com.zalvitro.android.werewolfx.util.Constants.CREATE_MODE;

public class OnlineRoomFragment extends Fragment implements OnlineRoomContract.View, View.OnClickListener {
    private OnlineRoomContract.Presenter mPresenter;
    private KeyInputDialog mKeyInputDialog;

    /**
     * mOverallRoomListener holds what addChildEventListener returns, which is the same object as
     * mRoomListener. The null checks in onHiddenChanged and onDestroy guard on it.
     */
    private ChildEventListener mRoomListener;
    private ChildEventListener mOverallRoomListener;
    /**
     * The adapter holds this exact list by reference, and every callback changes it and then calls
     * notifyDataSetChanged. Replacing it with a new list would leave the adapter showing the old
     * one.
     */
    private ArrayList<OnlineRoom> mOnlineRooms;
    private OnlineRoomAdapter mOnlineRoomAdapter;

    public static OnlineRoomFragment newInstance() {
        return new OnlineRoomFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mOnlineRooms = new ArrayList<>();
        // The adapter takes mPresenter at this point, so a presenter set later would not reach it.
        mOnlineRoomAdapter = new OnlineRoomAdapter(mPresenter, mOnlineRooms);

        mRoomListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                OnlineRoom onlineRoom = new OnlineRoom(dataSnapshot);
                mOnlineRooms.add(onlineRoom);
                // The list is resorted by roomId string order after each add. For example, rooms
                // "b" and then "a" end up ordered "a", "b".
                Collections.sort(mOnlineRooms, new Comparator<OnlineRoom>() {
                    @Override
                    public int compare(OnlineRoom onlineRoom1, OnlineRoom onlineRoom2) {
                        return onlineRoom1.getRoomId().compareTo(onlineRoom2.getRoomId());
                    }
                });
                mOnlineRoomAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                OnlineRoom onlineRoom = new OnlineRoom(dataSnapshot);

                // The loop finds the stored room with the same roomId and updates it in place, so
                // its position in the list is kept. An unknown id leaves the list unchanged, but
                // the adapter is still refreshed.
                for (int i = 0; i < mOnlineRooms.size(); i++) {
                    if (mOnlineRooms.get(i).getRoomId().equals(onlineRoom.getRoomId())) {
                        mOnlineRooms.get(i).setOnlineRoom(mOnlineRooms.get(i), onlineRoom);
                        break;
                    }
                }

                mOnlineRoomAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                for (OnlineRoom onlineRoom : mOnlineRooms) {
                    if (onlineRoom.getRoomId().equals(dataSnapshot.child("roomId").getValue())) {
                        // Breaking right after remove stops the for-each before its iterator is
                        // used again, which would otherwise throw ConcurrentModificationException.
                        // Only the first room whose id matches the snapshot's roomId child is
                        // removed.
                        mOnlineRooms.remove(onlineRoom);
                        break;
                    }
                }

                mOnlineRoomAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        // This query matches only rooms with roomStatus exactly 0. Firebase fires onChildAdded
        // once for each match already present, and again for each later one.
        mOverallRoomListener = Werewolfx.getDatabaseReference().child("rooms").orderByChild("roomStatus").equalTo(0.0).addChildEventListener(mRoomListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        Werewolfx.setLoadingDialog(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        if (hidden && (mOverallRoomListener != null)) {
            // While the fragment is hidden, no updates arrive, so the list can go stale until it
            // is shown again.
            Werewolfx.getDatabaseReference().child("rooms").orderByChild("roomStatus").equalTo(0.0).removeEventListener(mOverallRoomListener);
        } else if (!hidden) {
            Werewolfx.setLoadingDialog(null);

            // The list is cleared first because reattaching replays onChildAdded for every
            // matching room, which would otherwise add each one a second time.
            mOnlineRooms.clear();
            mOnlineRoomAdapter.notifyDataSetChanged();

            mOverallRoomListener = Werewolfx.getDatabaseReference().child("rooms").orderByChild("roomStatus").equalTo(0.0).addChildEventListener(mRoomListener);
        }

        super.onHiddenChanged(hidden);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        android.view.View root = inflater.inflate(R.layout.fragment_room_online, container, false);

        root.findViewById(R.id.room_add_constraintLayout).setOnClickListener(this);
        root.findViewById(R.id.game_send_imageButton).setOnClickListener(this);

        RecyclerView onlineRoomRecyclerView = root.findViewById(R.id.online_room_recyclerView);
        onlineRoomRecyclerView.setLayoutManager(new LinearLayoutManager(Werewolfx.getAppContext()));
        onlineRoomRecyclerView.setAdapter(mOnlineRoomAdapter);

        // Set container as the padding of status bar.
        ConstraintLayout containerConstraintLayout = root.findViewById(R.id.container_constraintLayout);
        containerConstraintLayout.setPadding(0, getStatusBarHeight(), 0, 0);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mOverallRoomListener != null) {
            Werewolfx.getDatabaseReference().child("rooms").removeEventListener(mOverallRoomListener);
        }
    }

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPresenter.start();
    }

    @Override
    public void setPresenter(OnlineRoomContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showGameUi(boolean isNewRoom) {
        // The host must be a WerewolfxActivity because of the cast. With no attached activity,
        // nothing happens.
        if (getActivity() != null) {
            ((WerewolfxActivity) getActivity()).transToGame(isNewRoom);
        }
    }

    @Override
    public void showKeyDialogUi(int mode, OnlineRoom onlineRoom) {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated taps do not stack dialogs.
        if ((mKeyInputDialog == null || !mKeyInputDialog.isShowing()) && getActivity() != null) {
            mKeyInputDialog = new KeyInputDialog(getActivity(), mPresenter, mode, onlineRoom);
            mKeyInputDialog.show();
        }
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.room_add_constraintLayout:
                // CREATE_MODE routes the presenter to showKeyDialogUi(CREATE_MODE, null).
                mPresenter.openGame(true, CREATE_MODE, null);

                break;
            case R.id.game_send_imageButton:
                // This button only shows a short toast.
                Toast.makeText(Werewolfx.getAppContext(), R.string.havent_built_function, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns the height of the system status bar, or 0 if it is unavailable.
     */
    public int getStatusBarHeight() {
        int result = 0;

        // getIdentifier returns 0 when the platform has no status_bar_height dimension, so result
        // stays 0 and no top padding is added. A found id is converted to pixels by
        // getDimensionPixelSize.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }
}
