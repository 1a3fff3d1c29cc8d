/*
 * Feeds a ViewPager from an in-memory list of fragments, with one page per fragment in list order.
 * The pager is refreshed whenever the list is replaced or extended.
 */
package com.melrato.app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定 Fragment 列表的 ViewPager 适配器，页面顺序即列表顺序
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        // 用 setUserVisibleHint 通知可见性，懒加载的 Fragment 依赖它
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void setFragments(List<? extends Fragment> fragments) {
        // Copies the given list, so later changes to the caller's list do not alter the pages.
        this.fragments = new ArrayList<>(fragments);
        notifyDataSetChanged();
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet.
        // Replacing the list therefore does not swap out pages it already holds.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
