/*
 * Hosts the live-course browser: four tabs in a ViewPager, a title strip bound to it, a filter
 * drawer and a search entry. Each pager page is the view of a LiveTabFragment that getTabFragment
 * creates on first request and caches in a public field. instantiateItem calls init on that
 * fragment before adding its view. When paging comes to rest, an analytics event named after the
 * current tab is sent with the current subject name.
 */
package com.melrato.app.activity.live;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrato.app.R;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.live.filter.FilterPanel;
import com.melrato.app.function.subject.SubjectManager;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 直播课程
 */
public class TabLiveFragment2 extends BaseFragment {
    /**
     * This order decides page positions: getTabFragment, the analytics names and the title strip
     * all map positions 0–3 to these names.
     */
    private String[] tabNames = {"推荐", "系统课", "专题课", "免费课"};
    public ViewPager viewPager;
    private FilterPanel filterPanel;
    private DrawerLayout drawerLayout;
    private MagicIndicator magicIndicator;
    /**
     * These start null. getTabFragment fills each one the first time its position is requested and
     * then keeps reusing it.
     */
    public RecommendedFragment recommendedFragment; //推荐
    public CourseFragment systemCourseFragment; //系统课
    public CourseFragment topicCourseFragment; //专题课
    public CourseFragment freeCourseFragment; //免费课

    public static TabLiveFragment2 newInstance() {
        return new TabLiveFragment2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.fragment_tab_live2, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        drawerLayout = (DrawerLayout) view.findViewById(R.id.drawerlayout);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The click handler reads filterPanel only when tapped, so assigning the field a few lines
        // below is enough.
        view.findViewById(R.id.tv_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterPanel.open();
            }
        });

        filterPanel = new FilterPanel(this, view.findViewById(R.id.filter_layout), drawerLayout);
        view.findViewById(R.id.searchview).setOnClickListener(searchClickListener);
        initViewPager();
    }

    private void initViewPager() {
        TabPagerAdapter adapter = new TabPagerAdapter();
        viewPager.setAdapter(adapter);
        // A limit of 7 is larger than the three neighbours a four-page pager can have, so a
        // created page is not destroyed by scrolling.
        viewPager.setOffscreenPageLimit(7);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //滑动停止后统计当前页面加载
                if (state == 0) {
                    int currentPosition = viewPager.getCurrentItem();
                    String subject = SubjectManager.getCurrentSubject().getName();
                    HashMap<String, Object> prop = new HashMap<>();
                    prop.put("学科", subject);
                    String eventName = "";
                    if (currentPosition == 0) {
                        eventName = "直播推荐_页面加载";
                    } else if (currentPosition == 1) {
                        eventName = "系统课_页面加载";
                    } else if (currentPosition == 2) {
                        eventName = "专题课_页面加载";
                    } else if (currentPosition == 3) {
                        eventName = "免费课_页面加载";
                    }
                    ZhugeSDK.getInstance().track(getContext(), eventName, prop);
                }
            }
        });

        magicIndicator.setBackgroundColor(Color.parseColor("#ffffff"));
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setScrollPivotX(0.25f);
        // Adjust mode spreads the four titles evenly across the width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabNames.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setText(tabNames[index]);
                titleView.setNormalColor(Color.parseColor("#979dac"));
                titleView.setSelectedColor(Color.parseColor("#59d1cc"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to its page, and the bound indicator
                        // then follows the pager.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The indicator is a 2 dp line under the selected title, as wide as its text, in
                // the same colour as the selected text.
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                linePagerIndicator.setYOffset(UIUtil.dip2px(context, 0d));
                linePagerIndicator.setColors(Color.parseColor("#59d1cc"));
                linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 2d));
                return linePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection changes to the strip, so titles and
        // underline track swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LiveSearchActivity.launch(getContext());
        }
    };

    //创建对应fragment
    public LiveTabFragment getTabFragment(int position) {
        // Positions 0–3 get one cached instance each, and later calls return the same object.
        // Position 0 is a RecommendedFragment and 1–3 are CourseFragments labelled with their tab
        // name. Any other position returns null.
        LiveTabFragment liveTabFragment = null;
        if (position == 0) {
            if (recommendedFragment == null) {
                recommendedFragment = new RecommendedFragment(this, "系统课");
            }
            liveTabFragment = recommendedFragment;
        } else if (1 == position) {
            if (systemCourseFragment == null) {
                systemCourseFragment = new CourseFragment(this, "系统课");
            }
            liveTabFragment = systemCourseFragment;
        } else if (2 == position) {
            if (topicCourseFragment == null) {
                topicCourseFragment = new CourseFragment(this, "专题课");
            }
            liveTabFragment = topicCourseFragment;
        } else if (3 == position) {
            if (freeCourseFragment == null) {
                freeCourseFragment = new CourseFragment(this, "免费课");
            }
            liveTabFragment = freeCourseFragment;
        }
        return liveTabFragment;
    }

    /**
     * Pages are the fragments' views added straight into the pager, with no fragment transactions,
     * and the view itself is each page's key.
     */
    private class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // init runs on every instantiation, before the fragment's view is read and added. With
            // the large offscreen limit, that is normally once per page.
            LiveTabFragment liveTabFragment = getTabFragment(position);
            liveTabFragment.init();
            View contentView = liveTabFragment.getView();
            container.addView(contentView);
            return contentView;
        }
    }
}
