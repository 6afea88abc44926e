/*
 * Lists the game's members as tappable rows for one voting round and writes the tapped choice to
 * the Realtime Database. The constructor picks a single view type from the game status and this
 * player's role in the user_data preferences, then filters the members for it. A wolf at night
 * gets alive non-wolves, other night players get every member not marked "知", and by day the list
 * holds alive members other than the player. bindView draws each row from that list and the votes
 * map passed in, marking who picked whom. A click writes a vote under votes/<roomId>/<gameDate>;
 * the adapter itself never changes the votes map.
 */
package com.zalvitro.android.werewolfx.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.game.GameContract;
import com.zalvitro.android.werewolfx.objects.GameMember;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import static com.zalvitro.android.werewolfx.util.Constants.DAY_VIEW_TYPE;
import static com.zalvitro.android.werewolfx.util.Constants.NIGHT_SEER_VIEW_TYPE;
import static com.zalvitro.android.werewolfx.util.Constants.NIGHT_WOLF_VIEW_TYPE;

/**
 * Show the members voted
 */
public class GameVoteAdapter extends RecyclerView.Adapter{

    /**
     * Filtered list built in the constructor; the caller's list is not kept.
     */
    private ArrayList<GameMember> mGameMembers;
    /**
     * Set in onCreateViewHolder before each holder is built, because the holder constructor
     * resolves the vote slot ids through it.
     */
    private Context mContext;
    private String mMemberChar;
    private String mMemberNumber;
    /**
     * bindView reads this map as voter number to target number, and in the seer view reads its
     * keys as checked member numbers; these are the same shapes checkChooseStatus writes.
     */
    private Map<String, String> mVotedMembers;
    private String mChosenMemberNumber; // 預言家選擇查驗的對象
    private int mViewType; // 0=白天投票；1=狼刀；2=預言家驗人
    private String mRoomId;
    private GameContract.Presenter mPresenter;

