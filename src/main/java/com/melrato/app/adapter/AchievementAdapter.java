/*
 * Feeds a RecyclerView of achievements by pairing, by index, a local list from AchievementFactory
 * with server results of type GetAllAchievement. updateData rebuilds the items and refreshes the
 * view. Each row shows the item's image in colour when the server marks it done, and in greyscale
 * otherwise, with the title taken from the server result. Row taps pass through the holder to an
 * OnItemClickListener set on the adapter.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.user.GetAllAchievement;
import com.melrato.app.function.imageloader.glide.GrayscaleTransformation;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.achievement.data.AchievementFactory;
import app.achievement.data.AchievementItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class AchievementAdapter extends RecyclerView.Adapter {

    public Context context;

    public OnItemClickListener onItemClickListener;

    /**
     * Rebuilt by updateData; every item in it has a non-null detail, because only paired items are
     * added.
     */
    public List<AchievementItem> items = new ArrayList<>();

    public AchievementAdapter(Context context) {
        this.context = context;
    }

    /**
     * relativePath is not read here. A null or empty result clears the list and leaves the
     * RecyclerView empty.
     */
    public void updateData(List<GetAllAchievement> result, String relativePath){

        items.clear();
        if(result == null || result.size() == 0){
            notifyDataSetChanged();
            return;
        }
        List<AchievementItem> achievements = AchievementFactory.getAchievements();
        AchievementItem item;
        // Pairing is by position only. Example: 10 achievements and 8 results give items 0–7 a
        // fresh detail. Items 8–9 are left out of the list, and any results past 10 are
        // ignored.
        for (int i = 0; i < achievements.size() && i < result.size(); i++){
            item = achievements.get(i);
            if(i < result.size()){
                // The detail is written onto the item object returned by the factory.
                item.detail = result.get(i);
            }
            items.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Position must be between 0 and getItemCount() minus 1.
     */
    public AchievementItem getItem(int position){
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AchievementItem item = items.get(position);
        AchievementViewHolder viewHolder = (AchievementViewHolder)holder;

        // getDone() of 1 means completed, and any other value gets the greyscale transform. Both
        // branches skip Glide's memory and disk caches, so imageRes is loaded again on each bind.
        if(item.detail.getDone() == 1){
            // 完成
            Glide.with(context).load(item.imageRes)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .into(viewHolder.iconView);
        }else{
            // 未完成
            Glide.with(context).load(item.imageRes)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GrayscaleTransformation(context))
                    .centerCrop()
                    .into(viewHolder.iconView);
        }
        viewHolder.titleView.setText(item.detail.getTitle());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_achievement, parent, false);
        AchievementViewHolder holder = new AchievementViewHolder(view);
        // The listener is copied into each holder when the holder is created, so
        // setItemClickListener must be called before the list first lays out; holders made earlier
        // keep the old listener.
        holder.setClickListener(onItemClickListener);
        return holder;
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public class AchievementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView titleView;
        public ImageView iconView;
        public OnItemClickListener clickListener;

        public AchievementViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            iconView = itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(OnItemClickListener listener){
            this.clickListener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if(clickListener != null){
                // Passes the current adapter position, which is -1 (NO_POSITION) while a data
                // change is still waiting for layout.
                clickListener.onItemClick(getAdapterPosition(), v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Receives the row position first, then the tapped view.
     */
    public interface OnItemClickListener{
        void onItemClick(int position, View view);
    }
}
