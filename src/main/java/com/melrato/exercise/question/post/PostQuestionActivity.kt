/*
 * Runs the question-posting web flow: onCreate wires the views and WebView, then loadPostUrl reads
 * the PostData extra, builds the forum URL and loads it. The WebViewClient handles every
 * navigation itself. It loads allowed http(s) links and routes other schemes to handleSchemeUrl,
 * which closes the screen with or without RESULT_OK. Main-frame load errors show errView, whose
 * retry reloads the same URL. Callers launch it through start, which sends the extra and the
 * request code the result comes back under.
 */
package com.melrato.exercise.question.post

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.coorchice.library.SuperTextView
import com.melrato.app.network.ApiConfig
import app.util.Logger2 as Logger
import com.melrato.app.util.ToastUtil
import com.melrato.app.util.UrlParser
import com.melrato.app.util.UrlFilter
import com.melrato.app.widget.ZXWebView
import com.melrato.exercise.R
import com.melrato.libbase.base.BaseActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import postdata.PostData
import java.net.URLEncoder
import java.util.Locale

/**
 * Shows the web page for posting a question; the page reports back through
 * the postResult and postCancel scheme URLs.
 */
class PostQuestionActivity : BaseActivity() {
    private lateinit var web: ZXWebView
    private lateinit var progressBar: ProgressBar
    private lateinit var errView: SuperTextView
    private lateinit var mPostData: PostData
    /**
     * Set only by loadPostUrl and reused by the retry view.
     */
    private lateinit var forumEtUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_question)
        // initViews must run first, because it assigns web, which loadPostUrl loads into.
        initViews()
        loadPostUrl()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        // false clears only the in-memory cache and leaves disk cache files in place.
        web.clearCache(false)
        web.settings.apply {
            javaScriptEnabled = true
            setSupportZoom(false)
            defaultTextEncodingName = "UTF-8"
            setAllowFileAccess(false)
        }
        errView.visibility = View.INVISIBLE
        // Removes JavaScript interfaces under these names so page scripts can't call objects
        // registered with them.
        web.removeJavascriptInterface("accessibility")
        web.removeJavascriptInterface("accessibilityTraversal")
        web.removeJavascriptInterface("searchBoxJavaBridge_")
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(
                view: WebView?,
                url: String?
            ) {
                super.onPageFinished(view, url)
                if ("about:blank" == url) {
                } else {
                }
            }

            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                Logger.e("shouldOverrideUrlLoading $url")
                val lower = url.lowercase(Locale.ROOT)
                if (lower.startsWith("http")) {
                    if (UrlFilter.isAllowed(url, false)) {
                        JSHookAop.loadUrl(view, url)
                        view.loadUrl(url)
                    }
                } else {
                    handleSchemeUrl(url)
                }
                // Returning true stops the WebView from navigating on its own, so only the loads
                // above ever happen.
                return true
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                Logger.e("onReceivedHttpError:$errorResponse")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Shows the retry view for main-frame failures. Tapping it loads forumEtUrl again
                // and hides the view.
                if (request?.isForMainFrame == true) errView.apply {
                    visibility = View.VISIBLE
                }
                // Errors from sub-frames and sub-resources only reach this log.
                Logger.e("onReceivedError:$error")
            }
        }
        web.setLoadCallBack(object :
            ZXWebView.LoadCallback {
            override fun onProgress(newProgress: Int) {
                progressBar.apply {
                    // The bar stays visible until progress reaches exactly 100.
                    visibility = if (newProgress == 100) View.GONE else View.VISIBLE
                }
            }

            override fun onTitle(title: String?) {

            }
        })
        // Returning true consumes long presses, so the WebView's own long-press handling never
        // runs.
        web.setOnLongClickListener { v ->
            onWebLongClick(v)
        }
    }

    /**
     * Null input and URIs without a host, such as mailto:a@b, are ignored, as are hosts other than
     * the two below. postCancel finishes without setResult, so the caller sees RESULT_CANCELED;
     * postResult reports RESULT_OK.
     */
    fun handleSchemeUrl(dataString: String?) {
        if (dataString == null) {
            return
        }
        val uri = Uri.parse(dataString)
        if (uri.host == null) {
            return
        }
        UrlParser.parse(dataString)
        when (uri.host) {
            "postResult" -> {
                setResult(RESULT_OK)
                finish()
            }
            "postCancel" -> {
                finish()
            }
        }
    }

    private fun initViews() {
        errView = findViewById(R.id.post_web_error)
        web = findViewById(R.id.post_web)
        findViewById<View>(R.id.post_close)
            .setOnClickListener { onCloseClick(this, it) }
        errView.setOnClickListener { onRetryClick(this, it) }
        progressBar = findViewById(R.id.post_q_web_progress)
        setupWebView()
    }

    /**
     * Finishing here returns RESULT_CANCELED to the caller of start.
     */
    @SensorsDataInstrumented
    private fun onCloseClick(
        aty: PostQuestionActivity,
        v: View
    ) {
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Reads the views through aty, which is this activity at the only call site.
     */
    @SensorsDataInstrumented
    private fun onRetryClick(
        aty: PostQuestionActivity,
        v: View
    ) {
        JSHookAop.loadUrl(aty.web, aty.forumEtUrl)
        aty.web.loadUrl(aty.forumEtUrl)
        aty.errView.visibility = View.INVISIBLE
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * A missing extra shows a toast and finishes. The return inside run leaves loadPostUrl, so no
     * URL is built or loaded.
     */
    private fun loadPostUrl() {
        val extra =
            intent.getSerializableExtra(EXTRA_POST_DATA) ?: run {
                ToastUtil.show("数据错误")
                finish()
                return
            }
        mPostData = extra as PostData
        // Only labels is URL-encoded, e.g. "1,2" becomes "1%2C2" and spaces become +. The other
        // fields are appended as they are.
        val encodeLabelIds = URLEncoder.encode(
                mPostData.labels,
            "utf-8");
        forumEtUrl = ApiConfig.getForumUrl() + "client?channelId=" + mPostData.channelId + "&problemId=" + mPostData.problemId + "&labels=" + encodeLabelIds + "&thirdLevelNodeID=" + mPostData.childId
        Logger.e("forumEtUrl = $forumEtUrl")
        JSHookAop.loadUrl(this.web, forumEtUrl)
        this.web.loadUrl(forumEtUrl)
    }

    private fun onWebLongClick(v: View): Boolean {
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WebView once the activity is torn down.
        web.destroy()
    }

    companion object PostQuestionCompanion {
        const val REQUEST_CODE_POST = 1001
        const val EXTRA_POST_DATA = "post_data"

        /**
         * Launching for a result under REQUEST_CODE_POST lets the calling activity's
         * onActivityResult receive RESULT_OK after postResult. Calling overridePendingTransition
         * right after startActivityForResult applies the custom enter and exit animations to this
         * transition.
         */
        @JvmStatic
        fun start(
            context: Activity,
            channelId: Int,
            problemId: String,
            labels: String,
            childId: Int
        ) {
            val intent =
                Intent(context, PostQuestionActivity::class.java)
            val postData = PostData()
            postData.channelId = channelId
            postData.problemId = problemId
            postData.labels = labels
            postData.childId = childId
            intent.putExtra(
                EXTRA_POST_DATA,
                postData
            )
            Logger.e("start channelId:$channelId problemId:$problemId labels:$labels childId:$childId")
            context.startActivityForResult(
                intent,
                REQUEST_CODE_POST
            )
            context.overridePendingTransition(
                R.anim.post_question_enter,
                R.anim.post_question_exit
            )
        }
    }
}
