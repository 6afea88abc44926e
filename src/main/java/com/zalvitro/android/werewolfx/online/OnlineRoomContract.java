package com.zalvitro.android.werewolfx.online;

import com.zalvitro.android.werewolfx.BasePresenter;
import com.zalvitro.android.werewolfx.BaseView;
import com.zalvitro.android.werewolfx.objects.OnlineRoom;

/**
 * Contract between the online room list screen and its presenter; each side only calls the other
 * through these methods.
 */
public interface OnlineRoomContract {
    interface View extends BaseView<Presenter> {

        void showGameUi(boolean isNewRoom);

        void showKeyDialogUi(int mode, OnlineRoom onlineRoom);
    }

    /**
     * The key dialog gets openGame's mode, passed through by the presenter unchanged.
     */
    interface Presenter extends BasePresenter {
        /**
         * When mode is ENTER_MODE and isPrivateRoom is false, onlineRoom must be non-null because its ids
         * are read.
         */
        void openGame(boolean isPrivateRoom, int mode, OnlineRoom onlineRoom);

        void keyInput(boolean isNewRoom);
    }
}
