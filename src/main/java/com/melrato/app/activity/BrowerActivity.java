/*
 * Shows a URL in an in-app WebView with a title bar and a progress bar, and sends some URLs to
 * native screens instead. All navigation passes through a WebViewClient. App-scheme links go to
 * the system as VIEW intents. Links to a live-class signup or a live replay are parsed and opened
 * as native pages rather than loaded. History updates are checked against the same two handlers.
 * The WebView is paused, resumed and destroyed along with the activity, and the back key first
 * steps back through the WebView's history.
 */
package com.melrato.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melrato.app.R;
import com.melrato.app.activity.live.live_play.LivePlayActivity;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.ZXWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.router.PageRouter;
import app.util.DeviceUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowerActivity extends BaseActivity {

    public TitleBar titleBar;
    public ZXWebView webView;
    public ProgressBar progressBar;

    public static final String PARAM_URL = "param_url";

    private boolean openLiveReplay(String url) {
        if (!TextUtils.isEmpty(url)) {
            String exp = ".*#live\\/([0-9]*)\\/([0-9]*)\\/replay.*";
            Pattern pattern = Pattern.compile(exp);
            Matcher matcher = pattern.matcher(url);
            boolean matched = matcher.matches();
            if (matched) {
                String courseId = matcher.group(1);
                String liveId = matcher.group(2);
                if (DeviceUtils.isPad(activity)) {
                    LivePlayPadActivity.startLiveActivity(this, courseId, liveId, -1L, false);
                } else {
                    LivePlayActivity.start(this, courseId, liveId, -1L, false);
                }
            }
            return matched;
        }

        return false;
    }

    private boolean openLiveRegCourse(String url) {
        if (url.contains("#livereg") || url.contains("/page/livereg")) {
            Log.d("zx_webview", "livereg");
            try {
                URL urlObj = new URL(url);
                String ref = urlObj.getRef();
                if (ref == null) {
                    return false;
                }
                String[] paths = ref.split("[/]");

                if (paths.length > 1) {
                    String classId = paths[1];
                    if (classId.contains("?")) {
                        classId = classId.split("[?]")[0];
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("classId", Integer.parseInt(classId));
                    params.put("goodsType", 2);
                    PageRouter.route(activity, PageRouter.ROUTES.get("courseDetail"), params);

                    return true;
                }
            } catch (MalformedURLException | NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Static entry points used by the WebViewClient below. Each one only delegates to the private
     * parser on the given activity.
     */
    public static boolean handleLiveRegUrl(BrowerActivity activity, String url) {
        return activity.openLiveRegCourse(url);
    }

    public static boolean handleLiveReplayUrl(BrowerActivity activity, String url) {
        return activity.openLiveReplay(url);
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onRightClick(View view) { }

            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });
        webView = (ZXWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView.setLoadCallBack(new ZXWebView.LoadCallback() {
            @Override
            public void onTitle(String title) {
            }

            @Override
            public void onProgress(int progress) {
                // At 100 or above the bar is hidden. Below that it is shown and set to the current
                // value.
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // If either handler recognises the URL, it has already opened the native screen
                // and the visit is not passed on to super. The empty branches only stop that
                // fall-through.
                if (BrowerActivity.handleLiveRegUrl(BrowerActivity.this, url)) {
                } else if (BrowerActivity.handleLiveReplayUrl(BrowerActivity.this, url)) {
                } else {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Forwards to the String overload so both callback versions share one set of
                // rules.
                String url = request.getUrl().toString();
                return shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The checks run in this order: app-scheme link, then signup link, then replay
                // link. Returning true stops the WebView from loading the URL; otherwise super's
                // result decides.
                if (url.startsWith("app://www.course-app.example")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    BrowerActivity.this.startActivity(intent);
                    return true;
                } else if (BrowerActivity.handleLiveRegUrl(BrowerActivity.this, url)) {
                    return true;
                } else if (BrowerActivity.handleLiveReplayUrl(BrowerActivity.this, url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only closes the activity when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brower);
        initViews();
        // Without this extra no page is loaded and the WebView stays empty.
        if (getIntent().hasExtra(PARAM_URL)) {
            String url = getIntent().getStringExtra(PARAM_URL);
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the base class tears down and removes this activity from
        // its stack.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the page's processing while the activity is not in front; onResume restores it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * The URL is stored under PARAM_URL and read back in onCreate.
     */
    public static void launch(Context ctx, String url) {
        Intent intent = new Intent(ctx, BrowerActivity.class);
        intent.putExtra(BrowerActivity.PARAM_URL, url);
        ctx.startActivity(intent);
    }

}
