/*
 * Shows a full-screen, swipeable sequence of guide images and reveals a confirm button only once
 * the user reaches the last page. onCreate inflates one ImageView per drawable into guideViews.
 * The inner adapter then serves these views by position, and the page listener compares positions
 * against the same list's size. The list must be filled before the adapter is set, because
 * getCount reads its size.
 */
package com.melrato.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrato.app.R;
import app.config.PrefKeys;
import app.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView confirmButton;
    /**
     * Array order is page order, and each entry becomes exactly one page.
     */
    private int guideImages[] = new int[]{
            R.drawable.img_user_guide_1,
            R.drawable.img_user_guide_2,
            R.drawable.img_user_guide_3,
            R.drawable.img_user_guide_4,
            R.drawable.img_user_guide_5
    };

    /**
     * Views are created once and reused; the pager adds and removes these same instances by
     * position.
     */
    private List<View> guideViews = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_guide);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false under the launch-guide key before opening the main screen, then
                // finish closes this screen.
                SpUtil.putBoolean(context, PrefKeys.KEY_IS_SHOW_GUIDE_LAUNCH, false);
                MainActivity.launchMain(context);
                finish();
            }
        });
        for (int resId : guideImages) {
            // Inflated with a null parent so the view has none until instantiateItem adds it; the
            // layout's root must be an ImageView or this cast fails.
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_user_guide, null);
            imageView.setImageResource(resId);
            guideViews.add(imageView);
        }
        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With five images the last index is 4.
                if (position == guideViews.size() - 1) {
                    // The check after 200 ms keeps the button hidden if the user has already
                    // swiped away from the last page.
                    confirmButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewPager.getCurrentItem() == guideViews.size() - 1) {
                                confirmButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 200);

                } else {
                    // Hides the button on every other page, including after swiping back from the
                    // last one.
                    confirmButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the cached view works because instantiateItem returned that same instance
            // as the key.
            container.removeView(guideViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check suffices since each page's key object is its view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(guideViews.get(position));
            return guideViews.get(position);
        }
    }
}
