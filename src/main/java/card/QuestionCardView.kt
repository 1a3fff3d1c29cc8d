/*
 * Wraps a single WebView that shows one question page and turns the page's non-http navigations
 * into callback calls. load writes the question id into the WebView tag before loading, and the
 * WebViewClient reads that tag back, so load must run before any action can reach callback.
 * sendEvent and refresh act on whatever page the WebView currently holds.
 */
package card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 考试题目卡片：一个 WebView 加载一道题的网页。网页发出的非 http 地址是动作，交给 callback(网页, 题目 id, 地址)
 */
class QuestionCardView(inflater: LayoutInflater, parent: ViewGroup) {
    val webView = WebView(inflater.context)
    var callback: ((WebView, String, String) -> Unit)? = null
    private var userType = 0

    init {
        // ViewPager2 的页面必须铺满
        webView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load http and https pages itself; every other
                // scheme is consumed here.
                if (url.startsWith("http:") || url.startsWith("https:")) return false
                // 题目 id 记在 tag 上（load），还没加载题目时动作不发出
                val id = view.tag as? String ?: return true
                callback?.invoke(view, id, url)
                return true
            }
        }
    }

    fun getView(): View = webView

    fun setUserType(userType: Int) {
        this.userType = userType
    }

    /**
     * tag 记下题目 id，适配器按 tag 判断复用的 WebView 是否还是这道题
     */
    fun load(id: String, url: String) {
        webView.tag = id
        webView.loadUrl(url)
    }

    fun sendEvent(name: String, params: String) {
        // name and params are pasted verbatim into a javascript: URL, so params must already be a
        // JavaScript argument list; name "show" with params "1,'a'" runs show(1,'a').
        webView.loadUrl("javascript:$name($params)")
    }

    fun refresh() {
        webView.reload()
    }
}
