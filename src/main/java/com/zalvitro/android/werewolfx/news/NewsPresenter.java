/*
 * Registers itself with the news view when constructed; start and both load methods do nothing.
 */
package com.zalvitro.android.werewolfx.news;

import com.google.common.base.Preconditions;

public class NewsPresenter implements NewsContract.Presenter {

    public NewsPresenter(NewsContract.View newsView) {

        // Guava throws a NullPointerException carrying this message when newsView is null.
        Preconditions.checkNotNull(newsView, "newsView cannot be null!").setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void loadActivities() {

    }

    @Override
    public void loadInformations() {

    }
}
