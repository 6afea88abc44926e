/*
 * News screen fragment that builds two ViewPagers, each paged through a ViewPagerAdapter over two
 * views inflated from layouts, and starts its presenter once the view exists. Like the lobby
 * fragment, it passes null to Werewolfx.setLoadingDialog on resume and when it is shown after
 * being hidden. The presenter arrives through setPresenter, which has to be called before the view
 * is created.
 */
package com.zalvitro.android.werewolfx.news;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.zalvitro.android.werewolfx.R;
import com.zalvitro.android.werewolfx.Werewolfx;
import com.zalvitro.android.werewolfx.adapters.ViewPagerAdapter;

import java.util.ArrayList;

public class NewsFragment extends Fragment implements NewsContract.View {

    /**
     * Both pagers are assigned in onCreateView and are null before it runs.
     */
    private ViewPager mActivityViewPager;
    private ViewPager mNewsViewPager;

    private NewsContract.Presenter mPresenter;

    public static NewsFragment newInstance() {
        return new NewsFragment();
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            Werewolfx.setLoadingDialog(null);
        }
        super.onHiddenChanged(hidden);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_news, container, false);


        //活動區

        LayoutInflater activityInflater = LayoutInflater.from(getContext());
        // The pages are inflated with no parent, so their roots are not attached to any container
        // and no parent layout params are applied; the adapter receives these detached views in
        // list order.
        View activity1 = activityInflater.inflate(R.layout.pager_activity_1, null);
        View activity2 = activityInflater.inflate(R.layout.pager_activity_2, null);

        //將要分頁顯示的view裝入陣列中
        ArrayList<View> activityViews = new ArrayList<>();
        activityViews.add(activity1);
        activityViews.add(activity2);

        //實體化並設定實配器
        mActivityViewPager = root.findViewById(R.id.new_activity_pager);
        mActivityViewPager.setAdapter(new ViewPagerAdapter(activityViews));

        //設定起始值
        mActivityViewPager.setCurrentItem(0);

        // 新聞區

        LayoutInflater newsInflater = LayoutInflater.from(getContext());
        // The news pager uses the same two layouts as the activity pager, but as new inflated
        // instances, since one View cannot sit in two parents.
        View news1 = newsInflater.inflate(R.layout.pager_activity_1, null);
        View news2 = newsInflater.inflate(R.layout.pager_activity_2, null);

        //將要分頁顯示的view裝入陣列中
        ArrayList<View> newsViews = new ArrayList<>();
        newsViews.add(news1);
        newsViews.add(news2);

        //實體化並設定實配器
        mNewsViewPager = root.findViewById(R.id.new_news_pager);
        mNewsViewPager.setAdapter(new ViewPagerAdapter(newsViews));

        //設定起始值
        mNewsViewPager.setCurrentItem(0);


        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Throws a NullPointerException if setPresenter was not called before the view was
        // created.
        mPresenter.start();
    }

    @Override
    public void setPresenter(NewsContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Has no effect, and showInformation below is also empty.
     */
    @Override
    public void showActivities() {

    }

    @Override
    public void showInformation() {

    }

}
