/*
 * Backs the question screens by turning remote calls into observable results. Most public methods
 * send one request through the MistakeNoteApi service built from ApiClient's Retrofit and apply
 * RxSchedulers.transformer(). Each ZXSubscriber callback then posts a Result or QuestionCount on
 * that method's own SingleLiveEvent, which the screen observes. Success is judged per call from
 * the response's code or result field, and failures fall back to a fixed message when the server
 * sends none. Favorite and top requests share a pending-id guard that drops repeat requests for
 * the same question until shortly after the reply. The class also keeps typed answers in
 * QuestionCache and shows a dialog that opens the current subject.
 */
package com.melrato.exercise.question

import android.app.Activity
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.melrato.app.activity.study.question.QuestionCache
import app.net.error.RxSchedulers
import com.melrato.app.api.rxjava.ZXSubscriber
import com.melrato.app.bean.course.InterestingResponse
import com.melrato.app.bean.course.TopResponse
import com.melrato.app.bean.exercise.MultiQuestionsResponse
import com.melrato.app.bean.exercise.QuestionResponse
import com.melrato.app.bean.exercise.QuestionsResponse
import com.melrato.app.bean.exercise.SubQuestionsResponse
import com.melrato.app.bean.exercise.SubmitResponse
import com.melrato.app.function.subject.SubjectManager
import app.network.ApiClient
import com.melrato.app.network.bean.BaseResponse
import app.util.Logger2 as Logger
import com.melrato.app.util.SubjectNavigator
import com.melrato.app.util.ToastUtil
import com.melrato.libbase.utils.SingleLiveEvent
import config.AppConfig
import api.MistakeNoteApi
import java.util.concurrent.TimeUnit
import rx.Observable

class QuestionViewModel : ViewModel() {

    /**
     * Generic outcome posted to observers: code is 1 on success and -1 on failure, and message
     * holds the error text. Most fetches leave data null on failure. The unlock, remove and
     * wrong-book calls fill data in both outcomes so the observer still knows which question the
     * result belongs to. extra echoes a caller-supplied value back unchanged.
     */
    class Result<T : Any>(val data: T?, val code: Int, val message: String?, val extra: Any? = null) {

    }

    /**
     * Pairs a question id with the count the server returned after a favorite or top request.
     */
    class QuestionCount(val questionId: String, val count: Int)

    /**
     * Carries the caller's showAnalysis flag back with the unlock outcome so the screen knows
     * whether to reveal the analysis afterwards.
     */
    class AnalysisUnlock(val questionId: String, val showAnalysis: Boolean = false)

    /**
     * Built once per ViewModel; every request method shares this service instance.
     */
    private var questionService: MistakeNoteApi = ApiClient.getRetrofit().create(MistakeNoteApi::class.java)

    /**
     * One event per request kind, so each screen observes only the results it needs; values arrive
     * through postValue from the subscriber callbacks.
     */
    val questionsEvent = SingleLiveEvent<Result<QuestionsResponse>>()
    val subQuestionsEvent = SingleLiveEvent<Result<SubQuestionsResponse>>()
    val questionEvent = SingleLiveEvent<Result<QuestionResponse>>()
    val questionListEvent = SingleLiveEvent<Result<List<QuestionResponse>>>()
    val submitEvent = SingleLiveEvent<Result<SubmitResponse>>()
    val favoriteEvent = SingleLiveEvent<QuestionCount>()
    val topEvent = SingleLiveEvent<QuestionCount>()
    val unlockEvent = SingleLiveEvent<Result<AnalysisUnlock>>()
    val removeEvent = SingleLiveEvent<Result<String>>()
    val wrongAddEvent = SingleLiveEvent<Result<String>>()

    /**
     * An id stays in this list from the moment its request is sent until one second after the
     * response arrives, or until onError removes it at once.
     */
    private val topPendingIds = ArrayList<String>()//正在进行点赞中的id
    private val favoritePendingIds = ArrayList<String>()//正在进行收藏中的id

