/*
 * Shows a web page in a WebView with a title bar, a progress bar and back, close and share
 * buttons. On creation it reads the launch extras, loads the given URL and asks the server for a
 * sales UTM configuration; once that arrives, its values are added as query parameters to shared
 * links and to http(s) links the page follows. The WebViewClient intercepts navigation:
 * live-reservation pages are routed to the course detail page, live-replay fragments open the live
 * player, and other non-web schemes are handed to the system. A JavaScript bridge lets the page
 * report collect and like values, which are forwarded on the main thread either over EventBus or
 * to Flutter, depending on the fromNative extra.
 */
package com.melrato.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melrato.app.R;
import com.melrato.app.activity.live.live_play.LivePlayActivity;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;
import app.net.error.RxSchedulers;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.class_center.ArticleEvent;
import com.melrato.app.bean.class_center.SalesUtmResponse;
import com.melrato.app.bean.eventbus.Event;
import app.share.ShareParams;
import app.share.ShareHelper;
import app.share.ShareExecutor;
import app.network.ApiClient;
import app.router.PageRouter;
import app.util.DeviceUtils;
import com.melrato.app.util.UrlParser;
import com.melrato.app.widget.ZXWebView;
import com.idlefish.flutterboost.FlutterBoost;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import api.ArticleApi;

public class NewsBrowserActivity extends BaseActivity {

    /**
     * Extra keys shared with callers; PARAM_URL is private, so callers supply the URL through the
     * static start methods.
     */
    public static final String PARAM_ARTICLE_POSITION = "param_article_position";
    public static final String PARAM_ARTICLE_ID = "param_article_id";
    public static final String PARAM_FROM_NATIVE = "param_from_native";
    private static final String PARAM_URL = "param_url";

    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton closeButton;
    private ZXWebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Null until the server's UTM response arrives; while null, appendUtmParams returns URLs
     * unchanged and buildUtmMap returns an empty map.
     */
    private SalesUtmResponse.UtmConfig utmConfig;
    /**
     * -1 means the extra was not supplied; with position -1 the JavaScript bridge ignores every
     * report.
     */
    private int articlePosition = -1;
    private int articleId = -1;
    private boolean fromNative = false;
    /**
     * Methods annotated with JavascriptInterface run on a WebView background thread, so the bridge
     * posts its work here to run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passes only the URL, so the article position stays -1 and like or collect reports from the
     * page are dropped.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, NewsBrowserActivity.class);
        intent.putExtra(PARAM_URL, url);
        context.startActivity(intent);
    }

    public static void startAtPosition(Context context, String url, int position) {
        Intent intent = new Intent(context, NewsBrowserActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(NewsBrowserActivity.PARAM_ARTICLE_POSITION, position);
        context.startActivity(intent);
    }

    /**
     * Supplies every extra the bridge needs; fromNative decides whether reports go to EventBus or
     * to Flutter.
     */
    public static void startWithArticle(Context context, String url, int position, int articleId, boolean fromNative) {
        Intent intent = new Intent(context, NewsBrowserActivity.class);
        intent.putExtra(PARAM_URL, url);
        intent.putExtra(NewsBrowserActivity.PARAM_ARTICLE_POSITION, position);
        intent.putExtra(NewsBrowserActivity.PARAM_ARTICLE_ID, articleId);
        intent.putExtra(NewsBrowserActivity.PARAM_FROM_NATIVE, fromNative);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page's own history and closes the activity only when there
        // is nothing left to go back to.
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
        // Views must be bound before the extras are read, because the URL is loaded into webView
        // right after.
        initViews();
        if (getIntent().hasExtra(NewsBrowserActivity.PARAM_ARTICLE_POSITION)) {
            articlePosition = getIntent().getIntExtra(NewsBrowserActivity.PARAM_ARTICLE_POSITION, -1);
        }
        if (getIntent().hasExtra(NewsBrowserActivity.PARAM_FROM_NATIVE)) {
            fromNative = getIntent().getBooleanExtra(NewsBrowserActivity.PARAM_FROM_NATIVE, false);
        }
        if (getIntent().hasExtra(NewsBrowserActivity.PARAM_ARTICLE_ID)) {
            articleId = getIntent().getIntExtra(NewsBrowserActivity.PARAM_ARTICLE_ID, -1);
        }
        // Without a URL extra nothing is loaded and the WebView stays blank.
        if (getIntent().hasExtra(PARAM_URL)) {
            String url = getIntent().getStringExtra(PARAM_URL);
            JSHookAop.loadUrl(webView,url);
            webView.loadUrl(url);
        }
        // The request starts after the first load begins, so links followed before it returns get
        // no UTM parameters.
        loadSalesUtm();
    }

