/*
 * Collects a player name and signs the player in through UserManager, then reports the outcome to
 * the starting activity as a result code. onCreate reads user_id from the user_data preferences.
 * With none stored it shows the sign-up name field; otherwise it hides the field and offers guest
 * login. A click on the guest area calls loginFireBase with this activity as listener, which calls
 * back onRegister to show the sign-up UI or onLoginSuccess to return LOGIN_SUCCESS and finish.
 */
package com.zalvitro.android.werewolfx.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.dialogs.LoadingDialog;
import com.zalvitro.android.werewolfx.user.UserManager;

import static com.zalvitro.android.werewolfx.util.Constants.LOGIN_EXIT;
import static com.zalvitro.android.werewolfx.util.Constants.LOGIN_SUCCESS;

public class LoginActivity extends BaseActivity implements View.OnClickListener, UserManager.LoginDataListener {

    private LoadingDialog mLoadingDialog;
    private EditText mTvNameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mTvNameInput = findViewById(R.id.login_name_edit);
        mTvNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps names at 20 characters: pasting 25 characters keeps the first 20, moves the
                // cursor to the end and warns. The setText call fires this watcher again, but at
                // length 20 the check fails, so it does not recurse.
                if (s.length() > 20){
                    mTvNameInput.setText(s.toString().substring(0,20));
                    mTvNameInput.setSelection(20);
                    Toast.makeText(Werewolfx.getAppContext(), R.string.login_warning_name, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        String userId = Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("user_id" , "");
        // An empty default means no user_id was ever stored, so the player must register a name
        // first.
        if ("".equals(userId)){
            onRegister();
        }else{
            mTvNameInput.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.login_guest_text)).setText(R.string.login_guest_login);
        }
    }

    @Override
    protected void onResume() {
        findViewById(R.id.login_guest_constraintLayout).setOnClickListener(this);
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        String userName = String.valueOf(mTvNameInput.getText());
        // A blank name is rejected only while the field is visible; a returning player, whose
        // field is hidden, logs in with the field's text, which may be empty.
        if(userName.equals("") && mTvNameInput.getVisibility() != View.GONE){
            Toast.makeText(Werewolfx.getAppContext(), R.string.login_enter_name, Toast.LENGTH_SHORT).show();
        }else {
            UserManager.getInstance().loginFireBase(userName, this);
            // onPause and onRegister later pass null here in place of this activity.
            Werewolfx.setLoadingDialog(LoginActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Demo-Werewolf_X", "onActivityResult");
        Log.d("Demo-Werewolf_X", "requestCode: "+ requestCode);
        Log.d("Demo-Werewolf_X", "resultCode: "+ resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        setResult(LOGIN_EXIT);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Werewolfx.setLoadingDialog(null);
    }

    @Override
    public void onBackPressed() {
        // WerewolfxActivity finishes itself on LOGIN_EXIT, so leaving login also closes the
        // activity that opened it.
        setResult(LOGIN_EXIT);
        super.onBackPressed();
    }

    // sign-up ui
    @Override
    public void onRegister() {
        // This callback can arrive while the loading dialog set in onClick is up, so that dialog
        // is cleared before the name field is shown again.
        Werewolfx.setLoadingDialog(null);

        mTvNameInput.setVisibility(View.VISIBLE);
        mTvNameInput.setHint(R.string.login_hint_name);
        ((TextView)findViewById(R.id.login_guest_text)).setText(R.string.login_guest_sign_up);
    }

    @Override
    public void onLoginSuccess(){
        setResult(LOGIN_SUCCESS);
        finish();
    }
}
