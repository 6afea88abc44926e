package com.zalvitro.android.werewolfx;

/**
 * This interface should be inherited by all presenters to provide a common interface for things
 * such as starting work.
 */
public interface BasePresenter {

    /**
     * Called once a presenter is wired to its view, to begin its work; WerewolfxPresenter opens
     * the news tab here.
     */
    void start();

}
