/*
 * Contract for a news screen whose view shows activities and information and whose presenter loads
 * them.
 */
package com.zalvitro.android.werewolfx.news;

import com.zalvitro.android.werewolfx.BasePresenter;
import com.zalvitro.android.werewolfx.BaseView;

public interface NewsContract {
    interface View extends BaseView<Presenter> {

        void showActivities();

        void showInformation();
    }

    interface Presenter extends BasePresenter {

        void loadActivities();

        void loadInformations();

    }
}
