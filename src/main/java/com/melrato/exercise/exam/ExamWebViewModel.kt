/*
 * Backs an exam screen by sending one ContestService or QuestionService request per public call
 * and posting the outcome to an event field the screen observes. Fetches run through
 * RxSchedulers.applySchedulers and hand results to anonymous ZXSubscriber objects or to the small
 * subscriber classes in this package. Answer submissions keep QuestionCache in step with the
 * server, and on rejection they post a re-fill tip through messageLiveData. Image answers pass
 * through two steps. requestStoragePermission opens the picker with a remaining-count limit, and
 * compressImageObservable shrinks oversized pictures before their paths are submitted.
 */
package com.melrato.exercise.exam

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melrato.app.activity.study.question.QuestionCache
import app.net.error.RxSchedulers
import com.melrato.app.api.rxjava.ZXSubscriber
import com.melrato.app.bean.AwardResponse
import com.melrato.app.bean.contest.ExamExplainResponse
import com.melrato.app.bean.contest.ExamQuestionsResponse
import com.melrato.app.bean.course.InterestingResponse
import com.melrato.app.bean.course.TopResponse
import com.melrato.app.bean.exercise.MultiQuestionsResponse
import app.camera.CameraHelper
import app.network.ApiClient
import com.melrato.app.network.bean.BaseResponse
import app.download.FileUtil
import app.util.Logger2 as Logger
import com.melrato.app.util.ToastUtil
import com.melrato.app.widget.dialog.PermissionDialog
import com.melrato.libbase.R
import com.melrato.libbase.utils.SingleLiveEvent
import com.luck.picture.lib.entity.LocalMedia
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import id.zelory.compressor.Compressor
import java.io.File
import rx.Observable
import rx.Subscriber
import com.melrato.app.service.ContestService
import service.QuestionService
import com.luck.picture.lib.listener.OnResultCallbackListener

class ExamWebViewModel : ViewModel() {

    val intLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Each event field is filled only by its matching method below. questionsLiveData and
     * examQuestionsLiveData also receive null when their request errors.
     */
    val questionsLiveData = SingleLiveEvent<MultiQuestionsResponse?>()
    var examQuestionsLiveData = SingleLiveEvent<ExamQuestionsResponse?>()
    val explainLiveData = SingleLiveEvent<ExamExplainResponse?>()
    val awardLiveData = SingleLiveEvent<AwardResponse?>()
    val topLiveData = SingleLiveEvent<TopResult?>()
    val interestingLiveData = SingleLiveEvent<InterestingResult?>()
    val messageLiveData = SingleLiveEvent<String?>()

    /**
     * Both services come from the shared Retrofit instance and are created once per view model.
     */
    private val contestService: ContestService = ApiClient.getRetrofit().create(ContestService::class.java)
    private val questionService: QuestionService = ApiClient.getRetrofit().create(QuestionService::class.java)

    /**
     * PermissionX runs this before the first request and again after a denial that can be retried.
     * Cancel only dismisses the dialog, and showRequestReasonDialog hands the dialog back to
     * PermissionX to continue the flow. The storage explanation is set only when PermissionX
     * passes a non-empty permission list.
     */
    private fun onStorageDeniedRetry(activity: FragmentActivity, callback: ExplainScope, list: List<String>) {
        val dialog = PermissionDialog(activity, "权限申请", list)
        dialog.show()
        dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener { view: View -> dismissDialog(dialog, view) }
        if (list.size != 0)
            dialog.setMessage(activity.getString(R.string.permission_storage_exam))
        callback.showRequestReasonDialog(dialog)
    }

    private fun dismissDialog(dialog: PermissionDialog, view: View?) {
        dialog.dismiss()
    }

    /**
     * This mirrors onStorageDeniedRetry for permissions that can no longer be requested in-app.
     * showForwardToSettingsDialog lets the positive button lead to the system settings, while
     * cancel just dismisses.
     */
    private fun onStorageDeniedSettings(activity: FragmentActivity, callback: ForwardScope, list: List<String?>) {
        val dialog = PermissionDialog(activity, "权限申请", list)
        dialog.show()
        dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener { view: View -> dismissSettingsDialog(dialog, view) }
        if (list.size != 0)
            dialog.setMessage(activity.getString(R.string.permission_storage_exam))
        callback.showForwardToSettingsDialog(dialog)
    }

