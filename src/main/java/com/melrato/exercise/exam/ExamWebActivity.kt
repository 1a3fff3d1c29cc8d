/*
 * Runs an exam, or a review of a finished one, by showing each question as a web page in a
 * ViewPager2 and acting on URL-style actions that the pages send back. onCreate reads the launch
 * extras, bindViews wires the views and adapter, and observeViewModel subscribes to
 * ExamWebViewModel and starts loading; onExamListLoaded then seeds QuestionCache with locally
 * saved answers, selects the first page and, in exam mode, starts a countdown. Answers are written
 * to the view model cache, the local ExamDb and the server, and the hand-in count is recomputed
 * after each one. Image answers are compressed and uploaded per sub-part, and UploadCallback
 * writes the results back. Submission goes through fetchAward and ends in handleSubmitResult.
 */
package com.melrato.exercise.exam

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.melrato.app.activity.contest.exam.ExamMode
import com.melrato.app.activity.study.question.QuestionCache
import com.melrato.app.activity.study.question.QuestionCacheEntry
import com.melrato.app.bean.AwardResponse
import com.melrato.app.bean.contest.ExamExplainResponse
import com.melrato.app.bean.contest.ExamQuestionsResponse
import com.melrato.app.bean.db.ExamUserAnswers
import com.melrato.app.bean.exercise.MultiQuestionsResponse
import com.melrato.app.bean.exercise.QuestionResponse
import app.upload.UploadAnswerUtil as UploadTask
import com.melrato.app.network.ApiConfig
import com.melrato.app.util.AwardUtil
import com.melrato.app.util.DialogQueue
import app.download.FileUtil
import app.util.Logger2 as Logger
import com.melrato.app.util.ToastUtil
import com.melrato.app.util.UrlParser
import app.util.ActivityStack
import app.net.error.RxSchedulers
import app.network.ApiClient
import com.melrato.app.widget.AwardsDialog
import com.melrato.app.widget.button.StateButton
import com.melrato.app.widget.dialog.QuestionsCardContestDialog
import com.melrato.app.widget.image.viewer.ImageViewerAty
import com.melrato.app.widget.image.viewer.imageitem.BaseImageItem
import com.melrato.app.widget.image.viewer.imageitem.UrlFileImageItem
import com.melrato.exercise.R
import com.melrato.exercise.exam.adapter.CardViewAdapter
import com.melrato.exercise.view.KeyBoard
import com.melrato.libbase.base.BaseActivity
import com.melrato.libbase.utils.NumberUtils
import com.luck.picture.lib.entity.LocalMedia
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import db.ExamDb
import event.ExamFinishEvent
import photo.PhotoResult
import com.luck.picture.lib.listener.OnResultCallbackListener
import viewpager.setPageMargin

import org.greenrobot.eventbus.EventBus
import org.litepal.crud.DataSupport

import rx.Subscriber

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

import kotlin.math.min
import kotlinx.coroutines.launch

class ExamWebActivity : BaseActivity(), View.OnClickListener {
    private lateinit var rootView: View
    private lateinit var pager: ViewPager2
    lateinit var adapter: CardViewAdapter
    private lateinit var keyboard: KeyBoard
    private lateinit var handInBtn: StateButton
    private lateinit var countDownTv: TextView
    private lateinit var questionNumTv: TextView
    private lateinit var scoreTv: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var difficultyTv: TextView

    private lateinit var examDb: ExamDb
    private var host: String? = null
    private var webView: WebView? = null
    private var userAnswers: List<ExamUserAnswers>? = null
    /**
     * Question details keyed by question id, filled by loadQuestions; selectQuestion asks the view
     * model for a question only while it is missing here.
     */
    private val questionCache = HashMap<String, QuestionResponse>()
    /**
     * How many sub-parts of each question must be answered before it counts as done.
     * onExamListLoaded seeds 1 for every question, and loadQuestions replaces it with the real
     * count once the details arrive.
     */
    private val subCountMap = HashMap<String, Int>()
    /**
     * Page order of the exam: a pager position, currentIndex and a card index all index into this
     * list.
     */
    private var questionMarks: List<ExamQuestionsResponse.QuestionMark> = ArrayList()
    private var countDownTimer: CountDownTimer? = null

    private var title: String? = null
    var examId = 0
    private var leftTime = 0
    private var currentIndex = 0
    /**
     * Sub-part chosen by the last selectImg action; uploadImages and addImgProgress read it, and
     * -1 means none has been chosen yet.
     */
    private var currentSubIndex = -1
    /**
     * Seconds since the epoch; showAnswerDate multiplies it by 1000 before formatting.
     */
    private var releaseAt = 0L
    private var mark = 0
    private var totalMark = 0
    private var needPicture = false
    private var offlineAt = 0L
    /**
     * Zero means the exam is entered fresh, and observeViewModel then deletes saved answers.
     * onExplainLoaded may overwrite it, and selectImg compares it with offlineAt to refuse late
     * uploads.
     */
    private var startAt = 0L
    private var questionCount = 0
    private var answeredCount = 0
    /**
     * Set by forceSubmit. Once true, saveAnswer ignores new answers and UploadCallback no longer
     * saves or submits finished image batches.
     */
    private var autoSubmit = false