    public GameVoteAdapter(GameContract.Presenter presenter, ArrayList<GameMember> gameMembers, Map<String, String> votedMembers){
        mPresenter = presenter;
        mGameMembers = new ArrayList<>();
        // Room, member number and role are read once here, so later changes to the preferences are
        // not seen by this adapter.
        mRoomId = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("room_id" , "");
        mMemberNumber = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("member_number" , "");
        mMemberChar = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("member_char" , "");
        mVotedMembers = votedMembers;

        // Status 1 is the night; any other status is treated as a day vote.
        if (1 == presenter.getGameStatus()) {
            if ("狼".equals(mMemberChar)) {
                mViewType = NIGHT_WOLF_VIEW_TYPE;
                for (GameMember member : gameMembers) {
                    // "0" is the status that bindView draws without the dead mark, so wolves can
                    // only target living members whose role is not "狼".
                    if ("0".equals(member.getMemberStatus()) && !"狼".equals(member.getMemberChar())) {
                        mGameMembers.add(member);
                    }
                }
            } else {
                // Any night player whose role is not "狼" gets the seer view; no other role check
                // happens here.
                mViewType = NIGHT_SEER_VIEW_TYPE;
                for (GameMember member : gameMembers) {
                    if (!"知".equals(member.getMemberChar())) {
                        mGameMembers.add(member);
                    }
                }
            }
        } else {
            mViewType = DAY_VIEW_TYPE;
            for (GameMember member :gameMembers){
                // Excludes the player's own row by comparing numbers; member_number is parsed from
                // the preferences again for each member.
                if ("0".equals(member.getMemberStatus()) && member.getMemberNumber() != Integer.valueOf(Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("member_number" , ""))) {
                    mGameMembers.add(member);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares the one type chosen in the constructor.
        return mViewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new GameVoteViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dialog_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindView((GameVoteViewHolder) holder, position);
    }

    private void bindView(@NonNull GameVoteViewHolder holder, int position){
        holder.getTvGameUserNumber().setText(String.valueOf(mGameMembers.get(position).getMemberNumber()));
        holder.getTvGameUserNumber().setVisibility(View.VISIBLE);

        // The role text shows only for members flagged as checked: to the seer at night and to a
        // "知" player by day. Every other view hides it.
        if (NIGHT_SEER_VIEW_TYPE == mViewType) {
            holder.getLlVotes().setVisibility(View.GONE);
            if (mGameMembers.get(position).isIsChecked()) {
                holder.getTvGameUserChar().setText(mGameMembers.get(position).getMemberChar());
                holder.getTvGameUserChar().setVisibility(View.VISIBLE);
            } else {
                holder.getTvGameUserChar().setVisibility(View.GONE);
            }
        } else if (DAY_VIEW_TYPE == mViewType && mMemberChar.equals("知")) {
            if (mGameMembers.get(position).isIsChecked()) {
                holder.getTvGameUserChar().setText(mGameMembers.get(position).getMemberChar());
                holder.getTvGameUserChar().setVisibility(View.VISIBLE);
            } else {
                holder.getLlVotes().setVisibility(View.GONE);
                holder.getTvGameUserChar().setVisibility(View.GONE);
            }
        } else {
            holder.getLlVotes().setVisibility(View.GONE);
            holder.getTvGameUserChar().setVisibility(View.GONE);
        }

        holder.getTvGameUserName().setText(mGameMembers.get(position).getMemberName());
        holder.getTvGameUserName().setVisibility(View.VISIBLE);
        // An empty image URL falls back to the default avatar. Otherwise Picasso loads the image
        // cropped to a circle and shows the same avatar until it arrives.
        if ("".equals(mGameMembers.get(position).getMemberImage())){
            holder.getIvGameUserImage().setImageResource(R.drawable.ic_profile_user_image);
        }else{
            // set user image
            Picasso.get()
                    .load(mGameMembers.get(position).getMemberImage())
                    .placeholder(R.drawable.ic_profile_user_image)
                    .fit()
                    .centerCrop()
                    .transform(new CropCircleTransformation())
                    .into(holder.getIvGameUserImage());
        }

        // The dead mark takes priority over the offline mark. An alive member who is offline gets
        // the leave mark; an alive online one gets no mark.
        if(!"0".equals(mGameMembers.get(position).getMemberStatus())){
            holder.getIvGameUserStatus().setImageResource(R.drawable.dead_word);
            holder.getIvGameUserStatus().setVisibility(View.VISIBLE);
        }else{
            if (mGameMembers.get(position).isIsOnline()){
                holder.getIvGameUserStatus().setVisibility(View.GONE);
            }else{
                holder.getIvGameUserStatus().setImageResource(R.drawable.leave_word);
                holder.getIvGameUserStatus().setVisibility(View.VISIBLE);
            }
        }

        // check members voted: once this player has voted (the seer's map is keyed by the checked
        // member, so the seer's always), and when no vote is left, to clear the marks
        if (mVotedMembers.get(mMemberNumber) != null || NIGHT_SEER_VIEW_TYPE == mViewType || mVotedMembers.isEmpty()) {
            if (NIGHT_WOLF_VIEW_TYPE == mViewType) {
                holder.getIvChoose().setImageResource(R.drawable.claw_mark);
                // 狼刀
                List<String> keys = new ArrayList<>(mVotedMembers.keySet());
                // Only members someone targeted get the vote row. There are four slots, and slot i
                // shows voter key i when that voter's target is this row. For example, with keys
                // [3, 5], 3 voting 7 and 5 voting 2: row 7 shows slot 0 as 3 and hides the rest,
                // while row 2 shows slot 1 as 5.
                if (!(mVotedMembers == null || mVotedMembers.size() <= 0
                        || !mVotedMembers.containsValue(String.valueOf(mGameMembers.get(position).getMemberNumber())))) {
                    for (int i = 0; i < 4; i++) {
                        if ( i < keys.size() && String.valueOf(mGameMembers.get(position).getMemberNumber()).equals(mVotedMembers.get(keys.get(i)))) {
                            holder.getTvVotes().get(i).setText(keys.get(i));
                            holder.getTvVotes().get(i).setVisibility(View.VISIBLE);
                        } else {
                            holder.getTvVotes().get(i).setVisibility(View.GONE);
                        }
                    }
                    holder.getLlVotes().setVisibility(View.VISIBLE);
                }else{
                    holder.getLlVotes().setVisibility(View.INVISIBLE);
                }
                // The claw mark sits only on the row this player picked.
                if (mVotedMembers.containsKey(mMemberNumber) && mVotedMembers.get(mMemberNumber).equals(String.valueOf(mGameMembers.get(position).getMemberNumber()))) {
                    holder.getIvChoose().setVisibility(View.VISIBLE);
                } else {
                    holder.getIvChoose().setVisibility(View.GONE);
                }
            } else if (NIGHT_SEER_VIEW_TYPE == mViewType) {
                holder.getIvChoose().setImageResource(R.drawable.eye);
                if (mVotedMembers == null || mVotedMembers.size() <= 0) {
                    holder.getIvChoose().setVisibility(View.GONE);
                } else {
                    // keep the last checked member
                    Iterator chosenMember = mVotedMembers.keySet().iterator();
                    while (chosenMember.hasNext()) {
                        // mChosenMemberNumber ends as whichever key the iteration yields last;
                        // with a single entry, that is the checked member.
                        mChosenMemberNumber = chosenMember.next().toString();
                    }

                    if (mChosenMemberNumber.equals(String.valueOf(mGameMembers.get(position).getMemberNumber()))) {
                        holder.getIvChoose().setVisibility(View.VISIBLE);
                    } else {
                        holder.getIvChoose().setVisibility(View.GONE);
                    }
                }
            } else {
                holder.getIvChoose().setImageResource(R.drawable.vote);
                // By day the vote mark likewise shows only on the row this player voted for.
                if (mVotedMembers.containsKey(mMemberNumber) && mVotedMembers.get(mMemberNumber).equals(String.valueOf(mGameMembers.get(position).getMemberNumber()))) {
                    holder.getIvChoose().setVisibility(View.VISIBLE);
                } else {
                    holder.getIvChoose().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not all members.
        return mGameMembers.size();
    }

    /**
     * Holds one row's views and turns a tap on the row into a vote.
     */
    private class GameVoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTvGameUserNumber;
        private TextView mTvGameUserChar;
        private TextView mTvGameUserName;
        private ImageView mIvGameUserImage;
        private ImageView mIvGameUserStatus;
        private ImageView mIvChoose;
        private LinearLayout mLlVotes;
        private ArrayList<TextView> mTvVotes;

        private GameVoteViewHolder(View itemView) {
            super(itemView);
            mTvGameUserNumber = itemView.findViewById(R.id.user_number_recycler);
            mTvGameUserChar = itemView.findViewById(R.id.user_number_wolf_recycler);
            mTvGameUserName = itemView.findViewById(R.id.text_user_recycler);
            mIvGameUserImage = itemView.findViewById(R.id.image_user_recycler);
            mIvGameUserStatus = itemView.findViewById(R.id.image_user_status_recycler);
            mIvChoose = itemView.findViewById(R.id.user_number_choose_recycler);
            mLlVotes = itemView.findViewById(R.id.user_number_recycler_linearLayout);
            mTvVotes = new ArrayList<>();
            // The slots are found by the names user_number_recycler_1 to _4 and stay hidden until
            // bindView shows them; bindView indexes these same four.
            for (int i = 0;i < 4; i++) {
                String str = "user_number_recycler_" + (i + 1);
                int id = mContext.getResources().getIdentifier(str, "id", mContext.getPackageName());
                mTvVotes.add(i, itemView.findViewById(id));
                mTvVotes.get(i).setVisibility(View.GONE);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            checkChooseStatus();
        }

        private void checkChooseStatus(){
            Map<String , Object> votes = new HashMap<>();
            Map<String ,Object> voteRef = new HashMap<>();
            Map<String, Object> victim = new HashMap<>();

            // Only a player whose own stored status is "0", the not-dead status, can vote; taps
            // from anyone else write nothing.
            if ("0".equals(Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("member_status" , ""))) {

                if (mViewType == NIGHT_SEER_VIEW_TYPE) {
                    // The seer records the checked member's number and role. Other views record
                    // this player's number pointing to the target's number; for example, player 4
                    // tapping member 7 by day gives {4: 7}.
                    votes.put(String.valueOf(mGameMembers.get(getAdapterPosition()).getMemberNumber()), mGameMembers.get(getAdapterPosition()).getMemberChar());
                } else {
                    votes.put(mMemberNumber, String.valueOf(mGameMembers.get(getAdapterPosition()).getMemberNumber()));
                }

                // The first vote of the round wraps the entry under its group key, which is the
                // role for night views and the game status by day, and merges that group into the
                // date node.
                if (mVotedMembers == null || mVotedMembers.size() == 0){
                    if (NIGHT_WOLF_VIEW_TYPE == mViewType || NIGHT_SEER_VIEW_TYPE == mViewType){
                        voteRef.put(mMemberChar, votes);
                    }else{
                        voteRef.put(String.valueOf(mPresenter.getGameStatus()), votes);
                    }
                    Werewolfx.getDatabaseReference().child("votes").child(mRoomId).child(String.valueOf(mPresenter.getGameDate())).updateChildren(voteRef);
                }else if( NIGHT_SEER_VIEW_TYPE == mViewType ){
                    // setValue replaces the seer's node, so only the latest check is kept there.
                    Werewolfx.getDatabaseReference().child("votes").child(mRoomId).child(String.valueOf(mPresenter.getGameDate())).child(mMemberChar).setValue(votes);
                } else if ( NIGHT_WOLF_VIEW_TYPE == mViewType) {
                    // updateChildren merges, so this wolf's own key is added or overwritten while
                    // other wolves' picks stay.
                    Werewolfx.getDatabaseReference().child("votes").child(mRoomId).child(String.valueOf(mPresenter.getGameDate())).child(mMemberChar).updateChildren(votes);
                } else {
                    // By day the same merge goes under the game status, so each voter keeps one
                    // entry.
                    Werewolfx.getDatabaseReference().child("votes").child(mRoomId).child(String.valueOf(mPresenter.getGameDate())).child(String.valueOf(mPresenter.getGameStatus())).updateChildren(votes);
                }
            }
        }

        private TextView getTvGameUserNumber(){ return mTvGameUserNumber; }

        private TextView getTvGameUserChar(){ return mTvGameUserChar; }

        private TextView getTvGameUserName(){ return mTvGameUserName; }

        private ImageView getIvChoose() { return mIvChoose; }

        private ImageView getIvGameUserImage(){ return mIvGameUserImage; }

        private ImageView getIvGameUserStatus(){ return mIvGameUserStatus; }

        private LinearLayout getLlVotes(){ return mLlVotes; }

        private ArrayList<TextView> getTvVotes() { return mTvVotes; }
    }
}
