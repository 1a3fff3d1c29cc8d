/*
 * Shows one CardView per question and remembers each card's WebView by question id, so callers can
 * push JavaScript calls or reloads to a given question's page. onBindViewHolder builds the URL,
 * loads it through the holder and records the WebView. The send and reload methods find views
 * either by id or by list position.
 */
package com.melrato.exercise.question.adapter

import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.melrato.app.bean.exercise.QuestionsResponse
import com.melrato.app.network.ApiConfig
import app.util.Logger2 as Logger
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import cardview.CardView
import cardview.WebActionListener
import java.util.Locale

class CardViewAdapter() : RecyclerView.Adapter<CardViewHolder>() {
    /**
     * Keyed by question id and emptied only by destroyWebViews. A recycled holder re-registers the
     * same WebView under a new id, so the old key still points at a view that now shows another
     * question.
     */
    private val webViewCache = HashMap<String, WebView>()
    /**
     * Keyed by adapter position, not question id; positions never set read as 1.
     */
    private val wrongBookFlags = SparseIntArray()

    var questionList: List<QuestionsResponse.Question>? = null
    var currentPage = 0
    var actionListener: WebActionListener? = null
    var wrongBookMode = false
    var showDiscuss = false

    /**
     * Normal mode appends the theme and, with showDiscuss, the discuss flag; wrong-book mode
     * appends only the position's flag. Example: id 42 at an unflagged position in wrong-book mode
     * gives base + "v1/Question/showQuestion/42?version=3.30.0&is_wrong_book=1".
     */
    private fun buildUrl(id: String, pos: Int): String {
        return if (!wrongBookMode)
            ApiConfig.getBaseUrl() + "v1/Question/showQuestion/" +
                    id + "?version=3.30.0&theme=theme-white" +
                    (if (showDiscuss) "&discuss=1" else "")
        else
            ApiConfig.getBaseUrl() + "v1/Question/showQuestion/" +
                    id + "?version=3.30.0&is_wrong_book=" + wrongBookFlags[pos, 1]
    }

    // Only hand out a cached WebView whose tag still matches the question id.
    private fun findWebView(id: String): WebView? {
        return webViewCache[id].let {
            if (it != null)
                if (it.tag != id) null
                else it
            else null
        }
    }

    /**
     * Null while questionList is null. pos must lie within the list, since indexing past its end
     * throws.
     */
    private fun findWebViewAt(pos: Int): WebView? {
        return questionList?.let {
            findWebView(it[pos].question_id)
        }
    }

    /**
     * A null who is written into the script as the literal null, giving
     * javascript:inputBlur(null). The JSHookAop call hands the same URL to the Sensors Data hook
     * before the real load.
     */
    fun sendInputBlur(pos: Int, who: Int?) {
        findWebViewAt(pos)?.apply {
            JSHookAop.loadUrl(this, "javascript:inputBlur($who)")
            loadUrl("javascript:inputBlur($who)")
        }
    }

    /**
     * The count is quoted, so the page receives it as a string, e.g.
     * commentEcho('interesting','3').
     */
    fun sendInterestingEcho(questionId: String, count: Int) {
        findWebView(questionId)?.apply {
            JSHookAop.loadUrl(this, "javascript:commentEcho" + "('interesting','$count')")
            loadUrl("javascript:commentEcho" + "('interesting','$count')")
        }
    }

    fun sendTopEcho(questionId: String, count: Int) {
        findWebView(questionId)?.apply {
            JSHookAop.loadUrl(this, "javascript:commentEcho" + "('top','$count')")
            loadUrl("javascript:commentEcho" + "('top','$count')")
        }
    }

    fun reloadWebView(questionId: String) {
        findWebView(questionId)?.reload()
    }

    fun reloadAnalysis(pos: Int, analysis: String) {
        findWebViewAt(pos)?.reload()
    }

    /**
     * fillValue goes through jsStringLiteral, so any user text arrives as one quoted JavaScript
     * string argument.
     */
    fun sendDataEcho(pos: Int, who: Int?, fillValue: String) {
        findWebViewAt(pos)?.let {
            val value = jsStringLiteral(fillValue)
            JSHookAop.loadUrl(it, "javascript:dataEcho($who,$value,111)")
            it.loadUrl("javascript:dataEcho($who,$value,111)")
        }
    }

    private fun jsStringLiteral(value: String): String {
        val sb = StringBuilder("'")
        for (c in value) {
            if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9')) sb.append(c)
            else sb.append(String.format(Locale.ROOT, "\\u%04x", c.code))
        }
        return sb.append("'").toString()
    }

    fun setWrongBookFlag(pos: Int, flag: Int) {
        wrongBookFlags.put(pos, flag)
    }

    fun getWrongBookFlag(pos: Int): Int {
        return wrongBookFlags[pos, 1]
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CardViewHolder {
        val inflater =
            LayoutInflater.from(parent.context)
        val cardView =
            CardView(inflater, parent)
        return CardViewHolder(cardView)
    }

    /**
     * Delegates to the default, which runs the full two-argument bind, so payload updates reload
     * the whole card.
     */
    override fun onBindViewHolder(holder: CardViewHolder,
                                  position: Int,
                                  payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Each card gets the adapter-wide currentPage as its position, not its own adapter position.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        holder.cardView.setActionListener(actionListener)
        questionList?.get(position)?.let {
            holder.bindCard(
                it.question_id,
                buildUrl(
                    it.question_id,
                    position
                ),
                currentPage
            )
            Logger.e("bind web:" + holder.cardView.getWebView())
            webViewCache[it.question_id] =
                holder.cardView.getWebView()
        }
    }

    override fun getItemCount(): Int {
        return questionList?.size ?: 0
    }

    /**
     * After this, every lookup returns null until cards are bound again.
     */
    fun destroyWebViews() {
        webViewCache.forEach { (_, webView) ->
            webView.destroy()
        }
        webViewCache.clear()
    }

    companion object CardViewCompanion {
        const val TYPE_EMPTY = 0
        const val TYPE_CARD = 1
    }
}
