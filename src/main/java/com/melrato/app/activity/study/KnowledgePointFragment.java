/*
 * Hosts two pages, target knowledge points and all knowledge points, in a ViewPager with tabs, and
 * lets other code switch pages by posting an ActionEvent on EventBus. The fragment registers on
 * EventBus in onCreate and unregisters in onDetach; action 1 selects the all page and action 2 the
 * target page. Moving to the all page refreshes its data, and each page selection records an
 * analytics event.
 */
package com.melrato.app.activity.study;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrato.app.R;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.event.ActionEvent;
import com.melrato.app.event.LoginStateEvent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KnowledgePointFragment extends BaseFragment {

    private String[] titles;
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private TabLayout tabLayout;


    public static KnowledgePointFragment newInstance() {
        return new KnowledgePointFragment();
    }

    public KnowledgePointFragment() {
        // Titles are in page order and indexed by getPageTitle, so they must stay aligned with the
        // fragments list built in onCreateView.
        titles = new String[] {"目标知识点", "全部知识点"};
    }

    public void selectAllKnowledgeTab() {
        // viewPager is null until onCreateView runs, so an event that arrives between registration
        // in onCreate and view creation is ignored.
        if (viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }
    }

    public void selectTargetKnowledgeTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, true);
            // Selecting the target tab also posts a LoginStateEvent to EventBus, which selecting
            // the all tab does not.
            EventBus.getDefault().post(new LoginStateEvent());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater newInflater = LayoutInflater.from(getContext());
        View root = newInflater.inflate(R.layout.fragment_knowledge, container, false);

        viewPager = (ViewPager) root.findViewById(R.id.viewpager);

        fragments = new ArrayList<>();
        fragments.add(TargetKnowledgeFrag.newInstance());
        fragments.add(AllKnowledgeFrag.newInstance());

        FragmentPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // fragments.get(1) is the live instance because instantiateItem writes back the
                // fragment the adapter actually attached. The instanceof check guards the cast.
                if (position == 1 && fragments.get(1) instanceof AllKnowledgeFrag) {
                    ((AllKnowledgeFrag)fragments.get(1)).refreshData();
                }

                if(position == 0) {
                    ZhugeSDK.getInstance().track(getContext(),"知识点_目标知识点_点击");
                }else if(position == 1) {
                    ZhugeSDK.getInstance().track(getContext(),"知识点_全部知识点_点击");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        return root;
    }

    // action 1: show all knowledge points, action 2: show target knowledge points
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onTabEvent(ActionEvent event) {
        // These are two separate checks; any action value other than 1 or 2 does nothing.
        if (event.action == 1) {
            selectAllKnowledgeTab();
        }

        if (event.action == 2) {
            selectTargetKnowledgeTab();
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the child FragmentManager holds no fragment for this position. The
            // instance then comes from the list built in onCreateView.
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore, the base class may hand back a fragment found in the child
            // FragmentManager instead of calling getItem. The list entry is replaced with it;
            // otherwise refreshData would reach an instance that is not on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the two titles.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
