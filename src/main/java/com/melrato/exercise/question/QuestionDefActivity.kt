/*
 * Runs a paged exercise session in which each question is a web card in a ViewPager2, with a
 * custom keyboard for typed inputs, answer submission, paid analysis unlocking and adding or
 * removing questions from the wrong book. onCreate reads the trans package, initViews builds the
 * pager, adapter and keyboard, and observeViewModel subscribes to the view model's LiveData and
 * requests the question list. Each handler updates shared state and then rebinds the footer:
 * currentIndex, the questions list, the questionResponses detail map, statusMap and the
 * QuestionCache singleton that holds each question's cached answers. Web pages report user actions
 * as URL-like strings, and handleWebAction dispatches them by host.
 */
package com.melrato.exercise.question

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.melrato.app.activity.study.question.QuestionCache
import com.melrato.app.activity.study.question.QuestionCacheEntry
import com.melrato.app.bean.eventbus.C
import com.melrato.app.bean.eventbus.Event
import com.melrato.app.bean.exercise.ExerciseTransPackage
import com.melrato.app.bean.exercise.QuestionResponse
import com.melrato.app.bean.exercise.QuestionsResponse
import com.melrato.app.bean.exercise.SubmitResponse
import com.melrato.app.bean.exercise.question.AnswerRequest
import com.melrato.app.function.subject.SubjectManager
import app.util.ActivityStack
import com.melrato.app.util.AwardUtil
import app.util.DensityUtils
import com.melrato.app.util.DialogQueue
import app.util.Logger2 as Logger
import app.util.SpUtil
import com.melrato.app.util.ToastUtil
import com.melrato.app.util.UrlParser
import com.melrato.app.widget.AwardsDialog
import com.melrato.app.widget.dialog.AddMistakeNoteDialog
import com.melrato.app.widget.dialog.QuesReportProblemDialog
import com.melrato.app.widget.dialog.QuestionsCardBIODialog
import com.melrato.exercise.R
import com.melrato.exercise.databinding.ExActivityQuestionWebsBinding
import com.melrato.exercise.question.QuestionViewModel.AnalysisUnlock
import com.melrato.exercise.question.QuestionViewModel.QuestionCount
import com.melrato.exercise.question.QuestionViewModel.Result
import com.melrato.exercise.question.adapter.CardViewAdapter
import com.melrato.exercise.question.post.PostQuestionActivity
import com.melrato.exercise.view.KeyBoard
import com.melrato.libbase.base.BaseActivity
import com.melrato.libbase.utils.AccountUtil
import com.melrato.libbase.utils.NumberUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.greenrobot.eventbus.EventBus
import app.config.PrefKeys
import viewpager.ViewPagerUtil
import config.AppConfig
import cardview.WebActionListener
import java.util.Locale

class QuestionDefActivity : BaseActivity(), View.OnClickListener {

    /**
     * Pager position of the question on screen; handlers index questions with it, so it must stay
     * inside questions whenever the list is non-empty. Only onQuestionsLoaded and showQuestion
     * change it.
     */
    private var currentIndex = 0
    /**
     * Question details keyed by question_id and filled by onQuestionLoaded; a missing key tells
     * showQuestion that the detail still has to be fetched.
     */
    private val questionResponses: MutableMap<String, QuestionResponse> = HashMap()
    /**
     * Maps question_id to list position, built in initQuestionStatus, so a detail that arrives
     * later can update the right list entry and status slot.
     */
    private val questionIndexMap: MutableMap<String, Int> = HashMap()
    /**
     * Per-position status: 2 when is_right is 1, 3 when submitted but not right, 0 otherwise. It
     * drives the badge style, blocks keyboard input at status 2 and decides whether maybeShowGuide
     * warns.
     */
    private val statusMap: MutableMap<Int, Int> = HashMap()
    private var questions: MutableList<QuestionsResponse.Question> = mutableListOf()
    private lateinit var transPackage: ExerciseTransPackage
    /**
     * Built by onSubmitClick right before submitAnswer reads it, and reset to "" at the start of
     * every submit click.
     */
    private var answerJson: String? = null
    /**
     * Price of the analysis being requested, kept so the success toast in onAnalysisResult can
     * show it; reset to 0 after a success.
     */
    private var pendingPrice = 0
    /**
     * Sub-question id and text currently edited through the custom keyboard, both set by the
     * inputFocus web action; a null value means no input is focused.
     */
    private var subId: Int? = null
    private var value: String? = null
    private var title: String = ""
    private var lastQuestionId: String? = null
    private lateinit var pager: ViewPager2
    private lateinit var adapter: CardViewAdapter
    private lateinit var keyboard: KeyBoard
    private lateinit var viewModel: QuestionViewModel
    private lateinit var gson: Gson
    private lateinit var dialogs: QuestionDialogs
    private lateinit var binding: ExActivityQuestionWebsBinding

