/*
 * Drives navigation of the main screen by adding, hiding and showing fragments in one container,
 * and handles leaving a game. The news, lobby and profile tabs are created lazily, kept, and
 * swapped with hide and show. The online room and game screens are created anew in a transaction
 * that hides the visible screen and goes on the back stack, so popping brings that screen back.
 * backPressed asks the view for a quit dialog while the game fragment is found by tag. quitGame
 * then pops the game, stores the ready and master flags, and reads the room's members node once so
 * the listener can rewrite the room and clear the saved user data.
 */
package com.zalvitro.android.werewolfx;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.common.base.Preconditions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalvitro.android.werewolfx.dialogs.LoadingDialog;
import com.zalvitro.android.werewolfx.game.GameFragment;
import com.zalvitro.android.werewolfx.game.GamePresenter;
import com.zalvitro.android.werewolfx.lobby.LobbyFragment;
import com.zalvitro.android.werewolfx.lobby.LobbyPresenter;
import com.zalvitro.android.werewolfx.news.NewsFragment;
import com.zalvitro.android.werewolfx.news.NewsPresenter;
import com.zalvitro.android.werewolfx.online.OnlineRoomFragment;
import com.zalvitro.android.werewolfx.online.OnlineRoomPresenter;
import com.zalvitro.android.werewolfx.profile.ProfileFragment;
import com.zalvitro.android.werewolfx.profile.ProfilePresenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WerewolfxPresenter implements WerewolfxContract.Presenter {

    /**
     * Fragment tags and back-stack entry names. The findFragmentByTag checks on ONLINEROOM and
     * GAME decide whether a stacked screen is popped first.
     */
    public static final String NEWS = "NEWS";
    public static final String LOBBY = "LOBBY";
    public static final String PROFILE = "PROFILE";
    public static final String ONLINEROOM = "ONLINEROOM";
    public static final String GAME = "GAME";


    /**
     * Set once in the constructor after a null check, so the methods below use it without checks.
     */
    @NonNull
    private WerewolfxContract.View mWerewolfxView;

    private FragmentManager mFragmentManager;
    /**
     * Tab fragments and their presenters are created on first use and reused. A null field below
     * means that tab has never been opened.
     */
    private NewsFragment mNewsFragment;
    private NewsPresenter mNewsPresenter;
    private LobbyFragment mLobbyFragment;
    private LobbyPresenter mLobbyPresenter;
    private ProfileFragment mProfileFragment;
    private ProfilePresenter mProfilePresenter;
    private OnlineRoomFragment mOnlineRoomFragment;
    private GameFragment mGameFragment;

    /**
     * Filled by quitGame and read later in the quit listener callback, so they hold the values of
     * the most recent quit.
     */
    private String mRoomId;
    private boolean mIsMaster, mIsReady;

    private LoadingDialog mLoadingDialog;


    // Removes this member from the room (or the whole room when nobody is left) and clears the local game data.
    private ValueEventListener mQuitGameSingleMemberListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // When the members node has no current list nothing is done, not even clearing the
            // local data.
            if (dataSnapshot.child("current").getValue()!=null) {

                // current holds the member ids separated by commas.
                String[] members = ((String)dataSnapshot.child("current").getValue()).split(",") ;
                // Only a ready member is taken out of the room; otherwise only the local data
                // below is cleared.
                if (mIsReady) {
                    // This is an empty string when no member number was saved, and then no
                    // per-member node is deleted below.
                    String userId = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("member_number", "");
                    String newCurrentMembersString = "";
                    String newMasterInfoString = null;
                    int membersCount=0;
                    // Rebuilds the list without this user and takes the first remaining id as the
                    // new master. For current "a,b,c" and user "b": a becomes master and gives
                    // "a,", b is skipped, and c is appended to give "a,c", with membersCount
                    // ending at 2.
                    for (String member : members) {
                        if(!member.equals(userId)){
                            if (membersCount == 0) {
                                newMasterInfoString = member;
                            }
                            if (membersCount == members.length-1 || userId.equals(member)) {
                                continue;
                            }
                            newCurrentMembersString = String.format("%s%s", newCurrentMembersString, member);
                            membersCount++;
                            if (!"".equals(dataSnapshot.child("current").getValue()) && (membersCount < members.length - 1)) {
                                newCurrentMembersString = newCurrentMembersString + ",";
                            }
                        }
                    }

                    // memberCounts is written here and, if anybody remains, written again below as
                    // members.length - 1. In the example both values are 2.
                    Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("memberCounts").setValue(membersCount);
                    // The room is kept while anybody remains; when nobody is left both room nodes
                    // are deleted.
                    if (!"".equals(newCurrentMembersString)) {

                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("current").setValue(newCurrentMembersString);
                        if(!"".equals(userId)){
                            // Deletes this member's own node and writes its id to the room's
                            // available child.
                            Werewolfx.getDatabaseReference().child("members").child(mRoomId).child(userId).setValue(null);
                            Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("available").setValue(userId);
                        }
                        Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).child("memberCounts").setValue(members.length-1);
                        // Only a leaving master hands the master role to the first remaining
                        // member.
                        if (mIsMaster) {
                            Werewolfx.getDatabaseReference().child("members").child(mRoomId).child("masterInfo").setValue(newMasterInfoString);
                        }
                    } else {
                        // For current "b" with user "b" the loop adds nothing. The room's members
                        // and rooms nodes are deleted, and the room id is written to
                        // rooms/available.
                        Werewolfx.getDatabaseReference().child("members").child(mRoomId).setValue(null);
                        Werewolfx.getDatabaseReference().child("rooms").child(mRoomId).setValue(null);
                        Werewolfx.getDatabaseReference().child("rooms").child("available").setValue(mRoomId);
                    }
                }

                // Clears every saved room and game key. commit writes synchronously, so the values
                // are gone before this callback returns.
                Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).edit()
                        .remove("room_id")
                        .remove("room_number")
                        .remove("master_number")
                        .remove("member_number")
                        .remove("member_char")
                        .remove("wolf_comp")
                        .remove("loaded_index")
                        .remove("member_status")
                        .remove("current_turn")
                        .commit();
            }
        }

        // Read errors are ignored, so on failure the room and the local data stay as they were.
        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };


    /**
     * Limits String parameters annotated with it to the five tag constants. It is checked by lint
     * at source level only.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({NEWS, LOBBY, PROFILE, ONLINEROOM, GAME})
    public @interface FragmentType{
    }


    /**
     * Registers itself with the view at once, so the view can call back as soon as construction
     * returns. The fragment manager is stored without a check.
     */
    public WerewolfxPresenter(@NonNull WerewolfxContract.View werewolfxView, FragmentManager fragmentManager) {
        mWerewolfxView = Preconditions.checkNotNull(werewolfxView, "werewolfxView cannot be null!");
        mWerewolfxView.setPresenter(this);
        mFragmentManager = fragmentManager;
    }


    @Override
    public void transToNews() {

        mWerewolfxView.showNewsUi();
        // A stacked online room or game screen is popped first so the tab shows through. Each pop
        // removes the top back-stack entry asynchronously.
        if (mFragmentManager.findFragmentByTag(ONLINEROOM) != null) {
            mFragmentManager.popBackStack();
        }
        if (mFragmentManager.findFragmentByTag(GAME) != null) {
            mFragmentManager.popBackStack();
        }

        if(mNewsFragment == null) {
            mNewsFragment = NewsFragment.newInstance();
        }

        // Other tabs are hidden rather than removed, so their fragments keep their state. A
        // fragment that is already added is only shown again.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if(mLobbyFragment!=null) {
            fragmentTransaction.hide(mLobbyFragment);
        }
        if (mProfileFragment!=null) {
            fragmentTransaction.hide(mProfileFragment);
        }
        if (!mNewsFragment.isAdded()) {
            fragmentTransaction.add(R.id.container_constraintLayout, mNewsFragment, NEWS);
        } else {
            fragmentTransaction.show(mNewsFragment);
        }
        fragmentTransaction.commit();

        // commit only schedules the transaction, so a fragment added just now is not visible yet
        // and the loading dialog is shown. A tab already on screen skips the dialog.
        if (mNewsFragment == null || (mNewsFragment !=null &&!mNewsFragment.isVisible())) {
            Werewolfx.setLoadingDialog(mWerewolfxView.getActivityContext());
        }

        // Created once, after the fragment exists, and given that fragment.
        if(mNewsPresenter == null) {
            mNewsPresenter = new NewsPresenter(mNewsFragment);
        }
    }

    @Override
    public void transToLobby() {

        mWerewolfxView.showLobbyUi();
        // Same steps as transToNews, with the lobby as the shown tab.
        if (mFragmentManager.findFragmentByTag(ONLINEROOM) != null) {
            mFragmentManager.popBackStack();
        }
        if (mFragmentManager.findFragmentByTag(GAME) != null) {
            mFragmentManager.popBackStack();
        }

        if(mLobbyFragment == null) {
            mLobbyFragment = LobbyFragment.newInstance();
        }

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if(mNewsFragment!=null) {
            fragmentTransaction.hide(mNewsFragment);
        }
        if(mProfileFragment!=null){
            fragmentTransaction.hide(mProfileFragment);
        }
        if (!mLobbyFragment.isAdded()) {
            fragmentTransaction.add(R.id.container_constraintLayout, mLobbyFragment, LOBBY);
        } else {
            fragmentTransaction.show(mLobbyFragment);
        }
        fragmentTransaction.commit();

        if (mLobbyFragment == null || (mLobbyFragment !=null && !mLobbyFragment.isVisible())) {
            Werewolfx.setLoadingDialog(mWerewolfxView.getActivityContext());
        }

        if(mLobbyPresenter == null) {
            mLobbyPresenter = new LobbyPresenter(mLobbyFragment);
        }
    }

    @Override
    public void transToProfile() {
        mWerewolfxView.showProfileUi();
        // Same steps as transToNews, with the profile as the shown tab.
        if (mFragmentManager.findFragmentByTag(ONLINEROOM) != null) {
            mFragmentManager.popBackStack();
        }
        if (mFragmentManager.findFragmentByTag(GAME) != null) {
            mFragmentManager.popBackStack();
        }

        if(mProfileFragment == null) {
            mProfileFragment = ProfileFragment.newInstance();
        }

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (mNewsFragment != null) {
            fragmentTransaction.hide(mNewsFragment);
        }
        if (mLobbyFragment != null){
            fragmentTransaction.hide(mLobbyFragment);
        }
        if (!mProfileFragment.isAdded()) {
            fragmentTransaction.add(R.id.container_constraintLayout, mProfileFragment, PROFILE);
        } else {
            fragmentTransaction.show(mProfileFragment);
        }
        fragmentTransaction.commit();

        if (mProfileFragment == null || (mProfileFragment !=null && !mProfileFragment.isVisible())) {
            Werewolfx.setLoadingDialog(mWerewolfxView.getActivityContext());
        }

        if(mProfilePresenter == null) {
            mProfilePresenter = new ProfilePresenter(mProfileFragment);
        }
    }

    @Override
    public void transToOnlineRoom() {

        mWerewolfxView.showOnlineRoomUi();

        // Each screen still showing is hidden in the same transaction that adds the room. The
        // transaction goes on the back stack only when something was hidden, and then one
        // popBackStack removes the room and shows that screen again.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // A game screen on the stack is popped before the room is pushed.
        if (mFragmentManager.findFragmentByTag(GAME) != null) {
            mFragmentManager.popBackStack();
        }

        if(mNewsFragment != null && !mNewsFragment.isHidden()){
            fragmentTransaction.hide(mNewsFragment);
            fragmentTransaction.addToBackStack(NEWS);
        }
        if(mLobbyFragment!=null &&!mLobbyFragment.isHidden()) {
            fragmentTransaction.hide(mLobbyFragment);
            fragmentTransaction.addToBackStack(LOBBY);
        }
        if(mProfileFragment!=null &&!mProfileFragment.isHidden()) {
            fragmentTransaction.hide(mProfileFragment);
            fragmentTransaction.addToBackStack(PROFILE);
        }
        if(mGameFragment!=null &&!mGameFragment.isHidden()) {
            fragmentTransaction.hide(mGameFragment);
            fragmentTransaction.addToBackStack(GAME);
        }

       // A new room fragment and presenter are made on every call; the field only keeps the latest
       // fragment.
       mOnlineRoomFragment = OnlineRoomFragment.newInstance();
        fragmentTransaction.add(R.id.container_constraintLayout, mOnlineRoomFragment, ONLINEROOM);

        fragmentTransaction.commit();

        if (mOnlineRoomFragment == null || !mOnlineRoomFragment.isVisible()) {
            Werewolfx.setLoadingDialog(mWerewolfxView.getActivityContext());
        }

        new OnlineRoomPresenter(mOnlineRoomFragment);
    }

    @Override
    public void transToGame(boolean isNewRoom) {

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if(mNewsFragment != null && !mNewsFragment.isHidden()){
            fragmentTransaction.hide(mNewsFragment);
            fragmentTransaction.addToBackStack(NEWS);
        }
        if(mLobbyFragment!=null &&!mLobbyFragment.isHidden()) {
            fragmentTransaction.hide(mLobbyFragment);
            fragmentTransaction.addToBackStack(LOBBY);
        }
        if(mProfileFragment!=null &&!mProfileFragment.isHidden()) {
            fragmentTransaction.hide(mProfileFragment);
            fragmentTransaction.addToBackStack(PROFILE);
        }
        // The online room is among the screens hidden here, so popping the game returns to the
        // room if it was showing.
        if(mOnlineRoomFragment!=null &&!mOnlineRoomFragment.isHidden()) {
            fragmentTransaction.hide(mOnlineRoomFragment);
            fragmentTransaction.addToBackStack(ONLINEROOM);
        }

        mGameFragment = GameFragment.newInstance();
        fragmentTransaction.add(R.id.container_constraintLayout, mGameFragment, GAME);

        fragmentTransaction.commit();

        if (mGameFragment == null || !mGameFragment.isVisible()) {
            Werewolfx.setLoadingDialog(mWerewolfxView.getActivityContext());
        }

        // The view is told about the game only after the transaction is committed, and isNewRoom
        // is passed through.
        new GamePresenter(mGameFragment);
        mWerewolfxView.showGameUi(isNewRoom);

    }

    @Override
    public boolean backPressed() {

        // Returns true, meaning the back press was handled, only when a game fragment exists and
        // is still found by tag. The quit dialog then gets the game's ready and master flags.
        boolean isCanceled = false;
        if(mGameFragment !=null && mFragmentManager.findFragmentByTag(GAME)!=null){
            isCanceled = true;
            mWerewolfxView.showQuitGameDialogUi(mGameFragment.getIsReady(), mGameFragment.getIsMaster());
        }

        return isCanceled;
    }

    @Override
    public void popGameFragment() {

        // Pops once, and only if a game fragment is present. The pop runs asynchronously.
        if(mFragmentManager.findFragmentByTag(GAME)!=null){
            mFragmentManager.popBackStack();
        }
    }

    @Override
    public void quitGame(boolean isReady, boolean isMaster) {

        // The flags and the room id are stored in fields because the listener reads them when the
        // database answers.
        this.mIsReady = isReady;
        this.mIsMaster = isMaster;
        mRoomId = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("room_id", "");

        // The game screen is popped before the database read, so it closes even when no room id is
        // saved.
        popGameFragment();
        // An empty room id means no saved room, so nothing is read and the saved data is not
        // cleared.
        if(!"".equals(mRoomId)) {
            Werewolfx.getDatabaseReference().child("members").child(mRoomId).addListenerForSingleValueEvent(mQuitGameSingleMemberListener);
        }
    }

    @Override
    public void start() {
        // The news tab is the first screen shown.
        transToNews();
    }
}
