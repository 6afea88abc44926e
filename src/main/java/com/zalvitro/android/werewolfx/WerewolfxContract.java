/*
 * Pairs the main screen's view and presenter: the presenter's trans calls drive navigation and
 * call back the view's show...Ui methods, and backPressed leads to showQuitGameDialogUi, whose
 * flags come back through quitGame.
 */
package com.zalvitro.android.werewolfx;

import android.content.Context;

public interface WerewolfxContract {

    interface View extends BaseView<Presenter>{

        void showNewsUi();

        void showLobbyUi();

        void showProfileUi();

        void showOnlineRoomUi();

        void showGameUi(boolean isNewRoom);

        void showQuitGameDialogUi(boolean isReady, boolean isMaster);

        Context getActivityContext();

    }

    interface Presenter extends BasePresenter{

        void transToNews();

        void transToLobby();

        void transToProfile();

        void transToOnlineRoom();

        void transToGame(boolean isNewRoom);

        boolean backPressed();

        void popGameFragment();

        void quitGame(boolean isReady, boolean isMaster);
    }
}
