/*
 * Lobby presenter: the online choice is handed back to the view, and the offline choice only shows
 * a short toast through the application context.
 */
package com.zalvitro.android.werewolfx.lobby;

import android.widget.Toast;

import com.google.common.base.Preconditions;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;

public class LobbyPresenter implements LobbyContract.Presenter {

    private LobbyContract.View mLobbyView;

    public LobbyPresenter(LobbyContract.View lobbyView) {
        mLobbyView = Preconditions.checkNotNull(lobbyView, "lobbyView cannot be null!");
        // The presenter registers itself with the view, so constructing it wires the pair, and
        // this has to happen before the view's onViewCreated runs.
        mLobbyView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void openOnlineRoom() {
        mLobbyView.showOnlineRoomUi();
    }

    @Override
    public void transToOfflineRoom() {
        Toast.makeText(Werewolfx.getAppContext(),R.string.havent_built_function,Toast.LENGTH_SHORT).show();
    }

}
