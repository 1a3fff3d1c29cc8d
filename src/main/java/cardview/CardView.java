/*
 * Builds a single WebView for one question page and routes the page's non-http navigations to a
 * WebActionListener. loadCard stores the question id in the WebView tag before loading, and
 * shouldOverrideUrlLoading reads that tag back, so actions raised before loadCard, or while no
 * listener is set, are dropped. callJs runs a JavaScript call in the current page, and getRoot and
 * getWebView hand out the same WebView.
 */
package cardview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 题目卡片：一个 WebView 加载一道题的网页。网页发出的非 http 地址是动作，连同题目 id 交给 WebActionListener
 */
public class CardView {
    private final WebView webView;
    private WebActionListener actionListener;
    // 所在页（适配器的 currentPage）
    private int position;

    public CardView(LayoutInflater inflater, ViewGroup parent) {
        webView = new WebView(inflater.getContext());
        // ViewPager2 的页面必须铺满
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // http and https URLs load normally inside the WebView.
                    return false;
                }
                // 题目 id 记在 tag 上（loadCard），还没加载题目时动作不发出
                if (actionListener != null && view.getTag() instanceof String) {
                    actionListener.onWebAction(view, (String) view.getTag(), url);
                }
                // Returns true even when nothing was forwarded, so a non-http URL never navigates
                // the page away.
                return true;
            }
        });
    }

    public View getRoot() {
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setActionListener(WebActionListener listener) {
        this.actionListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * tag 记下题目 id，适配器按 tag 判断复用的 WebView 是否还是这道题
     */
    public void loadCard(String id, String url) {
        webView.setTag(id);
        webView.loadUrl(url);
    }

    public void callJs(String name, String params) {
        // Builds javascript:name(params) from raw strings, so params must be valid argument text;
        // callJs("mark", "2") runs mark(2).
        webView.loadUrl("javascript:" + name + "(" + params + ")");
    }
}
