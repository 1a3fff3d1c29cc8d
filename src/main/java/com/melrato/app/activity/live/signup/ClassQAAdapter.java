/*
 * Shows one web page as a single-row RecyclerView list. The adapter holds the URL, each holder
 * wraps a new ZXWebView, and binding pads that view and loads the URL. Theme state sits in static
 * fields shared by every instance, so the last holder created sets the background colour. The last
 * onCreateViewHolder call sets isDarkTheme.
 */
package com.melrato.app.activity.live.signup;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.widget.ZXWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.config.PrefKeys;
import app.util.ThemeColorUtil;
import app.util.ViewUtils;
import app.util.DensityUtils;
import app.util.SpUtil;

public class ClassQAAdapter extends RecyclerView.Adapter<ClassQAAdapter.MyViewHolder> {
    public String url;

    /**
     * Static and written by every MyViewHolder constructor; that constructor reads the value back
     * straight away to paint its own web view.
     */
    public static int themeBackgroundColor;
    public static boolean isDarkTheme;

    public static int getThemeBackgroundColor() {
        return themeBackgroundColor;
    }

    public static int setThemeBackgroundColor(int color) {
        ClassQAAdapter.themeBackgroundColor = color;
        return color;
    }

    public ClassQAAdapter(String url) {
        this.url = url;
    }

    @Override
    public ClassQAAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ZXWebView wv = new ZXWebView(parent.getContext());
        ClassQAAdapter.MyViewHolder holder = new MyViewHolder(wv);
        // The stored preference defaults to 100, so the flag is true only when 101 is stored.
        isDarkTheme = SpUtil.getInt(parent.getContext(), PrefKeys.KEY_CURRENT_THEME, 100) == 101;
        return holder;
    }

    @Override
    public void onBindViewHolder(ClassQAAdapter.MyViewHolder holder, int position) {
        // 24dp converted to pixels, e.g. 48px at density 2: the sides get half of it (24px), and
        // the top and bottom get the full 48px.
        int px = DensityUtils.dp2px(holder.itemView.getContext(), 24.0F);
        ViewUtils.setPadding(holder.webView, px / 2, px, px / 2, px);
         ZXWebView wv = holder.webView;
         String url = this.url;
         wv.loadUrl(url);
         // After the web view starts the load, the same URL is reported to the Sensors Data SDK.
         SensorsDataAutoTrackHelper.loadUrl2(wv, url);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, whatever the URL holds.
        return 1;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ZXWebView webView;

        public MyViewHolder(View itemView) {
            super(itemView);
            webView = ((ZXWebView) itemView);
            int colorPrimary = ThemeColorUtil.resolveColor(itemView.getContext(), R.attr.backgroundPrimary, R.color.backgroundColorPrimary);
            ClassQAAdapter.setThemeBackgroundColor(colorPrimary);
            webView.setBackgroundColor(getThemeBackgroundColor());
        }
    }
}
