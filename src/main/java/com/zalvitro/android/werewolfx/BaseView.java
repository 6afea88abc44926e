package com.zalvitro.android.werewolfx;

/**
 * This interface should be inherited by all views to provide a common interface for things such
 * as setting associated presenters.
 */
public interface BaseView<T> {

    /**
     * Lets a presenter register itself on its view; WerewolfxPresenter calls this from its
     * constructor.
     */
    void setPresenter(T presenter);

}