    private fun dismissSettingsDialog(dialog: PermissionDialog, view: View?) {
        dialog.dismiss()
    }

    /**
     * The picker opens only when granted is true, and a denial does nothing. The pick limit is 5
     * minus count, with 0 for any count above 5. For example, count 2 gives 3, count 0 gives 5,
     * and count 5 or 7 gives 0.
     */
    private fun onImagesPermissionResult(
        count: Int,
        activity: FragmentActivity,
        callback: OnResultCallbackListener<LocalMedia>?,
        granted: Boolean,
        grantedList: List<String?>?,
        deniedList: List<String?>?
    ) {
        if (granted) {
            if (count != 0) {
                CameraHelper.pickImages(activity, if (count > 5) 0 else 5 + -count, callback)
            } else {
                CameraHelper.pickImages(activity, 5, callback)
            }
        }
    }

    /**
     * index holds the interesting value that was sent in the request, while interesting holds the
     * value the server returned.
     */
    class InterestingResult(val questionId: String, val interesting: Int, val index: Int) {}

    /**
     * index holds the top value that was sent in the request, while top holds the value the server
     * returned.
     */
    class TopResult(val questionId: String, val top: Int, val index: Int) {}

    /**
     * 超出宽高限制的图片压缩后返回新路径
     */
    private fun compressImage(imagePath: String, context: Context, subscriber: Subscriber<in String?>) {
        val file = File(imagePath)
        // 图片宽高限制
        val op = BitmapFactory.Options()
        op.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, op)
        val widthLimit = 1080
        val heightLimit = 1920
        // Either dimension over its limit triggers the type check. A 1080x2400 image qualifies
        // because of its height alone.
        if (op.outWidth > widthLimit || op.outHeight > heightLimit) {
            var suffix = ""
            var format: Bitmap.CompressFormat? = null
            if (imagePath.endsWith(".jpg") || imagePath.endsWith("jpeg")) {
                suffix = "jpg"
            } else if (imagePath.endsWith(".png")) {
                suffix = "png"
            } else if (imagePath.endsWith(".gif")) {
                suffix = "gif"
            }
            if (TextUtils.isEmpty(suffix)) {
                subscriber.onError(Throwable("图片类型不支持 ： $imagePath"))
                return
            }
            // Compressed copies go into a live_chat folder under the app storage path, never
            // beside the source file.
            val compressedPath = FileUtil.getStoragePath(context) + "/live_chat"
            if ("jpg" == suffix) {
                format = Bitmap.CompressFormat.JPEG
            } else if ("png" == suffix) {
                format = Bitmap.CompressFormat.PNG
            }
            if (format != null) {
                val compress = Compressor.Builder(context)
                    .setMaxWidth(widthLimit.toFloat())
                    .setMaxHeight(heightLimit.toFloat())
                    .setQuality(80)
                    .setCompressFormat(format)
                    .setDestinationDirectoryPath(compressedPath)
                    .build()
                // compressToFile writes a new file, so the emitted path differs from imagePath. A
                // 3000x2000 .png ends up at most 1080 wide.
                subscriber.onNext(compress.compressToFile(file).absolutePath)
            } else {
                subscriber.onNext(imagePath)
            }
        } else {
            subscriber.onNext(imagePath)
        }
        // Every onNext branch reaches this line. The unsupported-type branch returns earlier
        // because onError has already ended the stream.
        subscriber.onCompleted()
    }

    fun postRefillAnswerTip(questionIndex: Int, subIndex: Int) {
        // questionIndex and subIndex are 0-based, while the tip is 1-based: questionIndex 0,
        // subIndex 2 reads "第1题第3小题".
        messageLiveData.postValue("请重新填写第" + (questionIndex + 1) + "题第" + (subIndex + 1) + "小题的答案")
    }

    /**
     * An empty string or "[]" removes the sub-index entry, and anything else replaces it. A
     * question missing from QuestionCache is left untouched.
     */
    fun updateAnswerCache(questionId: String, subIndex: Int, content: String) {
        val entity = QuestionCache.getInstance().get(questionId)
        entity?.let {
            if (TextUtils.isEmpty(content) || content == "[]") {
                it.answers.remove(subIndex)
            } else {
                it.answers.put(subIndex, content)
            }
        }
    }

    /**
     * SetDifficultySubscriber handles the reply and only toasts a non-empty failure message, so
     * callers get no success signal.
     */
    fun setDifficulty(questionId: String?, subIndex: Int, difficult: Int) {
        Logger.logWithTag("setDifficult", "questionId = $questionId, subIndex = $subIndex, difficult = $difficult")
        contestService.setDifficult(questionId, subIndex, difficult)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(SetDifficultySubscriber())
    }

    /**
     * A null questionId drops the call silently. Otherwise questionId must parse as an integer,
     * because Integer.valueOf throws NumberFormatException before any request is sent.
     * SubmitAnswerSubscriber receives this view model so it can post the re-fill tip, and on
     * success it writes paths into QuestionCache.
     */
    fun submitImageAnswer(questionId: String?, subIndex: Int, questionIndex: Int, paths: String, examId: Int) {
        questionId ?: return
        Logger.log("提交答案 - img_answer " + paths)
        contestService.submitImageAnswer(examId, Integer.valueOf(questionId), subIndex, 0, paths)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(SubmitAnswerSubscriber(questionId, paths, subIndex, this, questionIndex))
    }

    /**
     * This follows the same questionId rules as submitImageAnswer. Success does not touch
     * QuestionCache, and both a rejected reply and a network error post the re-fill tip.
     */
    fun submitChoiceAnswer(examId: Int, questionId: String?, subIndex: Int, questionIndex: Int, checkResult: String) {
        questionId ?: return
        contestService.submitChoiceAnswer(examId, Integer.valueOf(questionId), subIndex, checkResult)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : ZXSubscriber<BaseResponse?>() {
                override fun onNext(baseResponse: BaseResponse?) {
                    super.onNext(baseResponse)
                    baseResponse?.let {
                        if (it.code == 1) {
                            Logger.log("提交答案成功--选择题")
                        } else {
                            Logger.log("提交答案失败--选择题")
                            if (!TextUtils.isEmpty(it.msg)) {
                                ToastUtil.show(it.msg)
                            }
                            postRefillAnswerTip(questionIndex, subIndex)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    postRefillAnswerTip(questionIndex, subIndex)
                }
            })
    }

    /**
     * This deletes the app-specific external Pictures directory with everything in it. A missing
     * directory, or any exception during deletion, is ignored.
     */
    fun clearPictureCache(context: Context) {
        try {
            val fileDir = context.getExternalFilesDir("Pictures")
            if (fileDir != null && fileDir.exists()) {
                fileDir.deleteRecursively()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Compression starts only when the observable is subscribed, on whatever scheduler the caller
     * chooses. The stream emits one path and completes, or it errors for an unsupported type.
     */
    fun compressImageObservable(context: Context, imagePath: String): Observable<String?>? {
        return Observable.create<String?> { subscriber -> compressImage(imagePath, context, subscriber) }
    }

    /**
     * A successful deletion leaves QuestionCache as it is, because DeleteAnswerSubscriber only
     * logs or toasts.
     */
    fun deleteAnswer(id: Int, questionId: String?, subIndex: Int, code: String) {
        contestService.deleteAnswer(id, questionId, subIndex, code)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(DeleteAnswerSubscriber(id, questionId, subIndex))
    }

    /**
     * 获取试卷的奖励
     * @param id Int
     */
    fun fetchAward(id: Int) {
        // The response is posted as received, including null. An error posts nothing, so observers
        // see no value on failure.
        contestService.getAward(id).compose(RxSchedulers.applySchedulers())
            .subscribe(object : ZXSubscriber<AwardResponse?>() {
                override fun onNext(response: AwardResponse?) {
                    super.onNext(response)
                    awardLiveData.postValue(response)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    /**
     * The reply is only logged by ImageAnswerSubscriber, and nothing reaches an event field.
     */
    fun fetchImageAnswers(id: Int, questionId: String?) {
        contestService.getImageAnswers(id, questionId)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(ImageAnswerSubscriber())
    }

    /**
     * 获取试卷的解析
     * @param id Int
     */
    fun fetchExplain(id: Int) {
        // This behaves like fetchAward: a received response, null included, is posted, and an
        // error posts nothing.
        contestService.getExplain(id).compose(RxSchedulers.applySchedulers())
            .subscribe(object : ZXSubscriber<ExamExplainResponse?>() {
                override fun onNext(response: ExamExplainResponse?) {
                    super.onNext(response)
                    explainLiveData.postValue(response)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    public override fun onCleared() {
        super.onCleared()
    }

    /**
     * 获取试卷的题目列表
     * @param id Int
     */
    fun fetchExamQuestions(id: Int) {
        // Errors post null, so an observer receiving null cannot tell a failed request from an
        // empty reply.
        contestService.getExamQuestions(id)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : ZXSubscriber<ExamQuestionsResponse?>() {
                override fun onNext(response: ExamQuestionsResponse?) {
                    super.onNext(response)
                    examQuestionsLiveData.postValue(response)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    examQuestionsLiveData.postValue(null)
                }
            })
    }

    /**
     * Only result 1 posts an InterestingResult, and other results are silent. questionId!! throws
     * if the caller passed null, but only after a successful reply arrives.
     */
    fun fetchInteresting(questionId: String?, interesting: Int) {
        questionService.requestInteresting(questionId, interesting)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : ZXSubscriber<InterestingResponse?>() {
                override fun onNext(interestingResponse: InterestingResponse?) {
                    super.onNext(interestingResponse)
                    if (interestingResponse == null) {
                        return
                    }
                    if (interestingResponse.result == 1) {
                        interestingLiveData.postValue(
                            InterestingResult(
                                questionId!!,
                                interestingResponse.interesting,
                                interesting
                            )
                        )
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    /**
     * The second request argument is fixed at 1, and errors post null to questionsLiveData.
     */
    fun fetchMultiQuestions(quesId: String, examId: Int) {
        questionService.getMultiQuestions(quesId, 1, examId).compose(RxSchedulers.applySchedulers())
            .subscribe(object : ZXSubscriber<MultiQuestionsResponse?>() {
                override fun onNext(response: MultiQuestionsResponse?) {
                    super.onNext(response)
                    questionsLiveData.postValue(response)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    questionsLiveData.postValue(null)
                }
            })
    }

    /**
     * Result 1 posts a TopResult, any other result toasts a non-empty msg, and a null reply or an
     * error does nothing.
     */
    fun fetchTop(top: Int, questionId: String) {
        questionService.requestTop(questionId, top)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : ZXSubscriber<TopResponse?>() {
                override fun onNext(topResponse: TopResponse?) {
                    super.onNext(topResponse)
                    if (topResponse == null) {
                        return
                    }
                    if (topResponse.result == 1) {
                        topLiveData.postValue(TopResult(questionId, topResponse.top, top))
                    } else {
                        if (!TextUtils.isEmpty(topResponse.msg)) {
                            ToastUtil.show(topResponse.msg)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    /**
     * PermissionX asks for storage read and camera access. It calls onExplainRequestReason before
     * the request and after retryable denials, and onForwardToSettings for denials that need the
     * settings screen. It finally calls request, which opens the picker only if granted is true.
     * callback defaults to null and is handed to the picker to receive the chosen media.
     */
    fun requestStoragePermission(
        activity: FragmentActivity,
        list: List<String>?,
        count: Int,
        callback: OnResultCallbackListener<LocalMedia>? = null
    ) {
        PermissionX.init(activity).permissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        ).explainReasonBeforeRequest().onExplainRequestReason { scope: ExplainScope, list: List<String> ->
            onStorageDeniedRetry(
                activity,
                scope,
                list
            )
        }.onForwardToSettings { scope: ForwardScope, list: List<String?> ->
            onStorageDeniedSettings(
                activity,
                scope,
                list
            )
        }.request { granted: Boolean, grantedList: List<String?>?, deniedList: List<String?>? ->
            onImagesPermissionResult(
                count,
                activity,
                callback,
                granted,
                grantedList,
                deniedList
            )
        }
    }
}
