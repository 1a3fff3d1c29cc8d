/*
 * Consumes the reply to an image-answer query. When its code is 1, it logs each entry's question
 * index and images, and a null reply or any other code does nothing.
 */
package com.melrato.exercise.exam

import com.melrato.app.api.rxjava.ZXSubscriber
import com.melrato.app.bean.contest.ImageAnswerResponse
import app.util.Logger2 as Logger

class ImageAnswerSubscriber : ZXSubscriber<ImageAnswerResponse?>() {
    override fun onNext(response: ImageAnswerResponse?) {
        super.onNext(response)
        response?.let {
            if (it.code == 1) {
                it.data.forEach {
                    Logger.print("index ${it.question_index} answerImg:${it.images}")
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }
}
