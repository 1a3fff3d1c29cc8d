/*
 * Reacts to the reply of an answer-deletion request. On success it logs the ids it was built with,
 * and on any other code it toasts the server message.
 */
package com.melrato.exercise.exam

import com.melrato.app.api.rxjava.ZXSubscriber
import com.melrato.app.network.bean.BaseResponse
import app.util.Logger2 as Logger
import com.melrato.app.util.ToastUtil

class DeleteAnswerSubscriber(private val id: Int, private val questionId: String?, private val subIndex: Int) :
    ZXSubscriber<BaseResponse?>() {
    override fun onNext(response: BaseResponse?) {
        super.onNext(response)
        // A null response does nothing. Only code 1 counts as success, and a failure without msg
        // stays silent.
        response?.let {
            if (it.code == 1) {
                Logger.print("删除答案 - id $id questionId $questionId subIndex$subIndex")
            } else {
                it.msg?.let { message ->
                    ToastUtil.show(message)
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }

}
