/*
 * Consumes the reply to a set-difficulty request. Code 1 is accepted silently, any other code
 * shows the server message when non-empty, and a null reply is ignored.
 */
package com.melrato.exercise.exam

import android.text.TextUtils
import com.melrato.app.api.rxjava.ZXSubscriber
import com.melrato.app.bean.contest.SetDiffcultResponse
import com.melrato.app.util.ToastUtil

class SetDifficultySubscriber : ZXSubscriber<SetDiffcultResponse?>() {
    override fun onNext(response: SetDiffcultResponse?) {
        super.onNext(response)
        response?.let {
            if (it.code == 1) {

            } else {
                if (!TextUtils.isEmpty(it.msg)) {
                    ToastUtil.show(it.msg)
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        super.onError(e)
    }
}
