/*
 * Declares the two sides of the game screen: the View holds the current level (date, status,
 * flow), the master and ready flags and the member list, and offers one show method per phase,
 * while the Presenter handles the right-hand button, binds the room's database data, reads date,
 * status and flow back through the view and detaches its listeners when the screen goes away.
 */
package com.zalvitro.android.werewolfx.game;

import com.google.firebase.database.DataSnapshot;
import com.zalvitro.android.werewolfx.BasePresenter;
import com.zalvitro.android.werewolfx.BaseView;
import com.zalvitro.android.werewolfx.objects.GameLevel;
import com.zalvitro.android.werewolfx.objects.GameMember;

import java.util.ArrayList;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface GameContract {
    interface View extends BaseView<Presenter> {
        GameLevel getGameLevel();

        int getGameDate();

        int getGameStatus();

        int getGameFlow();

        boolean getIsMaster();

        boolean getIsReady();

        ArrayList<GameMember> getGameMembers();

        void setGameLevel(DataSnapshot dataSnapshot);

        void checkConditionForButtons();

        boolean checkIsFinish();

        void showPreparingUi();

        void showPreparedUi();

        void showStartUi();

        void showNightUi();

        void showDayOneShowCardUi();

        void setIsReady(boolean b);

        void hideShowResultDialog();

        void bindMember(DataSnapshot dataSnapshot);

        void showDayDiscussionsUi();

        void showDayWolfLastWordsUi();

        void showDayVoteChooseUi();

        void showDayVoteLastWordsUi();

        void showLoadResultsUi();

        void initMemberView();

        void setNavigationVisibility(boolean visibility);

        /**
         * GamePresenter passes a zero-based slot, the member number minus one, along with the role
         * marker it just stored for that member.
         */
        void setMemberCharView(int i, String s);

        /**
         * Called by GamePresenter with the members snapshot whenever the full-room check in its
         * prepared listener does not apply.
         */
        void updateDataPreparedMember(DataSnapshot dataSnapshot);
    }

    interface Presenter extends BasePresenter {
        void clickRight();

        void bindData();

        int getGameDate();

        int getGameStatus();

        int getGameFlow();

        void removeOverallListener();

        void showBottomNavigation();
    }
}
