package com.zalvitro.android.werewolfx.online;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Preconditions;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.objects.OnlineRoom;

import static com.zalvitro.android.werewolfx.util.Constants.ENTER_MODE;

/**
 * Chooses between the key dialog and entering a game directly, based on mode and isPrivateRoom.
 */
public class OnlineRoomPresenter implements OnlineRoomContract.Presenter {
    private OnlineRoomContract.View mOnlineRoomView;

    public OnlineRoomPresenter(OnlineRoomContract.View onlineRoomView) {
        mOnlineRoomView = Preconditions.checkNotNull(onlineRoomView, "onlineRoomView cannot be null!");
        // Registers itself with the view, so the view's presenter is set as soon as this
        // constructor returns.
        mOnlineRoomView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void openGame(boolean isPrivateRoom, int mode, OnlineRoom onlineRoom) {
        // Only ENTER_MODE can skip the key dialog; any other value, such as CREATE_MODE from the
        // add button, always shows it with no room.
        if (mode == ENTER_MODE) {
            if (isPrivateRoom) {
                mOnlineRoomView.showKeyDialogUi(mode, onlineRoom);
            } else {
                // apply writes to disk in the background but updates the in-memory values at once,
                // so the game screen can read them immediately.
                SharedPreferences userDataXml = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
                userDataXml.edit().putString("room_id", onlineRoom.getRoomId())
                        .putString("room_number", onlineRoom.getRoomNumber()).apply();

                mOnlineRoomView.showGameUi(false);
            }
        } else {
            mOnlineRoomView.showKeyDialogUi(mode, null);
        }
    }

    @Override
    public void keyInput(boolean isNewRoom) {
        mOnlineRoomView.showGameUi(isNewRoom);
    }
}
