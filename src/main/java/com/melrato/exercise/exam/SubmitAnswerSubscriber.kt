/*
 * Finishes an image-answer submission by keeping QuestionCache in step with the server. Only a
 * reply with code 1 writes the submitted paths into the cached answers. A failed reply or a
 * transport error asks the view model to post a re-fill tip for the affected sub-question.
 */
package com.melrato.exercise.exam

import android.text.TextUtils
import com.melrato.app.activity.study.question.QuestionCache
import com.melrato.app.api.rxjava.ZXSubscriberNew
import com.melrato.app.network.bean.BaseResponse
import com.melrato.app.util.ToastUtil

class SubmitAnswerSubscriber(
    private val questionId: String,
    private val paths: String,
    private val subIndex: Int,
    private val model: ExamWebViewModel,
    private val questionIndex: Int
) : ZXSubscriberNew<BaseResponse?>(null) {

    override fun consumeError(e: Throwable): Boolean {
        model.postRefillAnswerTip(questionIndex, subIndex)
        return false
    }

    override fun onSuccess(response: BaseResponse?) {
        if (response != null && response.code == 1) {
            val entity = QuestionCache.getInstance().get(questionId)
            entity?.let {
                // Empty paths mean the answer was cleared, so the sub-index entry is removed
                // rather than stored as an empty string.
                if (TextUtils.isEmpty(paths)) {
                    it.answers.remove(subIndex)
                } else {
                    it.answers.put(subIndex, paths)
                }
            }
        } else {
            // A null response also lands here, in which case it shows no toast but still posts the
            // re-fill tip.
            response?.msg?.let { message ->
                ToastUtil.show(message)
            }
            model.postRefillAnswerTip(questionIndex, subIndex)
        }
    }
}
