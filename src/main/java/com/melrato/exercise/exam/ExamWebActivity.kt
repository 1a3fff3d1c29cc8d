package com.melrato.exercise.exam

import android.text.TextUtils
import com.melrato.app.function.upload_answer.UploadTask
import com.melrato.app.util.Logger
import com.melrato.app.util.ToastUtil
import com.google.gson.Gson
import kotlinx.coroutines.launch
import typeref.TypeHolder

class StringListType : TypeHolder<ArrayList<String>>()

class IntStringMapType : TypeHolder<HashMap<Int,String>>()

class UploadCallback(val activity: ExamWebActivity, val questionId: String, val imageIndex: Int, val subIndex: Int,
                     val tempPaths: MutableList<String>, val tempIndex: Int, val requestPath: MutableList<String>,
                     val requestSize: Int, val subAnswer: UploadTask.UploadParams, val index: Int) : UploadTask.UploadListener {
    override fun onProgress(progress: Double) {
        reportProgress(progress)
    }

    var lastProgressTime = 0L

    fun reportProgress(progress: Double) {
        val nowTime = System.currentTimeMillis()
        // The absolute difference also throttles if the clock jumps back. Calls at 0, 300 and 600
        // ms send only the first and third.
        if (Math.abs(nowTime - lastProgressTime) < 500) { // at most one progress update every 500 ms
            return
        }
        lastProgressTime = nowTime
        Logger.e("update progress $subIndex,${progress / 100}")
        activity.coroutineScope.launch {
            // Progress arrives as a percentage and is passed as a fraction, e.g. 45.0 becomes
            // 0.45.
            activity.adapter.loadQuestionUrl(questionId, "javascript:handelProgress('$subIndex',${progress / 100},$imageIndex)")
        }
    }

    override fun onSuccess(path: String) {
        activity.coroutineScope.launch {
            activity.echoImage(questionId, path, imageIndex, subIndex)
            // Empty paths and indexes outside tempPaths are not recorded, so they never count
            // toward requestSize.
            if (!TextUtils.isEmpty(path) && tempPaths.size > tempIndex) {
                tempPaths[tempIndex] = path
                requestPath.add(path)
                // The answer is submitted only once every requested image has succeeded; a failure
                // never adds to requestPath.
                if (requestPath.size == requestSize) {
                    val result = activity.filterUploaded("$questionId$subIndex", tempPaths)
                    // This return also skips the success toast and the upload state reset below.
                    if (activity.isAutoSubmit) return@launch

                    activity.saveSubAnswer(questionId, subIndex, Gson().toJson(result))
                    activity.viewModel.submitImageAnswer(subAnswer.answerId, subAnswer.answerIndex, index, Gson().toJson(result), activity.examId)
                }
                ToastUtil.e("图片上传成功")
            }
            Logger.e("onSuccess reduceUpPic :$questionId$subIndex")
            // The state is reset on every success, even when the path was empty.
            activity.setUploadState("$questionId$subIndex")
        }
    }

    override fun onFailure(e: Throwable) {
        ToastUtil.e("图「${tempIndex + 1}」上传失败，请稍后再试")
        activity.coroutineScope.launch {
            activity.setUploadState("$questionId$subIndex")
            activity.adapter.loadQuestionUrl(questionId, "javascript:imgUploadFail('$subIndex',$imageIndex)")
        }
    }
}
