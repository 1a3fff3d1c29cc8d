/*
 * A bottom dialog, built on ZXBottomDialog, that lists cache path strings in a RecyclerView. Below
 * the list, a tip names the storage location taken from a saved preference. Each row view is built
 * in code instead of from XML, and row taps report the adapter position to an
 * OnTitleClickListener. The adapter reads the cachePaths field directly, so it always shows
 * whichever list that field currently refers to.
 */
package com.melrato.app.widget.dialog;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.widget.ZXBottomDialog;

import app.config.PrefKeys;
import app.navigator.OnTitleClickListener;
import app.util.DensityUtils;
import app.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoCacheDialog extends ZXBottomDialog {
    public OnTitleClickListener listener;
    /**
     * setItems replaces this reference instead of copying the list. The adapter's count and
     * bindings read it on each pass.
     */
    public List<String> cachePaths = new ArrayList<>();
    public CacheAdapter adapter;

    /**
     * The row is a FrameLayout holding a 1px divider line and a centered horizontal 45dp
     * LinearLayout that contains text1. Rows are found later by the ids text1 and text2.
     */
    public View createItemView() {
        FrameLayout rootView = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);

        View line = new View(getContext());
        line.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Color.parseColor("#E9EBF4"));

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 45.0F)));
        linearLayout.setGravity(Gravity.CENTER);

        TextView textView1 = new TextView(getContext());
        textView1.setTextColor(Color.parseColor("#2C2D2E"));
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        textView1.setId(R.id.text1);

        TextView textView2 = new TextView(getContext());
        textView2.setTextColor(Color.parseColor("#9d9e9e"));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        textView2.setPadding(DensityUtils.dp2px(getContext(), 5.0F), 0, 0, 0);
        textView2.setId(R.id.text2);

        linearLayout.addView(textView1);

        rootView.addView(line);
        rootView.addView(linearLayout);

        // On API 21 and above the row gets the theme's selectableItemBackground as its touch
        // feedback. If the attribute is missing, getResourceId returns 0. The TypedArray is
        // recycled after reading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] attrs = {R.attr.selectableItemBackground};
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs);
            rootView.setBackgroundResource(typedArray.getResourceId(0, 0));
            typedArray.recycle();
        }

        return rootView;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated with attachToRoot false, so the container only supplies layout params and the
        // base dialog decides where the view goes.
        View v = inflater.inflate(R.layout.layout_video_cache, container, false);

        // Bind events
        bindEvents(v);

        return v;
    }

    public void bindEvents(View rootView) {
        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoCacheDialog.this.dismiss();
            }
        });

        // A new adapter is created each time the content view is built, and it replaces the
        // adapter field.
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter = new CacheAdapter();
        recyclerView.setAdapter(this.adapter);

        TextView tip = rootView.findViewById(R.id.tv_tip);
        // A preference value of 0, which is also the default when it is unset, names phone storage
        // in the tip. Any other value names the external SD card.
        int switchStorageType = SpUtil.getInt(getContext(), PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
        if (switchStorageType == 0) {
            tip.setText(String.format("视频将被缓存到%s，可在“设置”中修改存储位置", "手机存储"));
        } else {
            tip.setText(String.format("视频将被缓存到%s，可在“设置”中修改存储位置", "外置SD卡"));
        }
    }

    public void setItems(List<String> cachePaths) {
        this.cachePaths = cachePaths;
    }

    public void setListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    public class CacheAdapter extends RecyclerView.Adapter<CacheViewHolder> {

        @NonNull
        @Override
        public CacheViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CacheViewHolder(createItemView());
        }

        @Override
        public void onBindViewHolder(@NonNull CacheViewHolder holder, int position) {
            // Positions run from 0 to cachePaths.size() - 1, and each row shows the raw path
            // string.
            holder.titleText.setText(cachePaths.get(position));
        }

        @Override
        public int getItemCount() {
            return cachePaths.size();
        }
    }

    public class CacheViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView subtitleText;

        public CacheViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text1);
            subtitleText = itemView.findViewById(R.id.text2);

            // getAdapterPosition is read at click time, so the listener receives the row's current
            // position, which can be RecyclerView.NO_POSITION (-1) while the adapter is being
            // updated.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
