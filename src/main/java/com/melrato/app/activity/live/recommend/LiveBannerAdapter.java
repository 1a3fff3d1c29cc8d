/*
 * Supplies a list of live banner items to the auto-scrolling pager base, which asks for the count,
 * creates or reuses a holder per page and binds it to the item at the page's position modulo the
 * list size. Binding loads the item's image and sets a click handler that opens a live class when
 * the item has a class id, or a web page otherwise.
 */
package com.melrato.app.activity.live.recommend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.bean.live.new_api.LiveBannerResponse;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;
import app.subject.SubjectRepository;
import app.util.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveBannerAdapter extends BannerPagerAdapter<LiveBannerResponse.Item, LiveBannerAdapter.BannerViewHolder> {
    public List<LiveBannerResponse.Item> items = new ArrayList<>();

    /**
     * The list is kept by reference, so later changes to it change what the count and lookups
     * return.
     */
    public LiveBannerAdapter(ViewPager viewPager, List<LiveBannerResponse.Item> items) {
        super(viewPager);
        this.items = items;
    }

    @Override
    public LiveBannerResponse.Item getItem(int position) {
        // Positions outside the list yield null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // With two or more items the base reports 100 pages per item, e.g. 3 items give 300 pages
        // and page 7 shows item 1.
        return items.size();
    }

    @Override
    public BannerViewHolder createViewHolder(ViewGroup container) {
        // No parent is passed because the base adapter adds the view to the container itself.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.list_item_live_banner, null);
        return new BannerViewHolder(view);
    }

    @Override
    public void bindViewHolder(final BannerViewHolder holder, final LiveBannerResponse.Item item) {
        Glide.with(holder.itemView.getContext()).load(item.img_src).into(holder.imageView);

        // Setting the listener on every bind replaces the one from a recycled view's previous
        // item.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A class id of "0" counts as no class and falls through to the link.
                if (!TextUtils.isEmpty(item.class_id) && !"0".equals(item.class_id)) {
                    LiveClassDetailAty.openLiveCourseDetail(holder.itemView.getContext(), item.class_id, "");

                    HashMap<String, Object> eventMap = new HashMap<>();
                    eventMap.put("学科", SubjectRepository.getCurrentSubject().getName());
                    eventMap.put("产品名称", item.product_name);
                    eventMap.put("大课ID", item.class_id);
                    AnalyticsTracker.INSTANCE.trackEvent(App.getInstance(), "直播推荐_banner图片_点击", eventMap);
                } else {
                    if (!TextUtils.isEmpty(item.img_href)) {
                        BrowerActivity.launch(holder.itemView.getContext(), item.img_href);
                    }
                }

                // Runs after either branch, including when nothing is opened.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public static class BannerViewHolder extends app.live.ui.holder.BaseViewHolder2 {
        public ImageView imageView;

        public BannerViewHolder(View view) {
            super(view);
            // The lookup runs once per inflated view; recycled views reuse it.
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

}
