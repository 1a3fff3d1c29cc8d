/*
 * Shows each class description as its own WebView row. items holds LiveClassInfo or
 * OfflineClassInfo objects, and each bound row wraps that item's desp HTML in a page that fits
 * media to the screen width and inverts colours under the dark theme. The theme flag and
 * background colour are static fields written when holders are created and read by every holder.
 */
package com.melrato.app.activity.live.signup;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.live.new_api.LiveClassInfo;
import com.melrato.app.bean.offline.OfflineClassInfo;
import com.melrato.app.widget.ZXWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.config.PrefKeys;
import app.util.DensityUtils;
import app.util.SpUtil;
import app.util.ThemeColorUtil;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassInfoAdapter extends RecyclerView.Adapter<ClassInfoAdapter.MyViewHolder> {

    /**
     * The list is raw, and onBindViewHolder casts any element that is not a LiveClassInfo to
     * OfflineClassInfo.
     */
    public List<Object> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The caller's list replaces the current one and every row is rebound.
     */
    public void setItems(List infos) {
        this.items = infos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ZXWebView webView = new ZXWebView(parent.getContext());
        MyViewHolder holder = new MyViewHolder(webView);
        // Theme value 101 means dark, and 100 is assumed when nothing is stored. Because the flag
        // is static, it holds the result from the most recent holder creation.
        this.darkTheme = SpUtil.getInt(webView.getContext(), PrefKeys.KEY_CURRENT_THEME, 100) == 101;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Object object = items.get(position);
        // 24dp gives half padding on the sides and full padding above and below. At density 2, for
        // example, that is 48px: 24px left and right, 48px top and bottom.
        int padding = DensityUtils.dp2px(holder.itemView.getContext(), 24.0f);
        ViewUtils.setMargins(holder.webView, padding / 2, padding, padding / 2, padding);
        if (object instanceof LiveClassInfo) {
            LiveClassInfo classInfo = (LiveClassInfo) object;
            holder.loadContent(classInfo.getDesp());
        } else {
            OfflineClassInfo classInfo = (OfflineClassInfo) object;
            holder.loadContent(classInfo.getDesp());
        }
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ZXWebView webView;

        public MyViewHolder(View itemView) {
            super(itemView);
            // The colour comes from the theme attribute, with the resource colour as fallback, and
            // is stored statically for all holders.
            ClassInfoAdapter.backgroundColor = ThemeColorUtil.resolveColor(itemView.getContext(), R.attr.backgroundPrimary, R.color.backgroundColorPrimary);
            this.webView = (ZXWebView) itemView;
            webView.setBackgroundColor(backgroundColor);
        }

        public void loadContent(String content) {
            // In dark theme the body gets the dark-scale class, which inverts its colours by 0.9.
            // Images and videos are capped at the screen width.
            String newContent = "<!DOCTYPE html>\n"
                + "<html>\n"
                + "<head>\n"
                + "    <meta charset=\"UTF-8\">\n"
                + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n"
                + "    <style>\n"
                + "        .dark-scale {"
                + "                filter: invert(0.9);"
                + "  -webkit-filter: invert(0.9);"
                + "         }"
                + "         video {\n"
                + "            max-width: 100%;\n"
                + "            height: auto;\n"
                + "        }\n"
                + "        img {\n"
                + "            max-width: 100%;\n"
                + "            height: auto;\n"
                + "        }\n"
                + "    </style>\n"
                + "</head>\n"
                + "<body class='" + (darkTheme ? "dark-scale" : "") + "'>" + content + "</body>\n"
                + "</html>";
            webView.loadDataWithBaseURL("https://static.learning.example/", newContent, "text/html", "utf-8", null);
            SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webView, "https://static.learning.example/", newContent, "text/html", "utf-8", null);
        }

    }


    private static int backgroundColor;

    private static boolean darkTheme;

}
