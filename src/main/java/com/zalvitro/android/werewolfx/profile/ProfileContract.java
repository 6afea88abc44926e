/*
 * Pairs a profile view, which fills a given root view and can show login, with a presenter that
 * offers logout.
 */
package com.zalvitro.android.werewolfx.profile;

import com.zalvitro.android.werewolfx.BasePresenter;
import com.zalvitro.android.werewolfx.BaseView;

public interface ProfileContract {
    interface View extends BaseView<Presenter> {
        void updateProfileUi(android.view.View root);

        void showLoginUi();
    }

    interface Presenter extends BasePresenter {
        void logout();
    }
}
