/*
 * Shows a fullscreen guide of three swipeable images, with a button on the last page that leads to
 * the main screen. Opening it clears the launch-guide preference. If the disclaimer was not
 * accepted when the screen was created, the button first shows a disclaimer dialog. Accepting
 * saves that choice and opens the main screen, while declining saves the refusal and calls
 * ScreenManager.popAllActivities. The adapter serves the same inflated image views that the page
 * listener counts to find the last page.
 */
package com.melrato.app.activity.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.Disclaimer;
import com.melrato.app.activity.MainActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.config.PrefKeys;
import app.router.ScreenManager;
import app.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends BaseActivity {
    /**
     * One ImageView per guideImages entry, filled in onCreate in the same order; both the adapter
     * and the last-page check index into this list.
     */
    public List<View> pageViews = new ArrayList<>();
    public ViewPager viewPager;
    public SuperTextView confirmButton;

    /**
     * Drawable ids in page order. Adding or removing one changes the page count and which page
     * shows the confirm button.
     */
    public int[] guideImages = new int[]{
            R.drawable.img_user_guide_1,
            R.drawable.img_user_guide_2,
            R.drawable.img_user_guide_3
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_guide);
        viewPager = findViewById(R.id.viewpager);
        confirmButton = findViewById(R.id.btn_confirm);

        // Cleared as soon as the guide opens, before any button press. The next splash countdown
        // then sends the user here again only if the disclaimer is still not accepted.
        SpUtil.put(UserGuideActivity.this, PrefKeys.KEY_IS_SHOW_GUIDE_LAUNCH, false);
        // 是否同意了隐私政策
        final Boolean agreed = SpUtil.get(UserGuideActivity.this, PrefKeys.KEY_IS_AGREE_DISCLAIMER, false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // agreed is captured once at creation and is not read again on later clicks.
                if (agreed) {
                    MainActivity.launchWithTab(UserGuideActivity.getStartContext(UserGuideActivity.this), 1);
                    finish();
                } else {
                    Disclaimer disclaimer = new Disclaimer(UserGuideActivity.getDisclaimerContext(UserGuideActivity.this));
                    final View view = disclaimer.getRootView();
                    // The disclaimer's own root view is the dialog's custom view, so its neutral
                    // and positive texts act as the dialog's buttons through the listeners below.
                    final MaterialDialog dialog = new MaterialDialog.Builder(UserGuideActivity.getClickContext(UserGuideActivity.this))
                            .customView(view, true)
                            .show();
                    disclaimer.getRootView().findViewById(R.id.neutralText).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // 不同意隐私协议
                            dialog.dismiss();
                            SpUtil.put(UserGuideActivity.getPrefsContext(UserGuideActivity.this), PrefKeys.KEY_IS_AGREE_DISCLAIMER, false);
                            // Declining calls ScreenManager.popAllActivities instead of finishing
                            // only this screen.
                            ScreenManager.getInstance().popAllActivities();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    disclaimer.getRootView().findViewById(R.id.positiveText).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Acceptance is saved before the main screen opens. Since the guide
                            // flag is already false, the next splash countdown goes straight to
                            // the main screen.
                            SpUtil.put(UserGuideActivity.getPositiveContext(UserGuideActivity.this), PrefKeys.KEY_IS_AGREE_DISCLAIMER, true);
                            MainActivity.launchWithTab(UserGuideActivity.getMainContext(UserGuideActivity.this), 1);
                            finish();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                // The outer tap is tracked on every press, in addition to the taps inside the
                // disclaimer dialog.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        for (int image : guideImages) {
            // Inflated with a null parent, so each view stays unattached until instantiateItem
            // adds it to the pager.
            ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_user_guide, null);
            imageView.setImageResource(image);
            pageViews.add(imageView);
        }

        GuidePagerAdapter adapter = new GuidePagerAdapter();
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the last index (2 with three images) schedules showing the button; any
                // other page hides it at once.
                if (position == UserGuideActivity.getPageViews(UserGuideActivity.this).size() - 1) {
                    // After 200 ms the current page is checked again, so swiping back off the last
                    // page within that time does not leave the button showing.
                    UserGuideActivity.getConfirmButton(UserGuideActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewPager.getCurrentItem() == UserGuideActivity.getPageViews(UserGuideActivity.this).size() - 1) {
                                UserGuideActivity.getConfirmButton(UserGuideActivity.this).setVisibility(View.VISIBLE);
                            }
                        }
                    }, 200);
                } else {
                    UserGuideActivity.getConfirmButton(UserGuideActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Returns the raw list so the anonymous page listener can read the page count.
     */
    public static List getPageViews(UserGuideActivity userGuideActivity) {
        return userGuideActivity.pageViews;
    }

    public static SuperTextView getConfirmButton(UserGuideActivity userGuideActivity) {
        return userGuideActivity.confirmButton;
    }

    /**
     * Starts the guide from any context; SplashActivity calls it when its countdown finishes.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, UserGuideActivity.class));
    }

    /**
     * This accessor and the other context accessors below all return the inherited activity field.
     */
    public static Context getStartContext(UserGuideActivity userGuideActivity) {
        return userGuideActivity.activity;
    }

    public static Context getDisclaimerContext(UserGuideActivity userGuideActivity) {
        return userGuideActivity.activity;
    }

    public static Context getClickContext(UserGuideActivity userGuideActivity) {
        return userGuideActivity.activity;
    }

    public static Context getPrefsContext(UserGuideActivity userGuideActivity) {
        return userGuideActivity.activity;
    }

    public static Context getPositiveContext(UserGuideActivity userGuideActivity) {
        return userGuideActivity.activity;
    }

    public static Context getMainContext(UserGuideActivity userGuideActivity) {
        return userGuideActivity.activity;
    }

    /**
     * Pager adapter over the prebuilt pageViews. Each view is itself the page key, so
     * isViewFromObject is an identity comparison.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view at that position from the container. It stays in pageViews and is
            // added again by instantiateItem when the page comes back.
            container.removeView(UserGuideActivity.this.pageViews.get(position));
        }

        @Override
        public int getCount() {
            return UserGuideActivity.this.pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is added and returned, which makes the identity check in
            // isViewFromObject match.
            container.addView(UserGuideActivity.this.pageViews.get(position));
            return UserGuideActivity.this.pageViews.get(position);
        }
    }
}
