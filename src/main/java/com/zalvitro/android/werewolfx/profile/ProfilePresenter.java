/*
 * The constructor registers this presenter with the given non-null view through setPresenter.
 * start and logout have empty bodies and do nothing.
 */
package com.zalvitro.android.werewolfx.profile;

import com.google.common.base.Preconditions;

public class ProfilePresenter implements ProfileContract.Presenter {
    public ProfilePresenter(ProfileContract.View profileView) {
        Preconditions.checkNotNull(profileView, "profileView cannot be null!").setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void logout() {

    }
}
