package com.zalvitro.android.werewolfx.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.game.GameContract;

public class ShowRuleDialog extends Dialog implements View.OnClickListener {
    private GameContract.Presenter mPresenter;

    public ShowRuleDialog(@NonNull Context context, GameContract.Presenter presenter) {
        super(context, R.style.OnlineRoomPopDialog);
        setContentView(R.layout.dialog_show_rule);

        mPresenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initView();

        // Closes itself as soon as it is shown when the presenter reports game date 0; a dismiss
        // here, before the dialog is showing, would do nothing.
        if (mPresenter.getGameDate() == 0)
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dismiss();
                }
            });
    }

    /**
     * 初始化View
     */
    private void initView() {
        findViewById(R.id.dialog_rule_ok).setOnClickListener(this);
    }

    /**
     * OnClick事件
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        // Only the OK button registers this listener, so any click just closes the dialog.
        dismiss();
    }
}
