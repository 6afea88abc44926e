/*
 * Hosts the main screens behind a bottom navigation bar, but only after a login round trip.
 * onCreate starts LoginActivity for a result. On LOGIN_SUCCESS, init keeps the screen on, inflates
 * the layout, wires the bar, and creates and starts a WerewolfxPresenter; LOGIN_EXIT finishes this
 * activity instead. Bar taps, back presses and the public transTo methods go to the presenter, and
 * the show methods here toggle the bar: visible for news, lobby, profile and online room, hidden
 * for a game. Confirming the quit dialog hands its isReady and isMaster flags to quitGame.
 */
package com.zalvitro.android.werewolfx.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.google.common.base.Preconditions;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.WerewolfxContract;
import com.zalvitro.android.werewolfx.WerewolfxPresenter;
import com.zalvitro.android.werewolfx.dialogs.QuitGameDialog;

import static com.zalvitro.android.werewolfx.util.Constants.LOGIN_ACTIVITY;
import static com.zalvitro.android.werewolfx.util.Constants.LOGIN_EXIT;
import static com.zalvitro.android.werewolfx.util.Constants.LOGIN_SUCCESS;

public class WerewolfxActivity extends BaseActivity implements WerewolfxContract.View, NavigationView.OnNavigationItemSelectedListener, QuitGameDialog.NoticeDialogListener {

    private BottomNavigationView mBottomNavigationView;
    private WerewolfxContract.Presenter mPresenter;
    private QuitGameDialog mQuitGameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With isLogin false, init runs only from onActivityResult once LoginActivity reports
        // LOGIN_SUCCESS.
        boolean isLogin = false;

        if (isLogin){
            init();
        }else{
            popLogin();
        }
    }

    /**
     * mPresenter and mBottomNavigationView stay null until this runs, so presenter and bar calls
     * depend on it.
     */
    private void init(){
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_werewolfx);
        setBottomNavigation();

        mPresenter = new WerewolfxPresenter(this, getSupportFragmentManager());
        mPresenter.start();
    }

    // Login Activity //
    private void popLogin(){
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivityForResult(intent, LOGIN_ACTIVITY);
    }

    // set bottom navigation
    private void setBottomNavigation(){
        mBottomNavigationView = findViewById(R.id.navigation_bar);
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tapped item as selected; unknown ids return false and leave
            // the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_new:
                    mPresenter.transToNews();
                    return true;
                case R.id.navigation_game:
                    mPresenter.transToLobby();
                    return true;
                case R.id.navigation_profile:
                    mPresenter.transToProfile();
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code for the login request leaves this activity as it is, without init.
        if (requestCode == LOGIN_ACTIVITY && resultCode == LOGIN_SUCCESS){
            init();
        } else if (requestCode == LOGIN_ACTIVITY && resultCode == LOGIN_EXIT){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Before init there is no presenter, so back falls through to the default; afterwards a
        // true result from backPressed consumes the press.
        if(mPresenter == null || !mPresenter.backPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Every drawer item is accepted as selected, with no action taken.
        switch (id){
            default:
                return true;
        }
    }

    @Override
    public void setPresenter(WerewolfxContract.Presenter presenter) {
        // Guava's checkNotNull throws NullPointerException on a null presenter instead of storing
        // it.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    //--------------------------------- Connection Interface -------------------------------------//
    public void transToOnlineRoom(){
        // These entry points forward to the presenter, so they need init to have created it.
        mPresenter.transToOnlineRoom();
    }

    public void transToGame(boolean isNewRoom){
        mPresenter.transToGame(isNewRoom);
    }

    //------------------------------------- Interface --------------------------------------------//
    @Override
    public void showNewsUi() {
        mBottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLobbyUi() {
        mBottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProfileUi() {
        mBottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOnlineRoomUi() {
        mBottomNavigationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGameUi(boolean isNewRoom) {
        // A game screen takes the whole window, so the bar is removed from layout rather than left
        // as empty space.
        mBottomNavigationView.setVisibility(View.GONE);
    }

    @Override
    public void showQuitGameDialogUi(boolean isReady, boolean isMaster){
        // Only one quit dialog at a time. Calls while one is showing are ignored along with their
        // isReady and isMaster.
        if (mQuitGameDialog == null || !mQuitGameDialog.isShowing()) {
            mQuitGameDialog = new QuitGameDialog(this, isReady, isMaster);
            mQuitGameDialog.show();
        }
    }

    public void setNavigationVisibility(boolean isVisible){
        // The null check makes calls before init do nothing.
        if (mBottomNavigationView != null){
            mBottomNavigationView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    // Dialog interface
    @Override
    public void onDialogSureClick(boolean isReady, boolean isMaster) {
        // Receives the flags the dialog was built with in showQuitGameDialogUi.
        mPresenter.quitGame(isReady, isMaster);
    }

    @Override
    public Context getActivityContext(){
        return this;
    }
}