    private void loadSalesUtm() {
        ApiClient.getInstance()
                .create(ArticleApi.class)
                .getSalesUtm()
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<SalesUtmResponse>() {
                    @Override
                    public void onNext(SalesUtmResponse salesUtmResponse) {
                        super.onNext(salesUtmResponse);
                        // A null response keeps the previous config; a response whose data is null
                        // sets utmConfig back to null.
                        if (salesUtmResponse != null) {
                            utmConfig = salesUtmResponse.data;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are left to ZXSubscriber; utmConfig simply stays as it was.
                        super.onError(e);
                    }
                });
    }

    @SuppressLint("JavascriptInterface")
    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        leftButton = findViewById(R.id.ib_left);
        rightButton = findViewById(R.id.ib_right);
        closeButton = findViewById(R.id.ib_left_close);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The left button behaves exactly like the system back key, including stepping
                // back through web history.
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Close finishes the activity at once, whatever web history exists.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.icon_nav_share);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ShareParams content = new ShareParams();
                if (titleView != null) {
                    // Title and description both take the current title text, which is the page
                    // title once onTitle has set one.
                    content.title = (String) titleView.getText();
                    content.description = (String) titleView.getText();
                }
                // The shared link is the page's current URL with the UTM values added when the
                // config has arrived.
                content.url = appendUtmParams(webView.getUrl());
                ShareHelper.share(NewsBrowserActivity.this, new ShareExecutor(content));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView = (ZXWebView) findViewById(R.id.webView);
        // Exposes JsBridge to page scripts under the name jsinterface, so the page calls
        // jsinterface.receiveDataFromH5(collect, like).
        webView.addJavascriptInterface(new JsBridge(), "jsinterface");
        webView.setLoadCallBack(new ZXWebView.LoadCallback() {
            @Override
            public void onTitle(String title) {
                // Empty titles are ignored, so the previous title stays visible.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onProgress(int newProgress) {
                // The bar is hidden only once progress reaches 100; any lower value shows it with
                // that progress.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // 开启直播后，返回自动关闭当前页面
                if (handleLiveRegUrl(url)) {
                    // The reservation URL has already been routed to the course detail page, so
                    // this browser page is closed instead of staying behind it.
                    NewsBrowserActivity.this.finish();
                } else if (handleLiveReplayUrl(url)) {
                    // The replay player has already been opened, so the default handling is
                    // skipped.
                    return;
                } else {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload delegates to the String overload, so both paths share
                // the same routing.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs with the app's own scheme prefix are handed to the system as a VIEW intent;
                // a failure such as no matching activity is only printed, and the WebView never
                // loads them.
                if (url.startsWith("app://www.learning.example")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // The http check also matches https; adding the UTM values here lets the
                // reservation handler below read them from the query.
                if (url.startsWith("https") || url.startsWith("http")) {
                    url = appendUtmParams(url);
                }
                // Returning true for a handled URL stops the WebView from loading it itself.
                if (handleLiveRegUrl(url)) {
                    return true;
                }
                if (handleLiveReplayUrl(url)) {
                    return true;
                }
                // Any other URL with a non-empty scheme that is not http(s) or file, for example
                // "tel:123", is sent to the system; URLs without a scheme fall through to the
                // default.
                if (!TextUtils.isEmpty(Uri.parse(url).getScheme()) && !url.startsWith("https") && !url.startsWith("http") && !url.startsWith("file://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // The default returns false, so the WebView loads the URL normally.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * 处理r直播预约的url
     *
     * @param url eg.  /v1/page/livereg/80399#goodsType=1&source=269&enterPositionType=1
     * @return true if the url was handled
     */
    private boolean handleLiveRegUrl(String url) {
        // Returns true only when a numeric page id is found and the course detail route is
        // started; every other case returns false so loading continues.
        if (url.contains("/page/livereg")) {
            try {
                URL urlBean = new URL(url);
                String pageId = null;
                String ref = urlBean.getRef();
                if (ref != null) {
                    // #/80399?goodsType=1&source=269&enterPositionType=1&promotionPlatform=wx
                    String s[] = ref.split("[/]");
                    if (s.length > 1) {
                        pageId = s[1];
                        if (pageId.contains("?")) {
                            pageId = pageId.split("[?]")[0];
                        }
                    }
                } else {
                    // Without a fragment, ".../page/livereg/80399?source=269" splits to
                    // "80399?source=269", giving the id "80399".
                    String s[] = url.split("/page/livereg/");
                    if (s.length > 1) {
                        pageId = s[1];
                        if (pageId.contains("?")) {
                            pageId = pageId.split("[?]")[0];
                        }
                    }
                }
                if (pageId != null) {
                    Map<String, String> params = new HashMap<>();
                    // Uri only counts a '?' that comes before '#' as the query, so parameters written
                    // inside the fragment after the id are added from the ref.
                    String query = Uri.parse(url).getEncodedQuery();
                    // With the ref "/80399?source=269" and no real query, the query becomes
                    // "source=269"; with both present they are joined by "&".
                    if (ref != null && ref.contains("?")) {
                        String refQuery = ref.substring(ref.indexOf('?') + 1);
                        query = TextUtils.isEmpty(query) ? refQuery : query + "&" + refQuery;
                    }
                    if (!TextUtils.isEmpty(query)) {
                        String[] queryPair = query.split("&");
                        for (String kv : queryPair) {
                            // Pieces without exactly one "=", such as "a", "a=" or "a=b=c", are
                            // dropped; a repeated key keeps its last value, and values stay
                            // percent-encoded.
                            String[] pairs = kv.split("=");
                            if (pairs != null && pairs.length == 2) {
                                params.put(pairs[0], pairs[1]);
                            }
                        }
                    }
                    HashMap<String, Object> intentParams = new HashMap<>();
                    // A non-numeric id such as "abc" throws NumberFormatException, which is caught
                    // below and makes the method return false.
                    intentParams.put("classId", Integer.parseInt(pageId));
                    intentParams.put("goodsType", 2);
                    intentParams.put("flag", "FLAG_ACTIVITY_SINGLE_TOP");
                    intentParams.put("enterPosition", 0);
                    // Parameters taken from the URL win; only when none were found is the server
                    // UTM config used, which is an empty map if it has not arrived.
                    intentParams.put("utmMap", params.isEmpty() ? buildUtmMap(utmConfig) : params);
                    PageRouter.route(context, PageRouter.ROUTES.get("courseDetail"), intentParams);
                    return true;
                }
                return false;
            } catch (MalformedURLException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private final static Pattern LIVE_REPLAY_PATTERN = Pattern.compile(".*#live\\/([0-9]*)\\/([0-9]*)\\/replay.*");

    // Opens the live replay when the url points to one
    private boolean handleLiveReplayUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher m = LIVE_REPLAY_PATTERN.matcher(url);
            if (m.matches()) {
                String scheduleId = m.group(1);
                String goodsType = m.group(2);
                // Tablets get the pad player and phones the regular one, both with the same
                // schedule id, goods type, -1L and false.
                if(DeviceUtils.isPad(context)){
                    LivePlayPadActivity.startLiveActivity(this,scheduleId,goodsType,-1L,false);
                }else {
                    LivePlayActivity.start(this, scheduleId, goodsType, -1L, false);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Values are copied from the config as they are, so a key may map to null; a null config gives
     * an empty map.
     */
    private HashMap<String, Object> buildUtmMap(SalesUtmResponse.UtmConfig config) {
        HashMap<String, Object> map = new HashMap<>();
        if (config != null) {
            map.put("utm_source", config.utm_source);
            map.put("utm_campaign", config.utm_campaign);
            map.put("utm_content", config.utm_content);
            map.put("utm_medium", config.utm_medium);
        }
        return map;
    }

    /**
     * Adds the four UTM values only when the config has arrived; how they merge with existing
     * parameters is left to UrlParser.
     */
    private String appendUtmParams(String url) {
        if (utmConfig != null) {
            Map<? super String, String> params = new HashMap<>();
            params.put("utm_source", utmConfig.utm_source);
            params.put("utm_campaign", utmConfig.utm_campaign);
            params.put("utm_content", utmConfig.utm_content);
            params.put("utm_medium", utmConfig.utm_medium);
            url = UrlParser.parser.appendParams(url, params);
        }
        return url;
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity, so it is only active while
        // the activity is in the foreground.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }
    public class JsBridge {

        /**
         * The private constructor means only the enclosing activity creates the bridge it
         * registers with the WebView.
         */
        private JsBridge() {}

        @JavascriptInterface
        public void receiveDataFromH5(final String collectStr, final String likeStr) {
            // Moving the work to the main thread keeps field reads, EventBus posts and Flutter
            // calls off the WebView's bridge thread.
            mainHandler.post(() -> handleThumbCollect(collectStr, likeStr));
        }

        private void handleThumbCollect(final String collectStr, final String likeStr) {
            // Reports are ignored unless the activity was started with an article position.
            if (articlePosition == -1) {
                return;
            }
            // A value that cannot be parsed, including null, is printed and sent as -1.
            int collect = -1;
            int like = -1;
            try {
                collect = Integer.parseInt(collectStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                like = Integer.parseInt(likeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pages opened from native code post EventBus event 10023 with the id, position and
            // both values; otherwise the same values go to Flutter as an "articleThumbCollect" map
            // on the "com.nativeToFlutter" channel.
            if (fromNative) {
                ArticleEvent event = new ArticleEvent();
                event.setId(articleId);
                event.setPosition(articlePosition);
                event.setCollect(collect);
                event.setLike(like);
                Event<ArticleEvent> post = new Event<>(10023, event);
                EventBus.getDefault().post(post);
            } else {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "articleThumbCollect");
                Map<String, Object> param = new HashMap<>();
                param.put("position", articlePosition);
                param.put("collect", collect);
                param.put("like", like);
                param.put("id", articleId);
                data.put("param", param);
                FlutterBoost.instance().sendEventToFlutter("com.nativeToFlutter", data);
            }
        }
    }
}
