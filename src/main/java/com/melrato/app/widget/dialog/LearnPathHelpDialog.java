/*
 * Help dialog that pages through two views, an illustration and an about layout, with a dot
 * indicator underneath. The pages are built in the constructor and kept in viewList. The adapter
 * hands out those same instances and the indicator takes its count from the list's size, so both
 * match that list. onCreate inflates the frame, wires up the pager and the indicator, and sizes
 * the dialog to 80% of the screen width.
 */
package com.melrato.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melrato.app.R;

import app.util.ScreenUtil2;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class LearnPathHelpDialog extends AlertDialog {
    public View dialogView;
    public Context context;
    public List<View> viewList;
    public ViewPager viewPager;

    public LearnPathHelpDialog(@NonNull Context context) {
        super(context, R.style.TransDialog);
        this.context = context;
        viewList = new ArrayList<>();
        ImageView previewView = new ImageView(context);
        previewView.setImageResource(R.drawable.img_path);
        // CENTER_INSIDE shrinks the image to fit the page without cropping and never enlarges it.
        previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        viewList.add(previewView);
        View aboutView = LayoutInflater.from(context).inflate(R.layout.layout_learnpath_about_item, null);
        viewList.add(aboutView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_learnpath_help, null);
        View closeBtn = dialogView.findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        viewPager = dialogView.findViewById(R.id.viewpager);

        ViewPagerAdapter2 pagerAdapter = new ViewPagerAdapter2();
        viewPager.setAdapter(pagerAdapter);
        //tab指示器
        MagicIndicator magicIndicator = dialogView.findViewById(R.id.magic_indicator);
        // 圆点个数与页数一致
        CircleNavigator circleNavigator = new CircleNavigator(context);
        // Taken from viewList, which holds two pages, so two dots are drawn.
        circleNavigator.setCircleCount(viewList.size());
        circleNavigator.setCircleColor(context.getResources().getColor(R.color.themeColor));
        magicIndicator.setNavigator(circleNavigator);
        // The binding passes pager scrolling to the indicator, so the highlighted dot follows the
        // current page.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // The context must be an Activity for this cast. A 720 px wide screen gives a 576 px wide
        // dialog.
        Point point = ScreenUtil2.getScreenSize((Activity) context);
        setContentView(dialogView, new ViewGroup.LayoutParams((int) (point.x * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Serves the prebuilt pages from viewList instead of inflating new ones, so the same view
     * instances are reused each time.
     */
    public class ViewPagerAdapter2 extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page is only detached from the container. It stays in viewList, and
            // instantiateItem adds it back when it comes into range again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }
    }
}