    private var subId: Int? = null
    /**
     * Text of the fill-in blank that has focus. inputFocus loads the page's current value into it,
     * and the keyboard listener edits it and echoes the whole value back.
     */
    private lateinit var fillValue: String
    private var forecast: String? = null
    private var examMode: ExamMode = ExamMode.EXAM
    private var imagePaths: MutableList<String>? = null

    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.CHINA)
    var coroutineScope = MainScope()
    lateinit var viewModel: ExamWebViewModel
    /**
     * Pending uploads per sub-part, keyed by question id followed by the sub index as text
     * (question "q7", sub 2 gives "q72"). A count above zero blocks new uploads there and blocks
     * hand-in.
     */
    private var uploadCounts = HashMap<String, Int>()
    /**
     * Image codes the user deleted, per sub-part key. filterUploaded drops any path that contains
     * one of them before image answers are saved.
     */
    private var uploadedCodes = HashMap<String, ArrayList<String>>()
    /**
     * Every upload task started, kept so cancelUploads can stop them all on successful submit or
     * on destroy.
     */
    private val uploadTasks = ArrayList<UploadTask>()

    companion object ExamLauncher {
        @JvmStatic
        fun launch(context: Context, title: String?, examMode: ExamMode?, examId: Int, leftTime: Int, releaseAt: Long, needPicture: Boolean, offlineAt: Long, offsetStart: Long) {
            // The extra keys must match those read in onCreate; the start offset travels as
            // "startAt" and the release time as "release_at".
            val startIntent = Intent(context, ExamWebActivity::class.java)
            startIntent.putExtra("title", title)
            startIntent.putExtra("examId", examId)
            startIntent.putExtra("leftTime", leftTime)
            startIntent.putExtra("examMode", examMode)
            startIntent.putExtra("release_at", releaseAt)
            startIntent.putExtra("needPicture", needPicture)
            startIntent.putExtra("offlineAt", offlineAt)
            startIntent.putExtra("startAt", offsetStart)
            // Any ExamWebActivity already on ActivityStack is asked to finish before the new one
            // starts.
            ActivityStack.finishActivity(ExamWebActivity::class.java)
            context.startActivity(startIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_web)
        host = ApiConfig.host()
        // Without an examId nothing can be loaded, so the screen closes at once. examMode has not
        // been read from the intent on this branch, so it still holds EXAM and ExamFinishEvent is
        // posted.
        if (intent.hasExtra("examId")) {
            title = intent.getStringExtra("title")
            examMode = intent.getSerializableExtra("examMode") as ExamMode? ?: ExamMode.EXAM
            examId = intent.getIntExtra("examId", 0)
            leftTime = intent.getIntExtra("leftTime", 0)
            releaseAt = intent.getLongExtra("release_at", 0L)
            needPicture = intent.getBooleanExtra("needPicture", false)
            offlineAt = intent.getLongExtra("offlineAt", 0L)
            startAt = intent.getLongExtra("startAt", 0L)
            bindViews()
            observeViewModel()
        } else {
            if (examMode == ExamMode.EXAM) {
                EventBus.getDefault().post(ExamFinishEvent())
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops UploadCallback coroutines that would otherwise reach the
        // adapter or web views after destroy.
        coroutineScope.cancel()
        // The isInitialized checks are needed because bindViews never runs when the screen closed
        // for lack of an examId.
        if (::adapter.isInitialized) {
            adapter.destroyWebViews()
        }
        if (::keyboard.isInitialized) {
            keyboard.dismiss()
        }
        countDownTimer?.cancel()
        // Uploads still running are cancelled. The list is then cleared so the task objects are
        // not kept.
        cancelUploads()
        uploadTasks.clear()
    }

    fun bindViews() {
        viewModel = ViewModelProviders.of(this)[ExamWebViewModel::class.java]
        rootView = findViewById(R.id.root)
        pager = findViewById(R.id.question_pager)
        handInBtn = findViewById(R.id.btn_confirm)
        countDownTv = findViewById(R.id.tv_count_down)
        scoreTv = findViewById(R.id.tv_score)
        questionNumTv = findViewById(R.id.question_num)
        difficultyTv = findViewById(R.id.question_difficulty)
        progressBar = findViewById(R.id.exam_progressBar)

        scoreTv.setOnClickListener(this)
        handInBtn.setOnClickListener(this)
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.question_card).setOnClickListener(this)

        adapter = CardViewAdapter()
        // Every URL action from a question page enters handleWebAction through this callback.
        adapter.callback = { webView, webId, url -> handleWebAction(webView, webId, url) }
        adapter.examId = examId
        pager.adapter = adapter
        pager.setPageMargin()
        // Swiping fires selectQuestion, which updates the header, the hand-in count and the data
        // for the new page.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectQuestion(position)
            }
        })

        keyboard = KeyBoard(this)
        // The custom keyboard is created and shown up front; the listener turns its keys into
        // fill-in edits.
        keyboard.show()
        keyboard.setListener(mKeyEvent)
    }

    private fun observeViewModel() {
        // Every result from the view model returns through these observers. Award, top,
        // interesting and message results are ignored when null.
        viewModel.examQuestionsLiveData.observe(this) { onExamListLoaded(it) }
        viewModel.explainLiveData.observe(this) { onExplainLoaded(it) }
        viewModel.awardLiveData.observe(this) { if (it != null) handleSubmitResult(it) }
        viewModel.questionsLiveData.observe(this) { loadQuestions(it) }
        viewModel.topLiveData.observe(this) { if (it != null) echoTop(it) }
        viewModel.interestingLiveData.observe(this) { if (it != null) echoInteresting(it) }
        viewModel.messageLiveData.observe(this) { if (it != null) showSubmitError(it) }

        examDb = ExamDb()
        // Cached picture files are cleared on every entry to the screen.
        viewModel.clearPictureCache(applicationContext)
        // A fresh start deletes this exam's saved answers for the current host before the query
        // below runs, so that query finds nothing and no old answers are restored. A resumed exam
        // keeps them.
        if (startAt == 0L) {
            viewModel.fetchExplain(examId)
            DataSupport.deleteAll(ExamUserAnswers::class.java, "host = ? and exam_id = ?", host, "" + examId)
        }
        if (examMode == ExamMode.EXAM) {
            countDownTv.visibility = View.VISIBLE
            handInBtn.visibility = View.VISIBLE
            scoreTv.visibility = View.GONE
            userAnswers = DataSupport.where("host = ? and exam_id = ?", host, "" + examId).find(ExamUserAnswers::class.java)
        } else {
            scoreTv.visibility = View.VISIBLE
            countDownTv.visibility = View.GONE
            handInBtn.visibility = View.GONE
            viewModel.fetchExplain(examId)
            DataSupport.deleteAll(ExamUserAnswers::class.java, "host = ? and exam_id = ?", host, "" + examId)
        }
        // The progress bar stays visible until onExamListLoaded hides it.
        setProgressVisible(true)
        viewModel.fetchExamQuestions(examId)
    }
    private fun setProgressVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun loadQuestions(response: MultiQuestionsResponse?) {
        // The progress bar is hidden for every response, null included, so a failed load does not
        // leave the spinner running.
        setProgressVisible(false)
        if (response != null) {
            // A code of 1 marks success; on any other code only a non-empty message is shown.
            if (response.getCode() == 1) {
                for (question in response.getQuestions()) {
                    val questionId = question.getQuestion_id()
                    val entry = QuestionCache.getInstance().getEntry(questionId)
                    // For a question already submitted, the server's answers marked answered are
                    // copied into the cache entry under the same sub index, so the card and
                    // hand-in count see them.
                    if (question.isSubmitted()) {
                        for (i in question.getUser_answer().indices) {
                            if (question.getUser_answer()[i].getAnswered() == 1) {
                                entry.answers[i] = question.getUser_answer()[i].getAnswer()
                            }
                        }
                        QuestionCache.getInstance().save(entry)
                    }
                    questionCache[questionId] = question
                    var subCount = 0
                    // Type 4 sub-parts count only when needPicture is set. Example: types [1, 4,
                    // 2] give 2 without pictures and 3 with them.
                    for (i in question.getQuestion_type().indices) {
                        if (question.getQuestion_type()[i] != 4 || needPicture) {
                            subCount++
                        }
                    }
                    subCountMap[questionId] = subCount
                }
                // The header difficulty changes now because selectQuestion may have shown "-"
                // while the details were still loading.
                updateDifficulty()
            } else if (!TextUtils.isEmpty(response.getMsg())) {
                ToastUtil.show(response.getMsg())
            }
        }
    }

    private fun echoInteresting(result: ExamWebViewModel.InterestingResult) {
        webView?.let {
            // The result value is placed between single quotes in the script without escaping.
            val js = "javascript:commentEcho('interesting','${result.interesting}')"
            JSHookAop.loadUrl(it, js)
            it.loadUrl(js)
        }
    }

    private fun showSubmitError(message: String) {
        // The dialog cannot be cancelled or auto-dismissed, so only its button closes it.
        MaterialDialog.Builder(context)
            .title("答案提交失败")
            .content(message)
            .cancelable(false)
            .autoDismiss(false)
            .positiveText("确定")
            .onPositive { dialog: MaterialDialog, _: DialogAction -> dialog.dismiss() }
            .build()
            .show()
    }

    private fun echoTop(result: ExamWebViewModel.TopResult) {
        webView?.let {
            val js = "javascript:commentEcho('top','${result.top}')"
            JSHookAop.loadUrl(it, js)
            it.loadUrl(js)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun selectQuestion(index: Int) {
        currentIndex = index
        // The page WebView is forgotten on every page change; handleWebAction stores it again on
        // the next action from that page, and script calls made before then go nowhere.
        webView = null
        val questionId = questionMarks[index].question_id
        // Details are fetched only when not cached; loadQuestions hides the progress bar and
        // refreshes the difficulty when they arrive.
        if (questionCache[questionId] == null) {
            setProgressVisible(true)
            viewModel.fetchMultiQuestions(questionId, examId)
        }
        updateDifficulty()
        questionNumTv.text = (currentIndex + 1).toString()
        updateHandInButton()
        // Saved image answers for the question are requested again each time it is shown.
        viewModel.fetchImageAnswers(examId, questionId)
    }

    private fun showSubmitSuccess() {
        ToastUtil.show("考试交卷成功")
        finish()
    }

    private fun confirmSubmit() {
        // Hand-in is refused while any sub-part still has uploads pending.
        val imgUploading = uploadCounts.values.any { it > 0 }
        if (imgUploading) {
            ToastUtil.showError("图片正在上传，请稍后提交")
            return
        }
        // Moving focus to the root takes it off any input on the page before the dialog opens.
        rootView.requestFocus()
        // Example: 10 questions with 7 done gives a prompt about 3 unfinished questions.
        val message = if (answeredCount < questionCount) {
            String.format("有%d道题目未完成作答，确认交卷吗？", questionCount - answeredCount)
        } else {
            "交卷后无法修改答案，确认交卷吗？"
        }
        MaterialDialog.Builder(this@ExamWebActivity).content(message).positiveText("确定").negativeText("取消").onPositive { dialog: MaterialDialog, _: DialogAction ->
            dialog.dismiss()
            forceSubmit(false)
        }.show()
    }

    @SuppressLint("SetTextI18n")
    private fun updateDifficulty() {
        // The guard covers calls made before questionMarks is loaded, when the list is still
        // empty.
        if (currentIndex < 0 || currentIndex >= questionMarks.size) return
        val questionId = questionMarks[currentIndex].question_id
        val response = questionCache[questionId]
        difficultyTv.text = "难度 " + (if (response != null) response.getDifficult() else "-")
    }

    private fun showQuestionCard() {
        if (questionMarks.isEmpty()) return
        // In exam mode a card is 0 (not done) or 1 (done), and answerNum counts the done cards.
        // Review mode uses the server's is_right flag instead.
        if (examMode == ExamMode.EXAM) {
            val cards: ArrayList<QuestionsCardContestDialog.CardItem> = ArrayList()
            var answerNum = 0
            for (i in questionMarks.indices) {
                val questionId = questionMarks[i].question_id
                val card = QuestionsCardContestDialog.CardItem()
                card.index = i
                card.questionId = questionId
                if (i == currentIndex) card.current = true
                card.state = 0
                val entry = QuestionCache.getInstance().getEntry(questionId)
                if (subCountMap[questionId] != null) {
                    // The entry's answers size counts every sub index holding a saved answer.
                    // Example: subNum 2 with answers at 0 and 1 marks the card done.
                    val subNum: Int = subCountMap[questionId]!!
                    val answerSize = entry.answers.size
                    Logger.debug("quesId = $questionId subNum = $subNum, answerNum = $answerSize")
                    // Here the card is marked done when the answer count reaches the sub-part
                    // count.
                    if (subNum <= answerSize) {
                        card.state = 1
                        answerNum++
                    }
                }
                cards.add(card)
            }
            val dialog = QuestionsCardContestDialog()
            dialog.show(supportFragmentManager)
            dialog.setup(cards, title, currentIndex, answerNum)
            dialog.setOnItemClickListener { _: View?, position: Int ->
                dialog.dismiss()
                // setCurrentItem fires onPageSelected only when the position changes, so
                // selectQuestion is also called directly to cover choosing the current card.
                pager.setCurrentItem(position, false)
                selectQuestion(position)
            }
        } else {
            val cards: ArrayList<QuestionsCardContestDialog.CardItem> = ArrayList()
            for (i in questionMarks.indices) {
                val questionId = questionMarks[i].question_id
                val card = QuestionsCardContestDialog.CardItem()
                card.index = i
                card.questionId = questionId
                if (i == currentIndex) card.current = true
                // Review cards are 2 for right and 3 otherwise. Every card counts toward the total
                // passed to setup.
                card.state = if (questionMarks[i].is_right == 1) 2 else 3
                cards.add(card)
            }
            val dialog = QuestionsCardContestDialog()
            dialog.show(supportFragmentManager)
            dialog.setup(cards, title, currentIndex, cards.size)
            dialog.setOnItemClickListener { _: View?, position: Int ->
                dialog.dismiss()
                pager.setCurrentItem(position, false)
                selectQuestion(position)
            }
        }
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun showAnswerDate() {
        val view: View = LayoutInflater.from(this@ExamWebActivity).inflate(R.layout.dialog_exam_score, null)
        val timeTv = view.findViewById<TextView>(R.id.tv_release_time)
        val scoreTv = view.findViewById<TextView>(R.id.tv_score)
        val totalTv = view.findViewById<TextView>(R.id.tv_total_mark)
        val suggestionTv = view.findViewById<TextView>(R.id.tv_forecast)
        // releaseAt is in seconds, while Date needs milliseconds.
        timeTv.text = "答案公布时间c：" + SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(Date(releaseAt * 1000))
        scoreTv.text = mark.toString()
        totalTv.text = totalMark.toString()
        // The forecast line is shown only when the server sent a non-empty forecast.
        if (!forecast.isNullOrEmpty()) {
            suggestionTv.text = forecast
            suggestionTv.visibility = View.VISIBLE
        } else {
            suggestionTv.visibility = View.GONE
        }
        MaterialDialog.Builder(this@ExamWebActivity).customView(view, false).show()
    }

    private fun saveAnswer(questionId: String, index: Int, answer: String) {
        // After an automatic submit no further answer is taken.
        if (autoSubmit) {
            return
        }
        rootView.requestFocus()
        // The answer goes to three places: the view model cache, the local ExamDb so a resumed
        // exam can restore it, and the server through submitChoiceAnswer.
        viewModel.updateAnswerCache(questionId, index, answer)
        examDb.save(examId, questionId, index, answer)
        // The page sends its own question id. If that id is not in the list, the index of the
        // current page is used instead.
        var questionIndex = questionMarks.indexOfFirst { it.question_id == questionId }
        if (questionIndex == -1) {
            questionIndex = currentIndex
        }
        viewModel.submitChoiceAnswer(examId, questionId, index, questionIndex, answer)
        updateHandInButton()
    }

    @SuppressLint("SetTextI18n")
    private fun updateHandInButton() {
        // The count is rebuilt from zero on each call, so repeated calls never add up.
        answeredCount = 0
        for (question in questionMarks) {
            val quesId = question.question_id
            val entry = QuestionCache.getInstance().getEntry(quesId)
            Logger.debug("updateHandInBtn quesId $quesId")
            if (subCountMap[quesId] != null) {
                val subNum: Int = subCountMap[quesId]!!
                val answerNum = entry.answers.size
                Logger.debug("updateHandInBtn quesId $quesId subNum:$subNum answerNum:$answerNum answer:" + entry.answers)
                // A question counts once its saved answers reach its sub-part count; questions
                // with no entry in subCountMap are never counted.
                if (subNum <= answerNum) {
                    answeredCount++
                }
            }
        }
        handInBtn.text = "交卷（$answeredCount/$questionCount）"
    }

    private fun handleWebAction(webView: WebView, id: String?, action: String?) {
        Logger.debug("web Action:$action")
        // Review mode handles its own smaller set of actions and never stores answers.
        if (examMode != ExamMode.EXAM) {
            handleUrlAction(webView, action)
            return
        }
        // The WebView that sent the action is remembered, so keyboard echoes, progress calls and
        // comment results reach that page.
        this@ExamWebActivity.webView = webView
        if (action == null) return
        if (id == null) return
        // Each action is a URI whose host names the action and whose query carries its parameters.
        // A URI with no host is ignored.
        val uri = Uri.parse(action)
        if (uri.host != null) {
            val map = UrlParser.parseParams(action)
            when (uri.host) {
                "selectImg" -> {
                    // An exam entered at or after offlineAt may not upload images.
                    if (startAt >= offlineAt) {
                        ToastUtil.showError("考试结束后在进入答题的，不能再上传图片")
                        return
                    }
                    // The picker result returns later through a callback, so the target sub-part
                    // is stored in currentSubIndex now and read by uploadImages.
                    val subId = uri.getQueryParameter("subId")?.let { NumberUtils.parseInt(it) }
                    val imgLength = uri.getQueryParameter("imgLen")?.let { NumberUtils.parseInt(it) }
                    if (subId == null) return
                    currentSubIndex = subId
                    imagePaths = null
                    val questionId = questionMarks[currentIndex].question_id
                    val entry = QuestionCache.getInstance().getEntry(questionId)
                    // An image sub-part's answer is a JSON array of paths. It is parsed into
                    // imagePaths so the new images are appended after the existing ones.
                    val value = entry.answers[subId]
                    if (value is String && value.startsWith("[")) {
                        imagePaths = Gson().fromJson(value, object : TypeToken<ArrayList<String>>() {}.type)
                    }
                    // A second batch for the same sub-part is refused until the current one
                    // finishes.
                    val count = uploadCounts[questionId + subId] ?: 0
                    if (count > 0) {
                        ToastUtil.showError("正在上传图片，请稍后再传")
                        return
                    }
                    val existingCount = if (imagePaths == null) 0 else imagePaths!!.size
                    // The existing paths and their count go to the view model's picker request.
                    // Picked items without a real path are dropped before uploading.
                    viewModel.requestStoragePermission(this, imagePaths, existingCount, object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: MutableList<LocalMedia>?) {
                            if (result != null && result.isNotEmpty()) {
                                val available = result.filter { !TextUtils.isEmpty(it.realPath) }
                                if (available.isNotEmpty()) {
                                    uploadImages(available.map { it.realPath })
                                } else {
                                    ToastUtil.show("选择的路径是空的")
                                }
                            }
                        }

                        override fun onCancel() {
                        }
                    })
                }
                "delAnswerImg" -> {
                    val delSubId = uri.getQueryParameter("subId")?.let { NumberUtils.parseInt(it) }
                    val delCode = uri.getQueryParameter("code")
                    if (delSubId == null || TextUtils.isEmpty(delCode)) {
                        return
                    }
                    val questionId = questionMarks[currentIndex].question_id
                    val codeKey = questionId + delSubId
                    // The code is recorded first so a batch still uploading cannot bring the image
                    // back through filterUploaded. The local answer is then trimmed, and the
                    // server is asked to delete the image.
                    addUploadCode(codeKey, delCode!!)
                    removeAnswerImage(questionId, delSubId, delCode)
                    viewModel.deleteAnswer(examId, questionId, delSubId, delCode)
                }
                "inputFocus" -> {
                    // This action reads its parameters from UrlParser's map rather than the URI
                    // query. The stored subId and value become the target and starting text for
                    // the keyboard.
                    subId = map["subId"]?.let { NumberUtils.parseInt(it) }
                    fillValue = map["value"] ?: ""
                    if (subId == null) return
                    keyboard.showKeyboard(this@ExamWebActivity)
                }
                "optionRecord" -> {
                    val optionSubId = map["subId"]?.let { NumberUtils.parseInt(it) }
                    val value = map["value"]
                    keyboard.dismiss()
                    // A missing value or the literal text "null" is not saved, but the keyboard is
                    // dismissed either way.
                    if (optionSubId == null || value == null || value == "null") return
                    // The question id sent by the page is used here, not the current page's id.
                    saveAnswer(id, optionSubId, value)
                }
                "commentQuestion" -> {
                    val commentType = uri.getQueryParameter("type")
                    val commentValue = uri.getQueryParameter("comment")?.let { NumberUtils.parseInt(it) }
                    val questionId = questionMarks[currentIndex].question_id
                    if (commentValue == null) return
                    // "top" and "interesting" go to their own fetches. The results come back
                    // through echoTop or echoInteresting to the remembered WebView.
                    if (commentType == "top") {
                        viewModel.fetchTop(commentValue, questionId)
                        return
                    }
                    if (commentType == "interesting") {
                        viewModel.fetchInteresting(questionId, commentValue)
                    }
                }
                "showImg" -> {
                    val imageUrl = uri.getQueryParameter("src") ?: return
                    showImage(imageUrl)
                }
            }
        }
    }

    fun handleUrlAction(web: WebView, action: String?) {
        if (action == null) return
        val uri = Uri.parse(action)
        if (uri.host == null) return
        webView = web
        when (uri.host) {
            "showImg" -> {
                val imageUrl = uri.getQueryParameter("src") ?: return
                showImage(imageUrl)
            }
            "chooseDifficult" -> {
                // Both parameters must parse, otherwise nothing is sent. The question id comes
                // from the current page, while the index comes from the URL.
                val difficult = uri.getQueryParameter("setdifficult")?.let { NumberUtils.parseInt(it) } ?: return
                val questionIndex = uri.getQueryParameter("question_index")?.let { NumberUtils.parseInt(it) } ?: return
                val questionId = questionMarks[currentIndex].question_id
                viewModel.setDifficulty(questionId, questionIndex, difficult)
            }
            "commentQuestion" -> {
                val commentType = uri.getQueryParameter("type")
                val commentValue = uri.getQueryParameter("comment")?.let { NumberUtils.parseInt(it) }
                val questionId = questionMarks[currentIndex].question_id
                if (commentValue == null) return
                if (commentType == "top") {
                    viewModel.fetchTop(commentValue, questionId)
                } else if (commentType == "interesting") {
                    viewModel.fetchInteresting(questionId, commentValue)
                }
            }
        }
    }

    private fun showImage(imageUrl: String) {
        var url = imageUrl
        // A source shorter than two characters is ignored.
        if (url.length < 2) return
        // A relative path loses one leading slash and gets ApiConfig.imageBase() in front.
        // Example: "/a.png" becomes imageBase + "a.png".
        if (!url.startsWith("http") && !url.startsWith("https")) {
            val imageBase = ApiConfig.imageBase()
            if (url.startsWith("/")) {
                url = url.substring(1)
            }
            url = imageBase + url
        }
        val item = UrlFileImageItem()
        item.setFilePath(url)
        val list = ArrayList<BaseImageItem>()
        list.add(item)
        ImageViewerAty.launch(this, list, 0)
    }

    // 开始上传图片文件
    private fun uploadImages(paths: List<String>) {
        // The question index and sub index are copied now, so a page change during upload does not
        // redirect the results.
        val quesCount = questionMarks.size
        val questionIndex = currentIndex
        if (questionIndex < 0 || questionIndex >= quesCount) {
            ToastUtil.showError("数据异常，稍后重试")
            return
        }
        val questionId = questionMarks[questionIndex].question_id
        val subIndex = currentSubIndex
        val params = UploadTask.UploadParams(examId, questionId, subIndex)
        val uploadedUrls = ArrayList<String>()
        val originalImages = imagePaths
        // When imagePaths exists, pathList is that same list, so the placeholders below are added
        // to it and not to a copy.
        val pathList: MutableList<String> = originalImages ?: ArrayList()
        val uploadCount = paths.size
        val imageCount = originalImages?.size ?: 0
        // At most 5 images per sub-part. Example: 3 saved and 3 picked make 6, so the whole batch
        // is refused.
        if (pathList.size + paths.size > 5) {
            ToastUtil.showError("最多可上传5张图片")
            return
        }
        // 15 × 1024 × 1024 = 15,728,640 bytes. A single file above that rejects the whole batch
        // before any upload starts.
        val maxFileSize = (15 * 1024 * 1024).toLong() // 15兆
        for (path in paths) {
            val fileSize = FileUtil.fileSize(File(path))
            if (fileSize > maxFileSize) {
                ToastUtil.showError("上传失败，图片大小不得超过15M")
                return
            }
        }
        for (path in paths) {
            // Each new image takes a "progress-" placeholder slot. Results and saved answers drop
            // entries with that prefix, so an unfinished slot is never saved.
            pathList.add("progress-0.0&$path")
        }
        // The page draws empty progress entries for the batch before any upload starts.
        addImgProgress(uploadCount)
        // The pending count is set to the batch size, and each image that ends, in success or
        // failure, lowers it by one.
        uploadCounts[questionId + subIndex] = paths.size
        for (i in 0 until uploadCount) {
            val fileIndex = i
            // offset is the image's placeholder slot in pathList. Example: 2 saved images make the
            // first new image slot 2.
            val offset = imageCount + i
            val filePath = paths[fileIndex]
            val observable = viewModel.compressImageObservable(context, filePath)
                ?.compose(RxSchedulers.transformer())
            // Every callback in the batch shares pathList and uploadedUrls. This lets whichever
            // image ends last save the whole sub-part answer.
            val callback = UploadCallback(this@ExamWebActivity,
                questionId,
                fileIndex,
                subIndex,
                pathList,
                offset,
                uploadedUrls,
                uploadCount,
                params,
                questionIndex
            )
            observable?.subscribe(object : Subscriber<String?>() {
                override fun onCompleted() {
                }

                // A compression failure is counted as a finished image, so the pending count drops
                // and the batch can still complete.
                override fun onError(e: Throwable) {
                    ToastUtil.showError(e.message)
                    val key = questionId + subIndex
                    decrementUploadCount(key)
                    callback.onImageFailed()
                }

                override fun onNext(s: String?) {
                    // Each compressed result starts an UploadTask for filePath. The task is kept
                    // in uploadTasks so it can be cancelled.
                    val task = UploadTask(context, params)
                    uploadTasks.add(task)
                    task.upload(this@ExamWebActivity, filePath, callback)
                }
            })
        }
    }

    // 取消图片上传，当答案被提交或者页面被销毁的时候
    fun cancelUploads() {
        for (task in uploadTasks) {
            task.cancel()
        }
    }

    fun decrementUploadCount(key: String, decrementBy: Int = 1) {
        val current = uploadCounts[key] ?: 0
        // The count never goes below zero. Example: current 1 with decrementBy 3 becomes 0.
        if (current > 0) {
            uploadCounts[key] = current - min(decrementBy, current)
        }
    }

    // 上传图片的进度为0
    fun addImgProgress(count: Int) {
        for (i in 0 until count) {
            // The script gets the sub index and a zero-based image index inside the batch.
            // UploadCallback uses the same index for progress and failure calls.
            val jsCall = "javascript:addImgProgress('$currentSubIndex',$i)"
            Logger.debug("jsCall:$jsCall")
            webView?.let {
                JSHookAop.loadUrl(it, jsCall)
                it.loadUrl(jsCall)
            }
        }
    }

    // 删除子题目一张答案
    fun removeAnswerImage(questionId: String, subId: Int, subPaths: String): Int {
        val entry = QuestionCache.getInstance().getEntry(questionId)
        // A sub-part with no answer is left alone and reports 0.
        val answer = entry.answers[subId] ?: return 0
        var count = 0
        var answerJson = ""
        // Every path containing the code is removed. An answer that is not a JSON array leaves
        // answerJson empty, and saving it clears the sub-part.
        if (answer is String && answer.startsWith("[")) {
            val list = Gson().fromJson<ArrayList<String>>(answer, object : TypeToken<ArrayList<String>>() {}.type)
            list.removeAll { it.contains(subPaths) }
            count = list.size
            answerJson = Gson().toJson(list)
        }
        saveSubAnswer(questionId, subId, answerJson)
        return count
    }

    /**
     * The paths are copied into a new list, so the caller's list is never changed.
     */
    fun filterUploaded(codeKey: String, paths: List<String>): List<String> {
        val uploads = uploadedCodes[codeKey] ?: ArrayList()
        val list = ArrayList(paths)
        if (uploads.isNotEmpty()) {
            for (code in uploads) {
                list.removeAll { it.contains(code) }
            }
        }
        return list
    }

    val isAutoSubmit: Boolean
        get() = autoSubmit

    // 一张图片上传结束（成功或失败），释放该子题的一个上传名额
    fun setUploadState(key: String) {
        decrementUploadCount(key)
    }

    fun forceSubmit(auto: Boolean) {
        // fetchAward sends the submission. Its result reaches handleSubmitResult, where the auto
        // flag chooses the dialogs.
        autoSubmit = auto
        viewModel.fetchAward(examId)
    }

    /**
     * Unlike saveAnswer, this skips the autoSubmit check and the server submit. UploadCallback
     * submits image answers itself.
     */
    fun saveSubAnswer(questionId: String, subIndex: Int, subPaths: String) {
        rootView.requestFocus()
        viewModel.updateAnswerCache(questionId, subIndex, subPaths)
        examDb.save(examId, questionId, subIndex, subPaths)
        updateHandInButton()
    }

    fun addUploadCode(codeKey: String, code: String) {
        val uploads = uploadedCodes[codeKey] ?: ArrayList()
        // A code is stored only once, so repeated deletes of one image keep the list free of
        // duplicates.
        if (!uploads.contains(code)) {
            uploads.add(code)
            uploadedCodes[codeKey] = uploads
        }
    }

    // 回显上传的一张图片
    fun echoImage(questionId: String, url: String, answerNum: Int, sheetIndex: Int) {
        var url = url
        // Bare names get the fixed image host in front; full URLs and local /storage paths are
        // passed through unchanged.
        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("/storage")) {
            url = "https://img-exam.example/$url"
        }
        val urls = listOf(url)
        // The page receives the sheet index, a one-element JSON array with the URL, and the image
        // index.
        val jsCall = "javascript:dataEcho('$sheetIndex',${Gson().toJson(urls)},$answerNum)"
        Logger.debug("jsCall:$jsCall")
        adapter.loadQuestionUrl(questionId, jsCall)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            // Request 33 returns picked photo paths through PhotoResult. Empty paths are dropped
            // before uploading.
            33 -> {
                val paths = PhotoResult.getPaths(data)
                if (paths.size > 0) {
                    val available = paths.filter { !TextUtils.isEmpty(it) }
                    if (available.isNotEmpty()) {
                        uploadImages(available)
                    } else {
                        ToastUtil.show("选择的路径是空的")
                    }
                }
            }
            else -> {}
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // Back finishes without submitting; answers already stored in ExamDb stay there.
                R.id.back -> finish()
                R.id.question_card -> showQuestionCard()
                R.id.btn_confirm -> confirmSubmit()
                R.id.tv_score -> showAnswerDate()
            }
        }
        // Click tracking runs for every click, a null view included.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private val mKeyEvent: KeyBoard.KeyBoardListener = object : KeyBoard.KeyBoardListener {
        override fun onInput(value: String?) {
            // Each key adds to the stored value, and echoFill sends the whole value back to the
            // page.
            fillValue += value
            echoFill()
        }

        override fun onDismiss() {
            // On dismiss the page is told that the blank with the stored subId lost focus.
            val jsCall = "javascript:inputBlur($subId)"
            webView?.let {
                JSHookAop.loadUrl(it, jsCall)
                it.loadUrl(jsCall)
            }
        }

        // 删除最后一个字符
        override fun onDelete() {
            if (fillValue.isNotEmpty()) {
                // Only one character is removed per press; nothing happens when the value is
                // already empty.
                fillValue = fillValue.substring(0, fillValue.length - 1)
                echoFill()
            }
        }

        fun echoFill() {
            // jsStringLiteral gives a quoted, escaped script string, so quotes or backslashes
            // typed by the user cannot break the call.
            val jsCall = "javascript:dataEcho($subId,${jsStringLiteral(fillValue)},111)"
            webView?.let {
                JSHookAop.loadUrl(it, jsCall)
                it.loadUrl(jsCall)
            }
        }
    }

    private fun jsStringLiteral(value: String): String {
        return Gson().toJson(value).replace("%", "\\u0025")
    }

    fun handleSubmitResult(response: AwardResponse) {
        // The finish event is posted for every result, success or not.
        EventBus.getDefault().post(ExamFinishEvent())
        if (response.getCode() == 1) {
            // On success the saved answers for this exam are deleted and any remaining uploads are
            // cancelled.
            DataSupport.deleteAll(ExamUserAnswers::class.java, "host = ? and exam_id = ?", host, "" + examId)
            cancelUploads()
            val dialogs: MutableList<Dialog> = ArrayList()
            var awardDialog: AwardsDialog? = null
            if (response.getAwards().size > 0) {
                awardDialog = AwardsDialog(context, response.getAwards()[0], AwardUtil.AwardSource.contest)
                dialogs.add(awardDialog)
            }
            // After a timed submit the award dialog, if any, is queued ahead of a notice that
            // cannot be cancelled and finishes the screen.
            if (autoSubmit) {
                val dialog = MaterialDialog.Builder(context).content("考试时间到，试卷已提交!").cancelable(false).autoDismiss(false).positiveText("确定").onPositive { dialog1, which ->
                    dialog1.dismiss()
                    finish()
                }.build()
                dialogs.add(dialog)
                if (dialogs.isNotEmpty()) {
                    DialogQueue.getInstance().add(dialogs)
                    DialogQueue.getInstance().show()
                }
            } else {
                // After a manual submit the toast and finish wait until the award dialog closes.
                // With no award they happen at once.
                awardDialog?.apply {
                    setOnDismissListener { showSubmitSuccess() }
                    show()
                } ?: showSubmitSuccess()
            }
        } else {
            // A failed timed submit closes the screen from its dialog. A failed manual submit only
            // shows a toast and stays open, so the user can try again.
            if (autoSubmit) {
                MaterialDialog.Builder(context).content("试卷自动提交失败").positiveText("确定").onPositive { dialog, which ->
                    dialog.dismiss()
                    finish()
                }.show()
            } else {
                ToastUtil.show("考试交卷失败")
            }
        }
    }

    fun onExamListLoaded(response: ExamQuestionsResponse?) {
        Logger.debug("onGetExamList $response")
        setProgressVisible(false)
        if (response != null) {
            totalMark = response.total_mark
            questionMarks = response.getQuestions_mark()
            questionCount = questionMarks.size
            // An exam with no questions closes at once.
            if (questionCount == 0) {
                ToastUtil.show("暂无考试内容")
                finish()
                return
            } else {
                // Saved answers are stored as a JSON map from sub index to answer text.
                val answerType = object : TypeToken<Map<Int?, String?>?>() {}.type
                val questionIds = ArrayList<String>()
                val cacheEntries = ArrayList<QuestionCacheEntry>()
                adapter.questions = questionMarks
                // Only item 0 is notified to change after the question list is set.
                adapter.notifyItemChanged(0)
                for (i in questionMarks.indices) {
                    val questionId = questionMarks[i].question_id
                    questionIds.add(questionId)
                    val cacheEntry = QuestionCacheEntry()
                    cacheEntry.index = i
                    cacheEntry.questionId = questionMarks[i].question_id
                    cacheEntry.isRight = questionMarks[i].is_right
                    cacheEntries.add(cacheEntry)
                    var answers: MutableMap<Int, String?>
                    if (userAnswers != null && userAnswers!!.isNotEmpty()) {
                        var old: ExamUserAnswers? = null
                        for (j in userAnswers!!.indices) {
                            // The saved question id is turned into text before comparing, and the
                            // first match is used.
                            if (questionMarks[i].question_id == "" + userAnswers!![j].question_id) {
                                old = userAnswers!![j]
                                break
                            }
                        }
                        if (old != null) {
                            if (!TextUtils.isEmpty(old.answers)) {
                                answers = ApiClient.gson().fromJson(old.answers, answerType)
                                for (sub in answers.keys) {
                                    cacheEntry.answers[sub] = answers[sub]
                                }
                            }
                        }
                    }
                    // Each question starts as needing one answer. loadQuestions later replaces
                    // this with the real sub-part count.
                    subCountMap[questionMarks[i].question_id] = 1
                }
                // The cache entries, with any restored answers, are saved before selectQuestion
                // reads them.
                QuestionCache.getInstance().saveList(cacheEntries)
                // Page 0 is selected directly, since the pager does not report a page change for
                // the page it starts on.
                selectQuestion(0)
                Logger.debug("mExamMode:$examMode mLeftTime：$leftTime ")
                if (examMode == ExamMode.EXAM) {
                    // leftTime is in seconds. Example: 5400 gives a 5,400,000 ms timer that ticks
                    // every second.
                    countDownTimer = object : CountDownTimer((leftTime * 1000).toLong(), 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // The raw zone offset is subtracted because the formatter uses the
                            // local zone. Example: at +8 hours, 90 minutes left gives 5,400,000 −
                            // 28,800,000 ms, which shows as 01:30:00.
                            countDownTv.text = timeFormat.format(millisUntilFinished - TimeZone.getDefault().rawOffset)
                        }

                        override fun onFinish() {
                            rootView.requestFocus()
                            // Focus leaves the inputs, and the automatic submit follows 2 seconds
                            // later.
                            rootView.postDelayed({ forceSubmit(true) }, 2000)
                        }
                    }.start()
                }
            }
        }
    }

    fun onExplainLoaded(ret: ExamExplainResponse?) {
        if (ret != null) {
            // Only a response with code 1 updates startAt, mark and forecast. These feed the
            // late-upload check and the score dialog.
            if (ret.getCode() == 1) {
                startAt = ret.start_at
                mark = ret.mark
                forecast = ret.forecast
            }
        }
    }
}

