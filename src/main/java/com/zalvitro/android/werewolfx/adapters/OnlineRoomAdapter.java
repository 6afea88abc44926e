/*
 * Shows a list of online rooms in a RecyclerView, one row per OnlineRoom, and hands a tapped row
 * to the presenter. onCreateViewHolder inflates each row into an OnlineRoomViewHolder.
 * onBindViewHolder casts it and passes it to bindView, which fills in the room id, a status text,
 * the member count and a key icon. The list is kept by reference, so the row count and row
 * contents follow whatever that list holds when RecyclerView asks. A click reads the room at the
 * holder's current adapter position, works out whether it is private from its key and calls
 * openGame in ENTER_MODE.
 */
package com.zalvitro.android.werewolfx.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.objects.OnlineRoom;
import com.zalvitro.android.werewolfx.online.OnlineRoomContract;

import java.util.ArrayList;

import static com.zalvitro.android.werewolfx.util.Constants.ENTER_MODE;

public class OnlineRoomAdapter extends RecyclerView.Adapter {
    private ArrayList<OnlineRoom> mOnlineRooms;
    private OnlineRoomContract.Presenter mPresenter;
    /**
     * Overwritten on every bind, so this and mIsPrivateRoom hold only the values of the row bound
     * last, not any particular room; onClick works out privacy again from the list.
     */
    private String mRoomKey;
    private boolean mIsPrivateRoom;

    public OnlineRoomAdapter(OnlineRoomContract.Presenter onlineRoomPresenter, ArrayList<OnlineRoom> onlineRooms) {
        mPresenter = onlineRoomPresenter;
        mOnlineRooms = onlineRooms;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_room_online, parent, false);
        return new OnlineRoomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates OnlineRoomViewHolder
        // instances.
        OnlineRoomViewHolder onlineRoomViewHolder = (OnlineRoomViewHolder) holder;
        bindView(onlineRoomViewHolder, position);
    }

    private void bindView(final OnlineRoomViewHolder holder, int position) {
        holder.getTvOnlineRoomNumber().setText(mOnlineRooms.get(position).getRoomId());
        // Status 0 shows the enter text; any other value, such as 1, shows the game-ongoing text.
        if (mOnlineRooms.get(position).getRoomStatus() == 0) {
            holder.getTvOnlineRoomProgress().setText(R.string.dialog_room_enter);
        } else {
            holder.getTvOnlineRoomProgress().setText(R.string.dialog_game_ongoing);
        }
        holder.getTvOnlineRoomPerson().setText(String.valueOf(mOnlineRooms.get(position).getMemberCounts()));
        // Both branches set visibility because holders are recycled; otherwise a public row could
        // keep the icon of a private room shown there before. INVISIBLE keeps the icon's space, so
        // row layouts stay aligned.
        if (mOnlineRooms.get(position).getKey() == null) {
            holder.getIvOnlineRoomKey().setVisibility(View.INVISIBLE);
            mIsPrivateRoom = false;
            mRoomKey = "";
        } else {
            holder.getIvOnlineRoomKey().setVisibility(View.VISIBLE);
            mIsPrivateRoom = true;
            mRoomKey = mOnlineRooms.get(position).getKey();
        }

    }

    @Override
    public int getItemCount() {
        return mOnlineRooms.size();
    }

    private class OnlineRoomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView mTvOnlineRoomNumber;
        private TextView mTvOnlineRoomProgress;
        private TextView mTvOnlineRoomPerson;
        private ImageView mIvOnlineRoomKey;

        private OnlineRoomViewHolder(View itemView) {
            super(itemView);

            mTvOnlineRoomNumber = itemView.findViewById(R.id.item_online_room_number);
            mTvOnlineRoomProgress = itemView.findViewById(R.id.item_online_room_progress);
            mTvOnlineRoomPerson = itemView.findViewById(R.id.item_online_room_person);
            mIvOnlineRoomKey = itemView.findViewById(R.id.item_online_room_key);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back when the row was removed or the layout is pending; without
            // this guard, get(-1) would throw.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // a room is private when it has a key
            boolean isPrivateRoom = mOnlineRooms.get(position).getKey() != null;
            mPresenter.openGame(isPrivateRoom, ENTER_MODE, mOnlineRooms.get(position));
        }

        private ImageView getIvOnlineRoomKey() {
            return mIvOnlineRoomKey;
        }

        private TextView getTvOnlineRoomPerson() {
            return mTvOnlineRoomPerson;
        }

        private TextView getTvOnlineRoomProgress() {
            return mTvOnlineRoomProgress;
        }

        private TextView getTvOnlineRoomNumber() {
            return mTvOnlineRoomNumber;
        }
    }
}
