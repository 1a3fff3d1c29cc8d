/*
 * Lists live-stream gifts in a RecyclerView and marks one selected position with a themed
 * background while playing that gift's SVGA animation. The animation plays in the same view that
 * shows the gift's static icon. The layout and the unselected background depend on whether
 * deviceType equals "pad". Each holder forwards clicks with its adapter position to an
 * OnTitleClickListener, and the host picks the selection through setSelectedPosition (rebinds all
 * rows) or setSelectedPositionQuietly (no rebind). Animations stop when a row is detached and
 * restart on attach if the view is visible.
 */
package com.melrato.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.live.Gift;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.navigator.OnTitleClickListener;

import com.bumptech.glide.Glide;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LiveGiftAdapter extends RecyclerView.Adapter<LiveGiftAdapter.LiveGiftVH> {
    /**
     * -1 means no gift is selected.
     */
    public int selectedPosition = -1;
    public List<Gift> gifts = new ArrayList<>();
    public OnTitleClickListener listener;
    public String deviceType;
    public int previousPosition = -1;

    /**
     * Only holders created after this call receive the listener, because onCreateViewHolder copies
     * it into each new holder.
     */
    public void setListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    public LiveGiftAdapter(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public void onViewDetachedFromWindow(LiveGiftVH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.svgaView.stopAnimation();
    }

    /**
     * Rebinds every row only when the value changes, so the old selection is reset and the new one
     * starts its animation.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }
    /**
     * Changes the selection without rebinding; the caller must refresh the rows for the change to
     * show.
     */
    public void setSelectedPositionQuietly(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public Gift getItem(int i) {
        return gifts.get(i);
    }

    public int getItemCount() {
        return gifts.size();
    }

    /**
     * Null empties the current list; otherwise the caller's list is used by reference.
     */
    public void setGifts(List<Gift> gifts) {
        if (gifts == null) {
            this.gifts.clear();
        } else {
            this.gifts = gifts;
        }
        notifyDataSetChanged();
    }

    public LiveGiftVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if ("pad".equals(this.deviceType)) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gift_pad, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gift, parent, false);
        }
        LiveGiftVH vh = new LiveGiftVH(itemView);
        vh.setListener(listener);
        return vh;
    }

    public void onBindViewHolder(LiveGiftVH holder, int position) {
        Gift gift = gifts.get(position);
        // The static icon is loaded on every bind; for the selected gift the SVGA drawable
        // replaces it once parsing completes.
        holder.loadIcon(gift.getIcon());
        holder.nameView.setText(gift.getName());
        holder.priceView.setText(gift.getPrice() + "");
        holder.freeView.setVisibility(gift.getPrice() == 0 ? View.VISIBLE : View.GONE);
        // Unselected rows get the plain background for the device type, and any running animation
        // is cleared.
        if (selectedPosition != position) {
            if ("pad".equals(this.deviceType)) {
                holder.setContainerBackground(R.color.colorBlack);
            } else {
                holder.setContainerBackground(R.color.white);
            }
            holder.stopSvga();
        } else {
            holder.setContainerBackground(R.drawable.shape_gift_bg_themecolor);
        }
        // Only resources whose string contains ".svga" animate, and only on the selected row.
        // Skipping a row that is already animating keeps repeated rebinds from restarting it.
        if (gift.getResource_svga() != null && gift.getResource_svga().contains(".svga")) {
            if (selectedPosition == position) {
                if (!holder.svgaView.isAnimating()) {
                    try {
                        holder.loadSvga(new URL(gift.getResource_svga()));
                    } catch (MalformedURLException e) {
                        // A malformed URL is printed and the static icon stays in place.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(LiveGiftVH holder) {
        // Restarts an animation that onViewDetachedFromWindow stopped when the row was scrolled
        // away.
        if (holder.svgaView.getVisibility() == View.VISIBLE) {
            holder.svgaView.startAnimation();
        }
    }

    /**
     * 礼物
     */
    public static class LiveGiftVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SVGAImageView svgaView = null;
        public TextView nameView;
        public TextView priceView;
        public TextView freeView;
        public LinearLayout container;
        public SVGAParser svgaParser;
        public OnTitleClickListener listener;

        public LiveGiftVH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Each holder keeps its own parser, built from the item view's context.
            svgaParser = new SVGAParser(itemView.getContext());
            svgaView = (SVGAImageView) itemView.findViewById(R.id.iv_svga);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            freeView = (TextView) itemView.findViewById(R.id.tv_free);
            container = (LinearLayout) itemView.findViewById(R.id.container);
        }

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }

        public void loadIcon(String url) {
            // An empty URL skips loading.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(itemView.getContext())
                        .load(url)
                        .placeholder(R.drawable.img_avantar_default)
                        .error(R.drawable.img_avantar_default)
                        .into(svgaView);
            }
        }

        public void loadSvga(URL url) {
            // Parsing runs asynchronously; on completion the drawable is set and played, and on
            // error nothing changes, so the icon stays.
            svgaParser.parse(url, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    svgaView.setImageDrawable(drawable);
                    svgaView.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        }

        public void stopSvga() {
            // Clears the view only while it is animating, so a static icon in a holder that is not
            // animating is kept.
            if (svgaView.isAnimating()) {
                svgaView.clear();
            }
        }

        public void setContainerBackground(int id) {
            container.setBackgroundResource(id);
        }
    }
}
