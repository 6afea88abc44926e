/*
 * Lobby screen fragment that forwards taps on its online and offline entries to a
 * LobbyContract.Presenter and, when the presenter asks, has its host activity switch to the online
 * room. The presenter arrives through setPresenter and must be set before the view is created,
 * because onViewCreated starts it. Whenever the screen becomes visible it passes null to
 * Werewolfx.setLoadingDialog.
 */
package com.zalvitro.android.werewolfx.lobby;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.activities.WerewolfxActivity;

public class LobbyFragment extends Fragment implements LobbyContract.View, View.OnClickListener {

    /**
     * Set only by setPresenter and null until then.
     */
    private LobbyContract.Presenter mPresenter;

    public static LobbyFragment newInstance() {
        return new LobbyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        Werewolfx.setLoadingDialog(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onResume does not run when a fragment is only hidden and shown again, so this branch
        // covers the show case; hiding does nothing here.
        if (!hidden) {
            Werewolfx.setLoadingDialog(null);
        }
        super.onHiddenChanged(hidden);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_lobby, container, false);

        // The fragment itself listens to both entries, and onClick tells them apart by view id.
        root.findViewById(R.id.online_room_text).setOnClickListener(this);
        root.findViewById(R.id.offline_room_text).setOnClickListener(this);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws a NullPointerException if setPresenter was not called before the view was
        // created.
        mPresenter.start();
    }

    @Override
    public void setPresenter(LobbyContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onClick(View view) {
        // Any other id falls through and is ignored.
        switch (view.getId()) {
            case R.id.online_room_text:
                mPresenter.openOnlineRoom();
                break;
            case R.id.offline_room_text:
                mPresenter.transToOfflineRoom();
                break;
        }
    }

    @Override
    public void showOnlineRoomUi() {
        // getActivity returns null once the fragment is detached, and then the request is dropped;
        // the cast requires the host to be a WerewolfxActivity.
        if (getActivity() != null) {
            ((WerewolfxActivity) getActivity()).transToOnlineRoom();
        }
    }
}
