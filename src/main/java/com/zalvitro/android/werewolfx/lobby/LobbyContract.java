/*
 * Pairs a lobby view with its presenter: the presenter handles the two room choices and asks the
 * view to show the online room screen.
 */
package com.zalvitro.android.werewolfx.lobby;

import com.zalvitro.android.werewolfx.BasePresenter;
import com.zalvitro.android.werewolfx.BaseView;

public interface LobbyContract {
    interface View extends BaseView<Presenter> {

        void showOnlineRoomUi();
    }

    interface Presenter extends BasePresenter {
        /**
         * 進入網路房間的方法
         */
        void openOnlineRoom();

        /**
         * 進入單機房間的方法
         */
        void transToOfflineRoom();

    }
}
