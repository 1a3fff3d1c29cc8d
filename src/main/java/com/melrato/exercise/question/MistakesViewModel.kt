/*
 * Loads the user's wrong-question list and sends "interesting" and "top" changes through a
 * Retrofit service that is created once in `init`. Each request runs on IO and is delivered on the
 * main thread. `mistakeList` receives id and note pairs, or null on any failure. Successful mark
 * updates go out as one-shot `QuestionCount` events. Failures show the server's message or a fixed
 * fallback toast.
 */
package com.melrato.exercise.question

import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.net.error.RxSchedulers
import com.melrato.app.api.rxjava.ZXSubscriber
import com.melrato.app.bean.course.InterestingResponse
import com.melrato.app.bean.course.TopResponse
import com.melrato.app.bean.questions.WrongQuestionListResponse
import app.network.ApiClient
import com.melrato.app.util.ToastUtil
import com.melrato.libbase.utils.SingleLiveEvent

import api.MistakeNoteApi

class MistakesViewModel : ViewModel() {

    private val questionService: MistakeNoteApi

    /**
     * Each element is a two-item array of question id and note. Null means the load failed, which
     * differs from an empty list.
     */
    val mistakeList = MutableLiveData<List<Array<String?>>>()

    val interestingEvent = SingleLiveEvent<QuestionViewModel.QuestionCount>()

    val topEvent = SingleLiveEvent<QuestionViewModel.QuestionCount>()
    init {
        // Any exception from setup or service creation is printed and rethrown, so the ViewModel
        // cannot be built without a working service.
        questionService = try {
            ApiClient.setup()
            ApiClient.getRetrofit().create(MistakeNoteApi::class.java)
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            throw RuntimeException("MistakesViewModel init error")
        }
    }

    fun loadWrongQuestions(uuid: String?, site: String, subject: String) {
        questionService
            .getWrongQuestions(uuid, 1, site, subject)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ZXSubscriber<WrongQuestionListResponse>() {
                override fun onNext(response: WrongQuestionListResponse?) {
                    super.onNext(response)
                    // Only code 1 counts as success. An empty `itemList` still posts an empty list
                    // rather than null.
                    if (response != null && response.code == 1) {
                        val list = ArrayList<Array<String?>>()
                        for (item in response.itemList) {
                            list.add(arrayOf(item.question_id, item.note))
                        }
                        mistakeList.postValue(list)
                    } else {
                        mistakeList.postValue(null)
                        ToastUtil.show(response?.msg ?: "获取错题列表失败")
                    }
                }

                // Transport or parsing errors are handled like a rejected response: null is posted
                // and the fallback toast is shown.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    mistakeList.postValue(null)
                    ToastUtil.show("获取错题列表失败")
                }
            })
    }

    fun markInteresting(questionId: String?, value: Int) {
        questionService.setInteresting(questionId, value)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ZXSubscriber<InterestingResponse>() {
                override fun onNext(response: InterestingResponse?) {
                    super.onNext(response)
                    // A null response is ignored, with no event and no toast.
                    if (response == null) return
                    if (response.result == 1)
                        // `questionId` must be non-null when the server reports success, or this
                        // line throws.
                        interestingEvent.postValue(QuestionViewModel.QuestionCount(questionId!!, response.interesting))
                    else if (!TextUtils.isEmpty(response.msg))
                        ToastUtil.show(response.msg)
                }

                // Errors are passed only to `ZXSubscriber`. No event or toast is produced here.
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    /**
     * The parameter order differs from `setTop`, which takes the question id first.
     */
    fun markTop(top: Int, questionId: String) {
        questionService.setTop(questionId, top)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ZXSubscriber<TopResponse>() {
                override fun onNext(response: TopResponse?) {
                    super.onNext(response)
                    if (response == null) return
                    if (response.result == 1)
                        // The posted count comes from the server's `top` value, not from the
                        // requested `top`.
                        topEvent.postValue(QuestionViewModel.QuestionCount(questionId, response.top))
                    else if (!TextUtils.isEmpty(response.msg))
                        ToastUtil.show(response.msg)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }
}
