/*
 * A ViewModel that checks for a stored token, asks the server for user info, and reports the
 * result through resultEvent; it also reads a batch number from a content provider. checkToken is
 * the entry point: if hasToken finds a token it calls fetchUserInfo, and the subscriber turns the
 * response or error into a NetCallBack. Every path through checkToken posts one NetCallBack, with
 * status 1 for success and -1 for failure.
 */
package com.melrato.libbase.pad.expire

import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import app.net.error.RxSchedulers
import com.melrato.app.api.rxjava.ZXSubscriber
import com.melrato.app.bean.callback.NetCallBack
import com.melrato.app.bean.user.UserInfo3
import app.network.ApiClient
import com.melrato.app.util.AppContext
import com.melrato.libbase.utils.SingleLiveEvent
import retrofit2.adapter.rxjava.HttpException
import app.api.SubjectApi
import auth.TokenManager

class InvalidTokenVM : ViewModel() {
    /**
     * Because of lazy, the Retrofit service is created on the first request, not when the
     * ViewModel is built.
     */
    private val userService by lazy { ApiClient.getRetrofit().create(SubjectApi::class.java) }
    val resultEvent = SingleLiveEvent<NetCallBack<UserInfo3>>()

    private fun hasToken(): Boolean {
        return !TextUtils.isEmpty(TokenManager.instance.token)
    }

    private fun fetchUserInfo() {
        userService.userInfo()
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ZXSubscriber<UserInfo3>() {
                override fun onNext(userInfo3: UserInfo3?) {
                    super.onNext(userInfo3)
                    // Only response code 1 counts as success. A null body falls to the else branch
                    // and gets the default message.
                    if (userInfo3?.code == 1) {
                        resultEvent.postValue(NetCallBack(userInfo3, 1, ""))
                    } else {
                        resultEvent.postValue(NetCallBack(null, -1, userInfo3?.message ?: "请求异常"))
                    }
                }

                // An HttpException with code 403 gets the token-failure message; any other error
                // gets the generic network message.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // HTTP 403 means the token is no longer accepted
                    if (e is HttpException && e.code() == 403) {
                        resultEvent.postValue(NetCallBack(null, -1, "token失效"))
                    } else {
                        resultEvent.postValue(NetCallBack(null, -1, "网络异常"))
                    }
                }
            })
    }

    fun checkToken() {
        // Check for a token up to two times before giving up
        var tokenFound = false
        for (i in 0 until 2) {
            tokenFound = hasToken()
            if (tokenFound) {
                break
            }
        }
        // With no token, no request is made and the failure is posted at once.
        if (tokenFound) {
            fetchUserInfo()
        } else {
            resultEvent.postValue(NetCallBack(null, -1, "未获取到Token"))
        }
    }

    /** Reads the launcher batch number from the launcher's content provider, or 0 if unavailable. */
    fun getLauncherBatch(): Int {
        val uri = Uri.parse("content://com.melrato.launcher.infoProvider/info")
        val cursor: Cursor? =
            AppContext.getContext().contentResolver.query(uri, null, null, null, null)
        var batch = 0

        // A null or empty cursor leaves batch at 0, and so does a missing column, whose index is
        // -1.
        if (cursor != null && cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex("launcher_batch")
            if (columnIndex >= 0) {
                batch = cursor.getInt(columnIndex)
            }
        }
        // The safe call closes the cursor when the query returned one, whether or not a row was
        // read.
        cursor?.close()
        return batch
    }
}
