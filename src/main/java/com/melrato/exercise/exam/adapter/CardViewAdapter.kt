/*
 * Shows each exam question as a card in a RecyclerView, loading a question page into the card's
 * WebView from a URL built from the question id and `examId`. Binding records each card's WebView
 * under its question id, so `loadQuestionUrl` can later reload a single question.
 * `destroyWebViews` releases every recorded WebView. Set `questions`, `examId` and `callback`
 * before binding, because binding reads them.
 */
package com.melrato.exercise.exam.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.melrato.app.bean.contest.ExamQuestionsResponse
import com.melrato.app.network.ApiConfig
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import card.QuestionCardView

class CardViewAdapter : RecyclerView.Adapter<CardViewHolder>() {

    var questions: List<ExamQuestionsResponse.QuestionMark>? = null

    var examId = 0

    var callback: ((WebView, String, String) -> Unit)? = null

    /**
     * Holds the last WebView bound for each question id. Entries are only removed by
     * `destroyWebViews`, so one recycled WebView can sit under several ids.
     */
    private val webViews: HashMap<String, WebView> = hashMapOf()

    // A recycled WebView may already show another question, so its tag must still match.
    private fun findWebView(question: String): WebView? {
        val webView = webViews[question] ?: return null
        return webView.takeIf { it.tag == question }
    }

    /**
     * The path is appended directly to the base URL. For example, question "42" with `examId` 7
     * gives the base URL followed by "v1/Question/showQuestion/42?exam_id=7&…".
     */
    fun buildQuestionUrl(questionId: String) =
        ApiConfig.getBaseUrl() + "v1/Question/showQuestion/$questionId?exam_id=$examId&question_type=1&open_img_upload=1&version=3.30.0&v=1.0.0"


    /**
     * Each WebView is destroyed before the map is cleared. Afterwards every lookup returns null
     * until cards are bound again.
     */
    fun destroyWebViews() {
        webViews.forEach {
            it.value.destroy()
        }
        webViews.clear()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(QuestionCardView(LayoutInflater.from(parent.context), parent))
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // The callback is copied at bind time, so replacing `callback` later only reaches cards
        // bound after the change.
        holder.getCardView().callback = callback
        questions?.let {
            val questionId = it[position].question_id
            holder.bindCard(questionId, buildQuestionUrl(questionId), examId)
            webViews[questionId] = holder.getCardView().webView
        }
    }

    /**
     * The default `super` implementation runs the full bind first, so a payload update still
     * rebinds the card and then refreshes it.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        holder.getCardView().refresh()

    }

    /**
     * Does nothing when no recorded WebView still shows this question.
     */
    fun loadQuestionUrl(questionID: String, url: String) {
        findWebView(questionID)?.also {
            JSHookAop.loadUrl(it, url)
            it.loadUrl(url)
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero items, so binding never indexes into it.
        return questions?.size ?: 0
    }
}
