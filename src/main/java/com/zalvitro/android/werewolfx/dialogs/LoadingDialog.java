/*
 * Plays the frame animation on the loading image while the dialog is up, and ignores back press.
 * The animation starts in onCreate on first show; dismiss stops it before closing. The image's
 * drawable must be an AnimationDrawable, or the cast fails.
 */
package com.zalvitro.android.werewolfx.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.zalvitro.android.werewolfx.R;

/**
 * Dialog when game loading
 */
public class LoadingDialog extends Dialog {
    private AnimationDrawable mAnimation;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.OnlineRoomPopDialog);
        setContentView(R.layout.dialog_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImageView imageView = findViewById(R.id.dialog_loading_image);
        mAnimation = (AnimationDrawable) imageView.getDrawable();
        mAnimation.start();
    }

    @Override
    public void dismiss() {
        // mAnimation is null if the dialog is dismissed before it was ever shown, because onCreate
        // has not yet run.
        if (mAnimation !=null)
            mAnimation.stop();
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        //back press does not dismiss the dialog
    }
}