    /**
     * The caller's extra is echoed in Result.extra only on success. The failure Result leaves
     * extra at its default, so an observer cannot read it back from a failed submit.
     */
    fun submitAnswer(questionId: String?, extra: String? = null, answer: String? = null) {
        questionService.submit(questionId, answer)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<SubmitResponse>() {
                    override fun onNext(t: SubmitResponse?) {
                        super.onNext(t)
                        if (t?.code == 1) {
                            submitEvent.postValue(Result(t, 1, null, extra))
                        } else {
                            submitEvent.postValue(Result(null, -1, t?.msg
                                    ?: "提交失败请稍后重试"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        submitEvent.postValue(Result(null, -1, "提交失败请稍后重试"))
                    }
                })
    }

    /**
     * A null id returns without posting anything. Success here is any result other than -1, so 0
     * or 1 both count as unlocked. data is built before the request so both outcomes carry the id
     * and flag.
     */
    fun unlockAnalysis(questionId: String?, answerLocation: String, showAnalysis: Boolean) {
        if (questionId == null) return
        val data = AnalysisUnlock(questionId, showAnalysis)
        questionService.unlockAnalysis(questionId, answerLocation)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<BaseResponse>() {
                    override fun onNext(t: BaseResponse?) {
                        super.onNext(t)
                        if (t != null && t.result != -1) {
                            unlockEvent.postValue(Result(data, 1, ""))
                        } else {
                            unlockEvent.postValue(Result(data, -1, t?.msg
                                    ?: "解锁解析失败"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        unlockEvent.postValue(Result(data, -1, "解锁解析失败"))
                    }
                })
    }

    /**
     * The source tag sent to the server is "zhixin" unless AppConfig.isChiral() selects "chiral".
     */
    fun addToWrongBook(questionId: String) {
        var from = "zhixin"
        if (AppConfig.isChiral()) {
            from = "chiral"
        }
        questionService.addToWrongBook(questionId, from)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<BaseResponse>() {
                    override fun onNext(t: BaseResponse?) {
                        super.onNext(t)
                        if (t?.code == 1) {
                            wrongAddEvent.postValue(Result(questionId, 1, null))
                        } else {
                            wrongAddEvent.postValue(Result(questionId, -1, t?.msg
                                    ?: "添加到错题本失败"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        wrongAddEvent.postValue(Result(questionId, -1, "添加到错题本失败"))
                    }
                })
    }

    /**
     * Maps the current subject name from SubjectManager to 1 through 4 in the order of the
     * branches. Any other name, including null, falls through to 1, the same as the first branch.
     */
    fun getSubjectType(): Int {
        when (SubjectManager.getInstance().subject_name) {
            "数学" -> return 1
            "物理" -> return 2
            "化学" -> return 3
            "生物" -> return 4
            else -> return 1
        }
    }

    /**
     * Unlike submitAnswer, extra is passed back in success and both failure paths. This lets the
     * caller match a list result to the request it made, even when the request failed.
     */
    fun fetchQuestions(questionId: String?, extra: Int) {
        questionService.queryQuestions(questionId, null, null)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<MultiQuestionsResponse>() {
                    override fun onNext(t: MultiQuestionsResponse?) {
                        super.onNext(t)
                        if (t?.code == 1) {
                            questionListEvent.postValue(Result(t.questions, 1, null, extra))
                        } else {
                            questionListEvent.postValue(Result(null, -1, t?.msg
                                    ?: "获取题目信息失败", extra))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        questionListEvent.postValue(Result(null, -1, "获取题目信息失败", extra))
                    }
                })
    }

    /**
     * Uses the same endpoint as fetchQuestions but keeps only the first question. Success needs
     * result other than -1 and a non-empty list. A non-null reply that fails either check posts
     * its own msg, which may be null, rather than the fallback text.
     */
    fun fetchFirstQuestion(questionId: String?) {
        questionService.queryQuestions(questionId, null, null)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<MultiQuestionsResponse>() {
                    override fun onNext(t: MultiQuestionsResponse?) {
                        super.onNext(t)
                        if (t != null) {
                            if (t.result != -1 && !t.questions.isEmpty()) {
                                questionEvent.postValue(Result(t.questions[0], 1, null))
                                return
                            }
                            questionEvent.postValue(Result(null, -1, t.msg))
                        } else {
                            questionEvent.postValue(Result(null, -1, "获取题目信息失败"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        questionEvent.postValue(Result(null, -1, "获取题目信息失败"))
                    }
                })
    }

    /**
     * Server-side failures use the server msg or a plain fallback, while onError adds a network
     * hint to tell transport errors apart.
     */
    fun fetchQuestionList(questionId: String?) {
        questionService.questionList(questionId)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<QuestionsResponse>() {
                    override fun onNext(t: QuestionsResponse?) {
                        super.onNext(t)
                        if (t?.code == 1) {
                            questionsEvent.postValue(Result(t, 1, null))
                        } else {
                            questionsEvent.postValue(Result(null, -1, t?.msg
                                    ?: "获取问题列表失败"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        questionsEvent.postValue(Result(null, -1, "获取问题列表失败,网络异常"))
                    }
                })
    }

    /**
     * Same success rule as fetchQuestionList (code == 1), posting the whole response on
     * subQuestionsEvent.
     */
    fun fetchSubQuestions(questionId: String?) {
        questionService.subQuestions(questionId)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<SubQuestionsResponse>() {
                    override fun onNext(t: SubQuestionsResponse?) {
                        super.onNext(t)
                        if (t?.code == 1) {
                            subQuestionsEvent.postValue(Result(t, 1, null))
                        } else {
                            subQuestionsEvent.postValue(Result(null, -1, t?.msg
                                    ?: "获取小课问题列表失败"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        subQuestionsEvent.postValue(Result(null, -1, "获取小课问题列表失败"))
                    }
                })
    }

    /**
     * A null id is ignored, and a second call for an id already in flight is dropped silently. A
     * result of 1 posts the new interesting count. Any other result posts no event and only toasts
     * msg when it is non-empty.
     */
    fun addFavorite(questionId: String?, type: Int) {
        if (questionId == null) return
        if (favoritePendingIds.contains(questionId)) return
        favoritePendingIds.add(questionId)
        questionService.favorite(questionId, type)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<InterestingResponse>() {
                    override fun onNext(t: InterestingResponse?) {
                        super.onNext(t)
                        if (t == null) return
                        if (t.result == 1) {
                            favoriteEvent.postValue(QuestionCount(questionId, t.interesting))
                        } else {
                            if (!TextUtils.isEmpty(t.msg)) {
                                ToastUtil.show(t.msg)
                            }
                        }
                        // the id may be requested again one second later
                        Observable.timer(1, TimeUnit.SECONDS)
                                .compose(RxSchedulers.transformer())
                                .subscribe {
                                    favoritePendingIds.remove(questionId)
                                }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        favoritePendingIds.remove(questionId)
                    }
                })
    }

    /**
     * Follows the same guard and timer pattern as addFavorite, using topPendingIds, and reports
     * the server's top count through topEvent.
     */
    fun markTop(top: Int, questionId: String) {
        if (topPendingIds.contains(questionId)) return
        topPendingIds.add(questionId)
        questionService.top(questionId, top)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<TopResponse>() {
                    override fun onNext(t: TopResponse?) {
                        super.onNext(t)
                        if (t == null) return
                        if (t.result == 1) {
                            topEvent.postValue(QuestionCount(questionId, t.top))
                        } else {
                            if (!TextUtils.isEmpty(t.msg)) {
                                ToastUtil.show(t.msg)
                            }
                        }
                        // The id stays blocked for one more second after a reply, whether it
                        // succeeded or not, so rapid repeat taps are ignored. onError frees the id
                        // immediately instead.
                        Observable.timer(1, TimeUnit.SECONDS)
                                .compose(RxSchedulers.transformer())
                                .subscribe {
                                    topPendingIds.remove(questionId)
                                }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        topPendingIds.remove(questionId)
                    }
                })
    }

    /**
     * All ids go out in one request, but the result reports only questionIds[0]. Callers must
     * therefore pass at least one id, and observers see only that first id.
     */
    fun removeQuestions(questionIds: Array<String>) {
        questionService.deleteQuestions(questionIds)
                .compose(RxSchedulers.transformer())
                .subscribe(object : ZXSubscriber<BaseResponse>() {
                    override fun onNext(t: BaseResponse?) {
                        super.onNext(t)
                        if (t?.code == 1) {
                            removeEvent.postValue(Result(questionIds[0], 1, null))
                        } else {
                            removeEvent.postValue(Result(questionIds[0], -1, t?.msg
                                    ?: "移除失败"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        removeEvent.postValue(Result(questionIds[0], -1, "移除失败"))
                    }
                })
    }

    /**
     * The log line runs before the null check, so null ids are still logged. Nothing is stored
     * when the id is null or QuestionCache has no entry for it. Empty or null content removes the
     * answer at subIndex, while any other text replaces it. For example, caching "" at index 2
     * clears a previously stored answer there.
     */
    fun cacheAnswer(questionId: String?, subIndex: Int, content: String?) {
        Logger.debug("setCacheFillAnswer", "questionId=$questionId, subIndex=$subIndex, content=$content")
        if (questionId == null) return
        val cacheEntry = QuestionCache.getInstance().get(questionId)
                ?: return
        if (TextUtils.isEmpty(content)) {
            cacheEntry.answers.remove(subIndex)
        } else {
            cacheEntry.answers.put(subIndex, content!!)
        }
    }

    fun openLabels(activity: Activity, index: Int, count: Int, labels: String) {

    }

    /**
     * Only the positive button has a handler; choosing it leads to navigateToSubject.
     */
    fun showJumpDialog(activity: Activity) {
        MaterialDialog.Builder(activity)
                .content("发帖成功，是否跳转论坛APP查看帖子？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { dialog, which ->
                    navigateToSubject(activity, dialog, which)
                }
                .show()
    }

    /**
     * Dismisses the dialog first, then reads the subject name at the time of the tap and hands it
     * to SubjectNavigator to decide where to go.
     */
    private fun navigateToSubject(activity: Activity, dialog: MaterialDialog, which: DialogAction) {
        dialog.dismiss()
        val subjectName = SubjectManager.getInstance().getSubject_name()
        Logger.info("navig subject : $subjectName")
        SubjectNavigator.navigate(activity, subjectName)
    }
}
