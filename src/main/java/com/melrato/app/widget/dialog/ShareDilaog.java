/*
 * Shows a bottom-anchored DialogPlus sheet with a four-column grid of share targets and reports
 * the tapped target to a listener. The constructor builds the grid and the sheet once. Each show()
 * rebuilds the item list from three parallel static arrays and installs a new adapter that
 * receives the listener current at that moment, so setShareListener belongs before show(). A tap
 * goes from the view holder to the adapter's shared click callback, which dismisses the sheet and
 * then passes the item's platform to the listener.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShareDilaog {


    /**
     * Read index by index together with platformNames and platformIcons. show() loops over
     * platformNames.length, so the other two arrays must be at least as long; all three hold 8
     * entries. The last entry is null, so selecting the last cell reports a null platform to the
     * listener.
     */
    private static final SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
            SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA, SHARE_MEDIA.DOUBAN, null};

    private static final String[] platformNames = new String[]{"微信", "微信朋友圈",
            "QQ", "QQ空间", "腾讯微博", "新浪", "豆瓣网", "复制链接"};

    private static final int[] platformIcons = new int[]{R.drawable.umeng_socialize_wechat,
            R.drawable.umeng_socialize_wxcircle, R.drawable.umeng_socialize_qq, R.drawable.umeng_socialize_qzone,
            R.drawable.umeng_socialize_tx, R.drawable.umeng_socialize_sina, R.drawable.umeng_socialize_douban, R.drawable.icon_link};
    private DialogPlus bottomSheet;
    private Context context;
    private RecyclerView recyclerView;
    private ShareAdapter adapter;
    private OnShareListener shareListener;

    public interface OnShareListener {
        void onPlatformSelected(SHARE_MEDIA platform);
    }

    public ShareDilaog(Context context) {
        this.context = context;
        recyclerView = new RecyclerView(context);
        // Four columns, so the eight entries fill exactly two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        // Cancelable, so the sheet can be closed without choosing a cell, and in that case the
        // listener is not called.
        bottomSheet = DialogPlus.newDialog(context)
                .setContentHolder(new ViewHolder(recyclerView))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM).create();
    }

    public void setShareListener(OnShareListener listener) {
        this.shareListener = listener;
    }


    public void show() {
        List<ShareItem> shareItems = new ArrayList<>();
        for (int i = 0; i < platformNames.length; i++) {
            ShareItem item = new ShareItem();
            item.name = platformNames[i];
            item.iconRes = platformIcons[i];
            item.platform = platforms[i];
            shareItems.add(item);
        }

        // A fresh item list and adapter are built on every call. The adapter keeps its own copy of
        // the listener reference, so a later setShareListener does not reach a sheet that is
        // already showing.
        adapter = new ShareAdapter(shareItems, bottomSheet);
        adapter.setShareListener(shareListener);
        recyclerView.setAdapter(adapter);

        bottomSheet.show();
    }

    public void dismiss() {

        // Returns quietly when the sheet is not showing, so dismiss() can be called at any time.
        if (bottomSheet == null) return;
        if (!bottomSheet.isShowing()) return;
        this.bottomSheet.dismiss();
    }

    /**
     * Its shareListener field shadows the outer class's field, and only this copy is used when a
     * cell is tapped.
     */
    class ShareAdapter extends RecyclerView.Adapter<ShareItemViewHolder> {
        private List<ShareItem> items;
        private DialogPlus bottomSheet;
        private OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The sheet closes before the listener runs, and it also closes when no listener
                // is set.
                bottomSheet.dismiss();
                ShareItem item = items.get(position);
                if (shareListener != null) {
                    shareListener.onPlatformSelected(item.platform);
                }
            }
        };

        private OnShareListener shareListener;

        public void setShareListener(OnShareListener shareListener) {
            this.shareListener = shareListener;
        }

        public ShareAdapter(List<ShareItem> items, DialogPlus bottomSheet) {
            this.items = items;
            this.bottomSheet = bottomSheet;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot false gives the cell the grid's
            // layout params without adding it to the grid here.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_share, parent, false);
            ShareItemViewHolder holder = new ShareItemViewHolder(itemView);
            // Every holder shares one callback. The position is looked up at click time, so a
            // recycled holder reports the item it currently shows.
            holder.setListener(itemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ShareItemViewHolder holder, int position) {
            ShareItem item = items.get(position);
            // set name
            holder.nameView.setText(item.name);
            // set icon
            holder.iconView.setImageResource(item.iconRes);
        }
    }


    class ShareItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;

        private ImageView iconView;

        private OnItemClickListener listener;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_title);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
            itemView.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }


    /**
     * Links a view holder's click to the adapter without the holder knowing about the item list.
     */
    private interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * 这里定义一个分享的item， 包含 名称、图标，应用的平台
     */
    class ShareItem {
        /**
         * These private fields are still read and written by the outer class, because nested
         * classes share access.
         */
        private String name;
        private int iconRes;
        private SHARE_MEDIA platform;
    }

}
