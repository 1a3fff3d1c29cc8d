/*
 * Builds a paged gift picker inside a host layout and tracks which gift is selected. setGifts
 * stores the list, works out how many pages of four it needs and calls buildPages, which creates
 * one four-column grid per page, fills it with its slice of the gifts, places the grids in a
 * ViewPager and binds a dot indicator. A click on any page records the gift, resets the amount
 * view to 1 and clears the highlight on the page holding the previous selection; getSelectedGift
 * returns the current choice. showProtonTipDialog separately shows a dialog with rounded top
 * corners that either of its buttons closes.
 */
package com.melrato.app.activity.live.live_play;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.adapter.LiveGiftAdapter;
import com.melrato.app.bean.live.Gift;
import app.navigator.OnTitleClickListener;
import app.util.DensityUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

public class LiveGiftDialog {
    /**
     * Gifts per page; buildPages also gives each grid four columns, so a page fills exactly one
     * row.
     */
    public static final int PAGE_SIZE = 4;
    public int pageCount = 0;
    public List<Gift> gifts = new ArrayList<>();
    public Context context;
    public RelativeLayout rootLayout;
    public TextView amountView;
    /**
     * One adapter per page, indexed by page number so selectedPosition can find the page that
     * holds the previous selection.
     */
    public List<LiveGiftAdapter> adapters = new ArrayList<>();
    public Gift selectedGift;
    public String deviceType;
    /**
     * Page index of the current selection, or -1 when nothing is selected; reset together with
     * selectedGift whenever the pages are rebuilt.
     */
    public int selectedPosition = -1;

    /**
     * rootLayout must contain the viewpager and magic_indicator views that buildPages looks up.
     */
    public LiveGiftDialog(Context context, RelativeLayout rootLayout,TextView amountView,String deviceType) {
        this.context = context;
        this.rootLayout = rootLayout;
        this.amountView = amountView;
        this.deviceType = deviceType;
    }

    private void buildPages() {
        ViewPager viewPager = rootLayout.findViewById(R.id.viewpager);

        List<View> views = new ArrayList<>();
        // Cleared first so selectedPosition can never point at an adapter from an earlier build.
        adapters.clear();
        selectedPosition = -1;
        selectedGift = null;
        for (int i = 0; i < pageCount; i++) {//每页一行四个
            RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.layout_live_play_gift, null);
            if("pad".equals(deviceType)){
                recyclerView.setBackgroundColor(context.getResources().getColor(R.color.colorBlack));
            }
            LiveGiftAdapter giftAdapter = new LiveGiftAdapter(deviceType);
            adapters.add(giftAdapter);

            // Copy of the loop index that the click listener captures to know its own page.
            final int page = i;
            giftAdapter.setListener(new OnTitleClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    //处理选中状态
                    selectedGift = giftAdapter.getItem(position);
                    if(selectedGift != null){
                        amountView.setText("1");//切换物体默认进入数量1
                        giftAdapter.setSelectedPosition(position);
                        // When the previous selection sat on another page, that page's adapter
                        // gets -1 so only one page shows a selection; on the same page the call
                        // above already sets the new position.
                        if(selectedPosition > -1 && selectedPosition != page){
                            LiveGiftAdapter adapter = adapters.get(selectedPosition);
                            adapter.setSelectedPosition(-1);
                        }
                        selectedPosition = page;
                    }
                }

            });
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            recyclerView.setAdapter(giftAdapter);
            //加入数据
            giftAdapter.setGifts(gifts.subList(i * PAGE_SIZE, Math.min((i + 1) * PAGE_SIZE, gifts.size())));
            views.add(recyclerView);
        }

        // All pages are created up front; the adapter adds and removes these same view instances.
        viewPager.setAdapter(new PagerAdapter(views));

        //小圆点
        MagicIndicator magicIndicator = rootLayout.findViewById(R.id.magic_indicator);
        CircleNavigator cnircleNavigator = new CircleNavigator(context);
        // One dot per page.
        cnircleNavigator.setCircleCount(views.size());
        if("pad".equals(deviceType)){
            cnircleNavigator.setCircleColor(context.getResources().getColor(R.color.colorWhite));
        }else {
            cnircleNavigator.setCircleColor(context.getResources().getColor(R.color.themeColor));
        }

        magicIndicator.setNavigator(cnircleNavigator);

        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * 质子不足提示
     */
    public void showProtonTipDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_proton_buzu_tip,null);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // Corner radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded by 5dp.
        float[] radii = new float[]{DensityUtils.dp2px(5.0F), DensityUtils.dp2px(5.0F)};
        float[] cornerArr = new float[]{
                radii[0], radii[1],
                radii[0], radii[1],
                0, 0,0,0
        };
        drawable.setCornerRadii(cornerArr);
        view.setBackground(drawable);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(view,false)
                .show();

        // The close and confirm buttons both only dismiss the dialog and then report the click to
        // the analytics helper.
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public List<View> pages;

        public PagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own view, because instantiateItem returns the view itself.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            System.out.println("destroyItem");
            // The view stays in pages, so instantiateItem can add the same instance back later.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            return view;
        }

    }

    /**
     * Replaces the list and rebuilds every page, which also clears any selection.
     */
    public void setGifts(List<Gift> list) {
        this.gifts = list;
        // Rounds up to whole pages. For example, 10 gifts give 3 pages and 8 gifts give 2
        // pages. list must not be null.
        this.pageCount = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        buildPages();
    }

    /**
     * Null until a gift is clicked and again after each setGifts call.
     */
    public Gift getSelectedGift() {
        return selectedGift;
    }
}
