/*
 * Shows the user's name and average win rate, read once from users/<userId> in Firebase each time
 * the view is created or the fragment is shown again. Before each read, updateProfileUi logs the
 * user id and three values stored in the user_data preferences. The presenter's start is called
 * once the view exists.
 */
package com.zalvitro.android.werewolfx.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.user.UserManager;

public class ProfileFragment extends Fragment implements ProfileContract.View{

    private static final String TAG = "Tessa-Werewolf_X";

    private android.view.View mView;
    private ProfileContract.Presenter mPresenter;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        Werewolfx.setLoadingDialog(null);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mView is kept so onHiddenChanged can refresh the same view later. The first fill happens
        // here, before the view is returned.
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        updateProfileUi(mView);

        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden){
        // The view is refreshed only on becoming visible, and each refresh issues a new one-time
        // read.
        if (!hidden) {
            updateProfileUi(mView);

            Werewolfx.setLoadingDialog(null);
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onViewCreated(@NonNull android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPresenter.start();
    }

    @Override
    public void updateProfileUi(android.view.View view) {
        Log.d(TAG, "user id:" + UserManager.getInstance().getUserId());
        // A missing preference key logs as an empty string, the default passed to getString.
        Log.d(TAG, "room id:" + Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("room_id", ""));
        Log.d(TAG, "member number:" + Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("member_number", ""));
        Log.d(TAG, "master number:" + Werewolfx.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("master_number", ""));

        final TextView tvUser = view.findViewById(R.id.textView_user);
        final TextView tvAverageRate = view.findViewById(R.id.textView10_win);

        // The TextViews are looked up before the asynchronous read and captured, so the callback
        // writes into the view that was passed in.
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                tvUser.setText((String) dataSnapshot.child("name").getValue());

                String averageWinRate = (String) dataSnapshot.child("averageWinRate").getValue();

                // The win rate value is put into the profile_average_rate format string.
                tvAverageRate.setText(String.format(tvAverageRate.getContext().getString(R.string.profile_average_rate), averageWinRate));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };

        String userId = UserManager.getInstance().getUserId();
        // addListenerForSingleValueEvent delivers one snapshot and then detaches itself, so
        // nothing needs removing. onCancelled ignores errors, which leaves the text as it was.
        Werewolfx.getDatabaseReference().child("users").child(userId).addListenerForSingleValueEvent(listener);
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * The body is empty, so a call shows nothing.
     */
    @Override
    public void showLoginUi() {

    }
}