    /**
     * Edits the text locally and echoes the whole string back to the current page. For example,
     * with value "12", onInput("3") sends "123" and a following onDelete sends "12".
     */
    private val keyBoardListener = object : KeyBoard.KeyBoardListener {
        override fun onInput(s: String?) {
            val value = s ?: return
            // Keystrokes arriving before any inputFocus action are dropped, because no field is
            // known to receive them.
            if (this@QuestionDefActivity.value != null) {
                this@QuestionDefActivity.value += value
                adapter.sendDataEcho(currentIndex, subId, this@QuestionDefActivity.value!!)
            }
        }

        override fun onDismiss() {
            adapter.sendInputBlur(currentIndex, subId)
        }

        override fun onDelete() {
            val value = this@QuestionDefActivity.value ?: return
            // Deleting from an empty value changes nothing and sends no echo.
            if (value.isNotEmpty()) {
                this@QuestionDefActivity.value = value.substring(0, value.length - 1)
                adapter.sendDataEcho(currentIndex, subId, this@QuestionDefActivity.value!!)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful post from PostQuestionActivity makes the view model show its jump dialog.
        if (requestCode == PostQuestionActivity.REQUEST_CODE_POST && resultCode == Activity.RESULT_OK) {
            viewModel.showJumpDialog(this)
        }
    }

    /**
     * Handles the five views registered in initViews; the null check covers a call without a view.
     */
    override fun onClick(v: View?) {
        val view = v ?: return
        when (view.id) {
            R.id.vp_add_cart -> finish()
            R.id.btn_submit -> onSubmitClick()
            R.id.btn_left -> onAnalysisButtonClick()
            R.id.btn_right -> onWrongBookClick()
            R.id.right -> showQuestionsCard()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.ex_activity_question_webs)
        // Every later step reads transPackage, so without it the activity closes before any view
        // or view model setup.
        val extra = intent.getParcelableExtra<ExerciseTransPackage?>(TRANS_PACKAGE_KEY)
        if (extra == null) {
            finish()
            return
        }
        transPackage = extra
        // initViews must run first, because the observers and the list request in observeViewModel
        // reach the adapter, pager and keyboard.
        initViews()
        observeViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate finishes early without a trans package, before the views are set up
        if (::keyboard.isInitialized) {
            keyboard.dismiss()
            adapter.destroyWebViews()
        }
        // binding is assigned before the early finish, so unbind is reached on both paths.
        binding.unbind()
    }

    fun initViews() {
        viewModel = ViewModelProviders.of(this)[QuestionViewModel::class.java]
        // serializeNulls keeps an explicit null "answer" for unanswered sub-questions in the
        // submitted JSON instead of dropping the key.
        gson = GsonBuilder().serializeNulls().create()
        dialogs = QuestionDialogs()
        binding.title.text = transPackage.title
        title = transPackage.title
        pager = binding.vpQuestion
        ViewPagerUtil.setSensitivity(pager, 3f)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                Logger.log("onPageScrollStateChanged: $state ")
                // Starting a drag closes the custom keyboard so it does not stay open over the
                // next card.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) keyboard.dismiss()
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every page change, whether swiped or set in code, goes through showQuestion,
                // which moves currentIndex.
                showQuestion(position)
            }
        })
        adapter = CardViewAdapter()
        // The discussion area is shown only to privileged accounts and only outside the partner
        // site.
        adapter.showDiscuss = AccountUtil.getInstance().isPrivileged() && !AppConfig.isPartnerSite()
        // Cards report actions as URL-like strings together with the question id they belong to.
        adapter.actionListener = object : WebActionListener {
            override fun onWebAction(web: WebView, questionId: String, action: String) {
                handleWebAction(questionId, action)
            }
        }
        pager.adapter = adapter
        keyboard = KeyBoard(this)
        keyboard.show()
        keyboard.setListener(keyBoardListener)
        binding.vpAddCart.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)
        binding.btnLeft.setOnClickListener(this)
        binding.btnRight.setOnClickListener(this)
        binding.right.setOnClickListener(this)
    }

    fun observeViewModel() {
        // The list request on the last line starts the main chain: questionsEvent leads to
        // onQuestionsLoaded, then showQuestion, fetchFirstQuestion and questionEvent, which is
        // handled by onQuestionLoaded.
        viewModel.questionsEvent.observe(this) { onQuestionsLoaded(it) }
        viewModel.questionEvent.observe(this) { onQuestionLoaded(it) }
        viewModel.submitEvent.observe(this) { onSubmitResult(it) }
        viewModel.favoriteEvent.observe(this) { onInterestingEcho(it) }
        viewModel.topEvent.observe(this) { onTopEcho(it) }
        viewModel.unlockEvent.observe(this) { onAnalysisResult(it) }
        viewModel.wrongAddEvent.observe(this) { onMistakeNoteResult(it) }
        viewModel.removeEvent.observe(this) { onWrongBookRemoved(it) }
        viewModel.fetchQuestionList(transPackage.child_id.toString())
    }

    /**
     * On success, opens the note dialog for the returned id and marks the stored detail as in the
     * wrong book. The footer is rebound only when that id is on screen, so a late reply for
     * another page does not overwrite the current buttons.
     */
    private fun onMistakeNoteResult(result: Result<String>) {
        if (result.code == 1) {
            val addMistakeNoteDialog = AddMistakeNoteDialog()
            addMistakeNoteDialog.showDialog(supportFragmentManager)
            addMistakeNoteDialog.setQuestionId(result.data)
            val questionResponse = questionResponses[result.data] ?: return
            questionResponse.in_wrong_book = 1
            if (currentIndex < 0 || currentIndex >= questions.size || questions[currentIndex].question_id == result.data) {
                bindQuestion(questionResponse)
            }
        } else {
            result.message?.let { ToastUtil.showMessage(it) }
        }
    }

    /**
     * Decision chain for the wrong-book button: a question already in the book is removed; one
     * with no analysis, or with analysis already loaded, is added directly. Otherwise the analysis
     * is unlocked with isManual true, and the add follows in onAnalysisResult when the unlock
     * result has showAnalysis set.
     */
    private fun onWrongBookClick() {
        if (questions.isEmpty()) return
        val questionId = questions[currentIndex].question_id
        val questionResponse = questionResponses[questionId] ?: return
        if (questionResponse.in_wrong_book == 1) {
            viewModel.removeQuestions(arrayOf(questionId))
            return
        }
        if (!questionResponse.isHasAnalysis) {
            viewModel.addToWrongBook(questionId)
            return
        }
        if (questionResponse.html_analysis != null) {
            viewModel.addToWrongBook(questionId)
            return
        }
        if (AccountUtil.getInstance().isPrivileged()) {
            requestAnalysis(questionId, true)
            return
        }
        // The preference defaults to 1, which means prompt. onAnalysisButtonClick reads the same
        // key, so opting out here also skips its price prompt.
        val showCostTip = SpUtil.getInt(context, PrefKeys.SHOW_ANALYSIS_COST_TIP, 1)
        // Set before the dialog so the success toast can report what was spent.
        pendingPrice = questionResponse.price
        if (showCostTip == 1) {
            MaterialDialog.Builder(context)
                .content("尚未获取解析，是否花费${questionResponse.price}个质子获取解析，并将题目加入错题本")
                .positiveText("确定")
                .negativeText("取消")
                .checkBoxPrompt("不再提醒", false, null)
                .positiveColor(ContextCompat.getColor(applicationContext, R.color.dialog_positive))
                .onPositive { dialog, _ ->
                    requestAnalysis(questionId, true)
                    // The checkbox is read only on the positive button; cancelling leaves the
                    // preference unchanged.
                    val isCheck = dialog.isPromptCheckBoxChecked
                    SpUtil.putInt(context, PrefKeys.SHOW_ANALYSIS_COST_TIP, if (isCheck) 0 else 1)
                    dialog.dismiss()
                }.show()
        } else {
            requestAnalysis(questionId, true)
        }
    }

    /**
     * Builds one AnswerRequest for the current question, with one map per sub-question taken from
     * QuestionCache, and submits it. Example: types [1,4,1] with only sub-question 0 answered give
     * skipCount 1, replyCount 1, requiredCount 2 and requiredReplyCount 1, so the JSON is built
     * and a confirm dialog appears before sending. If nothing is answered and at least one
     * sub-question is not type 4, only the empty-answer tip is shown.
     */
    private fun onSubmitClick() {
        if (questions.isEmpty()) return
        val question_id = questions[currentIndex].question_id
        val questionResponse = questionResponses[question_id] ?: return
        // A question already answered right is not resubmitted; bindQuestion also disables the
        // button in that case.
        if (questionResponse.is_right == 1) return
        answerJson = ""
        val answerRequests: MutableList<AnswerRequest> = ArrayList()
        val answerRequest = AnswerRequest()
        answerRequest.id = question_id
        val subAnswers: MutableList<MutableMap<String, Any?>> = ArrayList()
        val questionTypes = questionResponse.question_type
        var skipCount = 0
        var replyCount = 0
        var requiredCount = 0
        var requiredReplyCount = 0
        for (i in 0 until questionResponse.html_subquestion.size) {
            val subMap: MutableMap<String, Any?> = HashMap()
            subMap["id"] = i
            // Reads the answer stored by cacheAnswer or restored by onQuestionLoaded; the entry
            // for the question exists from initQuestionStatus.
            val answer = QuestionCache.getinstance().getOne(question_id).answers[i]
            // Type 4 sub-questions are always sent with answer 0, whatever is cached, and are
            // counted as skipped instead of required.
            if (questionTypes[i] == 4) {
                subMap["answer"] = 0
            } else {
                if (answer != null) {
                    replyCount += 1
                    subMap["answer"] = answer
                } else {
                    subMap["answer"] = null
                }
            }
            subAnswers.add(subMap)
            if (questionTypes[i] == 4) {
                skipCount += 1
                continue
            }
            // After a submission only sub-questions still unanswered count as required
            if (questionResponse.isSubmitted) {
                val userAnswer = questionResponse.getUserAnswer(i)
                if (userAnswer == null || userAnswer.answered != 0) continue
            }
            requiredCount += 1
            if (answer != null) requiredReplyCount += 1
        }
        // True when every sub-question is type 4, and also when there are none, since 0 equals 0;
        // then an empty sub_answers list goes out without any prompt.
        val allSkipped = skipCount == questionResponse.html_subquestion.size
        if (replyCount == 0 && !allSkipped) {
            dialogs.showEmptyAnswerTip(this)
            return
        }
        answerRequest.sub_answers = subAnswers
        answerRequests.add(answerRequest)
        // The payload is a one-element JSON array holding this question's request.
        answerJson = gson.toJson(answerRequests)
        if (!allSkipped && requiredCount > requiredReplyCount) {
            dialogs.showSubmitConfirm(this) { submitAnswer(question_id) }
            return
        }
        submitAnswer(question_id)
    }

    private fun onTopEcho(values: QuestionCount) {
        // Echoes the new count to the card with that question id, which need not be the current
        // card.
        adapter.sendTopEcho(values.questionId, values.count)
    }

    private fun onInterestingEcho(values: QuestionCount) {
        adapter.sendInterestingEcho(values.questionId, values.count)
    }

    /**
     * Sets up only the footer and header labels from one detail; callers check whether that detail
     * is the one on screen. With analysis, three buttons share width 1.5:1:1; without it, the
     * analysis button is hidden and the other two share it equally. Buttons that need a prior
     * submission are disabled and dimmed to 0.3 alpha.
     */
    private fun bindQuestion(questionResponse: QuestionResponse) {
        Logger.log("bindDataPerPageViews id:" + questionResponse.question_id + "   difficult" + questionResponse.diffcult)
        binding.count.text = "ID " + questionResponse.question_id
        binding.vpCartCount.text = "难度 " + questionResponse.diffcult
        // Once the question is answered right, further submissions are blocked.
        binding.btnSubmit.isEnabled = questionResponse.is_right != 1
        val isSubmitted = questionResponse.isSubmitted
        val isAddedMistaken = questionResponse.in_wrong_book == 1
        Logger.log("id:" + questionResponse.question_id + "  isSubmitted:" + isSubmitted + "  isAddedMistaken:" + isAddedMistaken)
        if (questionResponse.isHasAnalysis) {
            binding.btnLeft.visibility = View.VISIBLE
            binding.btnSubmit.visibility = View.VISIBLE
            (binding.btnSubmit.layoutParams as LinearLayout.LayoutParams).weight = 1.5f
            (binding.btnRight.layoutParams as LinearLayout.LayoutParams).weight = 1f
            (binding.btnLeft.layoutParams as LinearLayout.LayoutParams).weight = 1f
            if (isSubmitted) {
                binding.btnLeft.isEnabled = true
                binding.btnLeft.alpha = 1f
            } else {
                binding.btnLeft.isEnabled = false
                binding.btnLeft.alpha = 0.3f
            }
        } else {
            binding.btnLeft.visibility = View.GONE
            binding.btnSubmit.visibility = View.VISIBLE
            (binding.btnSubmit.layoutParams as LinearLayout.LayoutParams).weight = 1f
            (binding.btnRight.layoutParams as LinearLayout.LayoutParams).weight = 1f
        }
        if (isSubmitted) {
            binding.btnRight.isEnabled = true
            binding.btnRight.alpha = 1f
            // The label and icon flip with in_wrong_book, so after an add or remove the handlers
            // only need to rebind.
            if (isAddedMistaken) {
                binding.btnRight.text = "移出错题本"
                binding.btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong_book_remove, 0, 0, 0)
            } else {
                binding.btnRight.text = "错题本"
                binding.btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong_book_add, 0, 0, 0)
            }
        } else {
            binding.btnRight.isEnabled = false
            binding.btnRight.alpha = 0.3f
            binding.btnRight.text = "错题本"
            binding.btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong_book_add, 0, 0, 0)
        }
    }

    /**
     * On success, queues the reward dialogs and, when extra carries the question id, reloads that
     * card and refetches its detail, which then updates status and footer through
     * onQuestionLoaded.
     */
    private fun onSubmitResult(result: Result<SubmitResponse>) {
        setLoading(false)
        if (result.code != 1) {
            if (result.message != null) ToastUtil.showMessage(result.message!!)
            return
        }
        ToastUtil.showMessage("提交成功")
        showSubmitRewards(result.data)
        val questionId = result.extra
        if (questionId is String) {
            adapter.reloadWebView(questionId)
            viewModel.fetchFirstQuestion(questionId)
        }
    }

    /**
     * A success refetches and reloads the card and, when showAnalysis is set, finishes the
     * wrong-book add started in onWrongBookClick.
     */
    private fun onAnalysisResult(result: Result<AnalysisUnlock>) {
        if (result.code == 1) {
            val analysisUnlock = result.data
            if (analysisUnlock != null) {
                viewModel.fetchFirstQuestion(analysisUnlock.questionId)
                adapter.reloadWebView(analysisUnlock.questionId)
                if (analysisUnlock.showAnalysis) {
                    viewModel.addToWrongBook(analysisUnlock.questionId)
                }
            }
            // Privileged accounts are not charged, so only others see the price toast.
            if (!AccountUtil.getInstance().isPrivileged()) {
                ToastUtil.showText("已获得解析，质子-$pendingPrice", Toast.LENGTH_SHORT)
            }
            pendingPrice = 0
            return
        }
        val message = result.message
        if (!TextUtils.isEmpty(message)) {
            // These two fixed messages end with a short toast; any other message is shown and the
            // flow continues to the price dialog below. An empty message skips the toast and also
            // continues.
            if ("已经查看过此题解析" == message) {
                ToastUtil.showText(message, Toast.LENGTH_SHORT)
                return
            } else if ("此题没有解析" == message) {
                ToastUtil.showText(message, Toast.LENGTH_SHORT)
                return
            } else {
                ToastUtil.showMessage(message!!)
            }
        }
        val analysisUnlock = result.data
        if (analysisUnlock != null) {
            // The price dialog needs the stored detail for its price; unknown ids are ignored.
            if (!questionResponses.containsKey(analysisUnlock.questionId)) return
            showPriceDialog(questionResponses[analysisUnlock.questionId])
        }
    }

    private fun showPriceDialog(questionResponse: QuestionResponse?) {
        val response = questionResponse ?: return
        dialogs.showPriceDialog(context, response.price)
    }

    /**
     * A single pass builds questionIndexMap, statusMap and one cache entry per question, then
     * replaces the QuestionCache contents with setAll. It must run before showQuestion, which
     * reads these maps. Example: is_right 1 gives 2, submitted but not right gives 3, anything
     * else gives 0.
     */
    private fun initQuestionStatus() {
        val questionCaches: MutableList<QuestionCacheEntry> = ArrayList()
        for (index in questions.indices) {
            questionIndexMap[questions[index].question_id] = index
            val status: Int = if (questions[index].is_right == 1) 2 else {
                if (questions[index].isSubmitted) 3 else 0
            }
            statusMap[index] = status
            val questionCache = QuestionCacheEntry()
            questionCache.index = index
            questionCache.questionId = questions[index].question_id
            questionCache.isRight = questions[index].is_right
            questionCache.submitted = questions[index].isSubmitted
            questionCaches.add(questionCache)
        }
        QuestionCache.getinstance().setAll(questionCaches)
    }

    /**
     * Any non-null message is treated as a failure whatever the code; a null data result leaves
     * the current list untouched.
     */
    fun onQuestionsLoaded(result: Result<QuestionsResponse>) {
        setLoading(false)
        if (result.message != null) {
            ToastUtil.showMessage(result.message!!)
            return
        }
        questions = result.data?.questions ?: return
        initQuestionStatus()
        adapter.questionList = questions
        adapter.notifyItemChanged(0)
        updateStatusButton()
        var index = transPackage.question_index
        // An out-of-range start index falls back to the first question; for example, index 7 with
        // 5 questions starts at 0.
        if (index < 0 || index >= questions.size) {
            index = 0
        }
        currentIndex = index
        pager.setCurrentItem(currentIndex, false)
        // Called directly so the first question is shown and fetched even if the pager's selection
        // does not change.
        showQuestion(currentIndex)
    }

    /**
     * Mirrors onMistakeNoteResult: clears in_wrong_book and rebinds only when the removed id is on
     * screen.
     */
    fun onWrongBookRemoved(result: Result<String>) {
        if (result.code == 1) {
            ToastUtil.showTextRes(R.string.wrong_book_removed)
            // Removal starts only from onWrongBookClick, which first requires the response in
            // questionResponses.
            val questionResponse = questionResponses[result.data]!!
            questionResponse.in_wrong_book = 0
            if (currentIndex < 0 || currentIndex >= questions.size || questions[currentIndex].question_id == result.data) {
                bindQuestion(questionResponse)
            }
        } else {
            result.message?.let { ToastUtil.showMessage(it) }
        }
    }

    /**
     * Saves the progress string "parent,child,position" under a subject-specific key and posts the
     * same string on EventBus before sending. Example: parent 3, child 12 and position 4 give
     * "3,12,4". The loading bar stays up until onSubmitResult.
     */
    private fun submitAnswer(questionId: String) {
        lastQuestionId = questionId
        val position = currentIndex
        val progress = String.format("%d,%d,%d", transPackage.parent_id, transPackage.child_id, position)
        // The subject name is lowercased to form the key, for example "exercise_math_progress".
        val key = "exercise_" + SubjectManager.getCurrentSubject().subject.lowercase(Locale.getDefault()) + "_progress"
        SpUtil.putString(context, key, progress)
        EventBus.getDefault().post(Event(C.EventCode.EC_10018, progress))
        setLoading(true)
        // A fixed site label is sent only on the partner site; otherwise site is null.
        val site = if (AppConfig.isPartnerSite()) "开罗尔" else null
        Logger.logWithTag(className, "answerJson = $answerJson site = $site")
        viewModel.submitAnswer(answerJson, questionId, site)
    }

    /**
     * The source label depends on account privilege and the partner site. isManual defaults to
     * false for the analysis button and is true for the wrong-book path.
     */
    private fun requestAnalysis(questionId: String, isManual: Boolean = false) {
        val from = if (AccountUtil.getInstance().isPrivileged()) {
            if (AppConfig.isPartnerSite()) "开罗尔题库" else "题库"
        } else "刷题"
        viewModel.unlockAnalysis(questionId, from, isManual)
    }

    @SuppressLint("SetTextI18n")
    private fun showQuestion(index: Int) {
        keyboard.dismiss()
        val preIndex = currentIndex
        currentIndex = index
        // The badge shows the 1-based position: index 0 displays "1".
        binding.tvBody.text = (currentIndex + 1).toString()
        val questionId = questions[currentIndex].question_id
        if (questionResponses[questionId] == null) {
            viewModel.fetchFirstQuestion(questionId)
        } else {
            questionResponses[questionId]?.let { bindQuestion(it) }
            updateStatusButton()
        }
        maybeShowGuide(preIndex)
    }

    /**
     * Styles the page-number badge from statusMap for currentIndex. Statuses 2 and 3 get a fully
     * transparent fill with a 1dp stroke and matching text in a color of their own. Status 0, or a
     * position with no entry, gets a solid fill, no stroke and white text.
     */
    private fun updateStatusButton() {
        val contentText = binding.tvBody
        when (statusMap[currentIndex]) {
            2 -> {
                contentText.setSolid(Color.parseColor("#00FFFFFF"))
                contentText.setStrokeColor(Color.parseColor("#06B996"))
                contentText.setStrokeWidth(DensityUtils.dp2px(contentText.context, 1f).toFloat())
                contentText.setTextColor(Color.parseColor("#06B996"))
            }
            3 -> {
                contentText.setSolid(Color.parseColor("#00FFFFFF"))
                contentText.setStrokeColor(Color.parseColor("#E33F3D"))
                contentText.setStrokeWidth(DensityUtils.dp2px(contentText.context, 1f).toFloat())
                contentText.setTextColor(Color.parseColor("#E33F3D"))
            }
            else -> {
                contentText.setSolid(Color.parseColor("#7385D0"))
                contentText.setStrokeWidth(0f)
                contentText.setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    /**
     * Card states per question: submitted and right is 2, submitted but not right is 3,
     * unsubmitted with cached answers is 1, otherwise 0. The list flags read here are kept current
     * by onQuestionLoaded.
     */
    private fun showQuestionsCard() {
        if (questions.isEmpty()) return
        val cardItems: MutableList<QuestionsCardBIODialog.CardItem> = java.util.ArrayList()
        for (index in questions.indices) {
            val q = questions[index]
            val item = QuestionsCardBIODialog.CardItem()
            item.index = index
            item.questionId = q.question_id
            item.current = index == currentIndex
            item.state = if (q.isSubmitted) {
                if (q.is_right == 1) 2 else 3
            } else {
                val cache = QuestionCache.getinstance().getOne(q.question_id)
                if (cache == null || cache.answers.size <= 0) 0 else 1
            }
            cardItems.add(item)
        }
        val dialog = QuestionsCardBIODialog()
        dialog.showDialog(supportFragmentManager)
        dialog.setData(cardItems, title, currentIndex, 0, false)
        dialog.setOnItemClickListener { _, pos ->
            dialog.dismiss()
            // Changing the page fires onPageSelected, so showQuestion handles the jump.
            pager.setCurrentItem(pos, false)
        }
    }

    /**
     * Only the first award is shown, and the achievements dialog is added after it. Both go to
     * DialogQueue, and showNext starts the queue. The local list shadows the field, hence
     * this.dialogs.
     */
    private fun showSubmitRewards(data: SubmitResponse?) {
        if (data == null) return
        val dialogs: MutableList<Dialog> = ArrayList()
        if (data.awards.isNotEmpty()) {
            val award = data.awards[0]
            dialogs.add(AwardsDialog(context, award, AwardUtil.AwardSource.quiz))
        }
        if (data.achievements.isNotEmpty()) {
            dialogs.add(this.dialogs.createAchievementsDialog(this, data, false))
        }
        if (dialogs.isNotEmpty()) {
            DialogQueue.getInstance().enqueue(dialogs)
            DialogQueue.getInstance().showNext()
        }
    }

    /**
     * Stores the detail, restores answers for submitted questions, and updates the list flags and
     * status. It rebinds the footer only when the detail is the one on screen, but always restyles
     * the badge for currentIndex.
     */
    fun onQuestionLoaded(result: Result<QuestionResponse>) {
        Logger.log("onGetQuestion msg:" + result.message + "    code: " + result.code + " callback.data:" + result.data.toString())
        if (result.code != 1) {
            if (result.message != null) ToastUtil.showMessage(result.message!!)
            return
        }
        val questionResponse = result.data ?: return
        val questionCache = QuestionCache.getinstance().getOne(questionResponse.question_id)
        val isSubmitted = questionResponse.isSubmitted
        if (isSubmitted) {
            // Copies only the sub-answers marked answered into the cache. For example, entries
            // answered 1 "A", answered 0 and answered 1 "C" set answers[0]="A" and answers[2]="C",
            // so the card view and submit logic see them.
            for (i in questionResponse.user_answer.indices) {
                if (questionResponse.user_answer[i].answered == 1) {
                    val answer = questionResponse.user_answer[i].answer
                    questionCache.answers[i] = answer
                }
            }
            QuestionCache.getinstance().update(questionCache)
        }
        questionResponses[questionResponse.question_id] = questionResponse
        val index = questionIndexMap[questionResponse.question_id]
        // A response whose id is not in the list is still stored, but no list flags or status
        // change.
        if (index != null) {
            questions[index].is_right = questionResponse.is_right
            questions[index].isSubmitted = questionResponse.isSubmitted
            val status: Int = if (questionResponse.is_right == 1) 2 else {
                if (questionResponse.isSubmitted) 3 else 0
            }
            statusMap[index] = status
        }
        if (currentIndex < 0 || currentIndex >= questions.size || questions[currentIndex].question_id == questionResponse.question_id) {
            bindQuestion(questionResponse)
        }
        updateStatusButton()
    }

    /**
     * Actions from a card other than the current one go only to handleOptionRecord, so off-screen
     * cards can record choices but cannot open the keyboard or dialogs. The action string is
     * parsed as a URI, and its host picks the branch.
     */
    private fun handleWebAction(questionId: String?, action: String?) {
        if (questionId != questions[currentIndex].question_id) {
            handleOptionRecord(questionId, action)
            return
        }
        Logger.log("handleWebAction id:$questionId action:$action")
        if (action == null || questionId == null) return
        val uri = Uri.parse(action)
        if (uri.host == null) return
        val map = UrlParser.parseParams(action)
        when (uri.host) {
            "inputFocus" -> {
                // A question already answered right accepts no more keyboard input.
                if (statusMap[currentIndex] == 2) return
                this.subId = map["subId"]?.let { NumberUtils.parseInt(it) }
                // The value starts from the page's current text, so new keystrokes are appended to
                // it.
                value = map["value"] ?: ""
                if (subId != null) keyboard.showKeyboard(this)
            }

            "optionRecord" -> {
                keyboard.dismiss()
                val subId = map["subId"]?.let { NumberUtils.parseInt(it) }
                val value = map["value"]
                if (subId == null || value == null) return
                // A literal "null" value is recorded as an empty string here, while
                // handleOptionRecord drops such values for off-screen cards.
                viewModel.cacheAnswer(questionId, subId, if (value == "null") "" else value)
            }

            "commentQuestion" -> {
                // A missing or non-numeric count ends the action; a type other than "top" or
                // "interesting" is ignored.
                val commentType = uri.getQueryParameter("type")
                val commentCount = uri.getQueryParameter("comment") ?: return
                val comment = NumberUtils.parseInt(commentCount)
                if (comment == null) return
                if ("top" == commentType) {
                    viewModel.markTop(comment, questionId)
                } else if ("interesting" == commentType) {
                    viewModel.addFavorite(questionId, comment)
                }
            }

            "questionError" -> {
                val dialog = QuesReportProblemDialog()
                // The report dialog receives the 1-based position and a parent_title label.
                dialog.setQuestionInfo(questionId, transPackage.parentTitle + '_' + transPackage.title, currentIndex + 1)
                dialog.showDialog(supportFragmentManager)
            }

            "questionPost" -> {
                val postTitle = "${transPackage.parentTitle},${transPackage.title},${transPackage.parentTitle}-${transPackage.title}-题目 ID$questionId"
                PostQuestionActivity.start(
                    this,
                    viewModel.getSubjectType(),
                    questionId,
                    postTitle,
                    transPackage.child_id
                )
            }
        }
    }

    /**
     * Records only optionRecord actions with a numeric subId and a real value; other hosts are
     * ignored.
     */
    private fun handleOptionRecord(questionId: String?, action: String?) {
        if (action == null || questionId == null) return
        val uri = Uri.parse(action)
        if (uri.host == null) return
        val map = UrlParser.parseParams(action)
        if (uri.host == "optionRecord") {
            val subId = map["subId"]?.let { NumberUtils.parseInt(it) }
            val value = map["value"]
            if (subId == null || value == null || value == "null") return
            viewModel.cacheAnswer(questionId, subId, value)
        }
    }

    private fun setLoading(showLoading: Boolean) {
        binding.progressBar.visibility = if (showLoading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Warns when the question being left was never submitted but has cached answers, and the tip
     * preference is still 1. The dialog's action returns the pager to that question. The cache
     * entry at preIndex exists from initQuestionStatus.
     */
    private fun maybeShowGuide(preIndex: Int) {
        if (SpUtil.getInt(context, PrefKeys.SHOW_UNSUBMITTED_TIP, 1) == 1 && statusMap[preIndex] == 0 &&
            QuestionCache.getinstance().getByIndex(preIndex).answers.size > 0
        ) {
            dialogs.showUnsubmittedTip(this, false) { pager.setCurrentItem(preIndex, false) }
        }
    }

    /**
     * An analysis already loaded or paid for only needs the card reloaded. Privileged accounts
     * unlock without a prompt; others see the price confirm unless they opted out with the shared
     * preference.
     */
    fun onAnalysisButtonClick() {
        if (questions.isEmpty()) return
        val questionId = questions[currentIndex].question_id
        val questionResponse = questionResponses[questionId] ?: return
        if (questionResponse.html_analysis != null || questionResponse.paid_result == 1) {
            adapter.reloadWebView(questionId)
            return
        }
        if (AccountUtil.getInstance().isPrivileged()) {
            requestAnalysis(questionId)
            return
        }
        val showPriceDialog = SpUtil.getInt(context, PrefKeys.SHOW_ANALYSIS_COST_TIP, 1)
        pendingPrice = questionResponse.price
        if (showPriceDialog == 1) {
            dialogs.showPriceConfirm(pendingPrice, context) { requestAnalysis(questionId) }
        } else {
            requestAnalysis(questionId)
        }
    }

    companion object {
        private const val TRANS_PACKAGE_KEY = "transPackage"

        @JvmStatic
        fun launch(context: Context, etp: ExerciseTransPackage?) {
            val intent = Intent(context, QuestionDefActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(TRANS_PACKAGE_KEY, etp)
            intent.putExtras(bundle)
            ActivityStack.finishActivities(
                QuestionDefActivity::class.java,
                QuestionBioActivity::class.java,
                HomeWorkActivity::class.java
            )
            context.startActivity(intent)
        }
    }
}