/**
 * A Gson type token for a list of strings, so the generic type survives erasure.
 */
class StringListType : TypeToken<ArrayList<String>>()

class IntStringMapType : TypeToken<HashMap<Int,String>>()

/**
 * One callback per image of a batch. tempPaths and requestPath are shared by all callbacks of that
 * batch, so whichever image ends last saves and submits the sub-part.
 */
class UploadCallback(val activity: ExamWebActivity, val questionId: String, val imageIndex: Int, val subIndex: Int,
                     val tempPaths: MutableList<String>, val tempIndex: Int, val requestPath: MutableList<String>,
                     val requestSize: Int, val subAnswer: UploadTask.UploadParams, val questionIndex: Int) : UploadTask.UploadCallback {
    override fun onProgress(progress: Double) {
        reportProgress(progress)
    }

    var lastProgressTime = 0L

    fun reportProgress(progress: Double) {
        val nowTime = System.currentTimeMillis()
        // Using abs means a clock that moves backwards still throttles. Example: reports at 0, 300
        // and 600 ms send only the first and third.
        if (Math.abs(nowTime - lastProgressTime) < 500) { // at most one progress update every 500 ms
            return
        }
        lastProgressTime = nowTime
        Logger.e("update progress $subIndex,${progress / 100}")
        // Progress arrives from the upload task, while the web page is updated through the
        // activity's main scope.
        activity.coroutineScope.launch {
            // The percentage is divided by 100 before it is sent; 45 becomes 0.45.
            activity.adapter.loadQuestionUrl(questionId, "javascript:handelProgress('$subIndex',${progress / 100},$imageIndex)")
        }
    }

    override fun onSuccess(path: String) {
        activity.coroutineScope.launch {
            activity.echoImage(questionId, path, imageIndex, subIndex)
            // A success replaces the image's placeholder slot with the server path. An empty path
            // leaves the slot and requestPath unchanged.
            if (!TextUtils.isEmpty(path) && tempPaths.size > tempIndex) {
                tempPaths[tempIndex] = path
                requestPath.add(path)
                // The answer is submitted once every requested image has ended; a failure adds an
                // empty entry to requestPath (onImageFailed) and keeps its placeholder, left out here.
                if (requestPath.size == requestSize) {
                    // The saved answer leaves out unfinished placeholders and any image the user
                    // deleted during the upload.
                    val result = activity.filterUploaded("$questionId$subIndex", tempPaths.filterNot { it.startsWith("progress-") })
                    if (activity.isAutoSubmit) return@launch

                    activity.saveSubAnswer(questionId, subIndex, Gson().toJson(result))
                    activity.viewModel.submitImageAnswer(subAnswer.questionId, subAnswer.subIndex, questionIndex, Gson().toJson(result), activity.examId)
                }
                ToastUtil.e("图片上传成功")
            }
            Logger.e("onSuccess reduceUpPic :$questionId$subIndex")
            // The pending count drops for every success, an empty path included, so the sub-part
            // unblocks.
            activity.setUploadState("$questionId$subIndex")
        }
    }

    /**
     * Set by the first error, so later errors from the same upload are ignored.
     */
    private var failed = false

    override fun onError(e: Throwable) {
        // One failed upload can report more than once; it ends its part of the batch only once.
        if (failed) return
        failed = true
        ToastUtil.e("图「${tempIndex + 1}」上传失败，请稍后再试")
        activity.coroutineScope.launch {
            activity.setUploadState("$questionId$subIndex")
            activity.adapter.loadQuestionUrl(questionId, "javascript:imgUploadFail('$subIndex',$imageIndex)")
            onImageFailed()
        }
    }

    // A failed image (upload or compression) still ends its part of the batch, so when it is the
    // last one the images that did upload are saved and submitted.
    fun onImageFailed() {
        // Adding an empty entry counts the failure toward requestSize without adding a path.
        requestPath.add("")
        // When every image in the batch failed, requestPath holds only empty entries, so nothing
        // is saved.
        if (requestPath.size == requestSize && requestPath.any { it.isNotEmpty() }) {
            val result = activity.filterUploaded("$questionId$subIndex", tempPaths.filterNot { it.startsWith("progress-") })
            if (activity.isAutoSubmit) return
            activity.saveSubAnswer(questionId, subIndex, Gson().toJson(result))
            activity.viewModel.submitImageAnswer(subAnswer.questionId, subAnswer.subIndex, questionIndex, Gson().toJson(result), activity.examId)
        }
    }
}
