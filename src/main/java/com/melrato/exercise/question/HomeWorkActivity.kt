/*
 * Shows homework questions as web cards in a ViewPager2 and handles answering and submitting them.
 * The activity takes an ExerciseTransPackage from the intent and asks QuestionViewModel for the
 * sub-question list. It builds a list of id-only questions and fetches each question's detail when
 * its page is selected. Card web actions drive a custom keyboard and cache answers through the
 * view model. The submit button turns cached answers into JSON for the view model, and results
 * come back through LiveData observers. The questions, indexById, stateById and responseById
 * collections are shared by all these paths, and transPackage must be set before observeViewModel
 * runs.
 */
package com.melrato.exercise.question

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2

import com.afollestad.materialdialogs.MaterialDialog
import com.melrato.app.activity.study.question.QuestionCache
import com.melrato.app.activity.study.question.QuestionCacheEntry
import com.melrato.app.bean.exercise.ExerciseTransPackage
import com.melrato.app.bean.exercise.QuestionResponse
import com.melrato.app.bean.exercise.QuestionsResponse
import com.melrato.app.bean.exercise.SubQuestionsResponse
import com.melrato.app.bean.exercise.SubmitResponse
import com.melrato.app.bean.exercise.question.AnswerRequest
import app.util.ActivityStack
import app.util.Logger2 as Logger
import com.melrato.app.util.ToastUtil
import com.melrato.app.widget.dialog.QuesReportProblemDialog
import com.melrato.app.widget.dialog.QuestionsCardBIODialog
import com.melrato.exercise.R
import com.melrato.exercise.databinding.ExcerciseActivityHomeworkBinding
import com.melrato.exercise.question.adapter.CardViewAdapter
import com.melrato.exercise.view.KeyBoard
import com.melrato.libbase.base.BaseActivity
import com.melrato.libbase.utils.NumberUtils

import viewpager.ViewPagerUtil
import cardview.WebActionListener

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * One instance handles one homework set, chosen by transPackage.child_id. The companion start
 * method finishes any earlier instance before launching a new one.
 */
class HomeWorkActivity : BaseActivity() {
    
    private lateinit var binding: ExcerciseActivityHomeworkBinding
    
    private lateinit var viewModel: QuestionViewModel
    
    private lateinit var transPackage: ExerciseTransPackage
    
    private lateinit var keyboard: KeyBoard
    
    private lateinit var cardAdapter: CardViewAdapter
    
    private lateinit var pager: ViewPager2
    
    private lateinit var questionDialogs: QuestionDialogs
    
    /**
     * serializeNulls keeps sub-answers with no cached value in the submitted JSON as "answer":
     * null instead of dropping the key.
     */
    private val gson: Gson by lazy {
        GsonBuilder().serializeNulls().create()
    }
    
    // 数据缓存
    private val responseById = mutableMapOf<String, QuestionResponse>()
    /**
     * Replaced as a whole on each sub-question load. Each entry starts with only question_id set;
     * is_right and isSubmitted are copied in when its detail arrives.
     */
    private var questions = mutableListOf<QuestionsResponse.Question>()
    /**
     * Maps a question id to its page index. With duplicate ids, the later index wins.
     */
    private val indexById = mutableMapOf<String, Int>()
    /**
     * Page index to state: 0 means not passed or not loaded, 2 means is_right is 1, and 3 means
     * submitted but not right. State 2 blocks keyboard input.
     */
    private val stateById = mutableMapOf<Int, Int>()
    
    private var currentIndex: Int = 0
    /**
     * Written by collectAndSubmit and read later by submitAnswer, possibly only after the confirm
     * dialog is accepted.
     */
    private var answerJson: String? = null
    private var currentQuesId: String? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.excercise_activity_homework)
        
        // Without a package the activity finishes and returns before initViews, so the lateinit
        // fields stay unset; onDestroy allows for that.
        val passedPackage = intent.getParcelableExtra<ExerciseTransPackage>(EXTRA_TRANS_PACKAGE)
        if (passedPackage != null) {
            transPackage = passedPackage
        } else {
            finish()
            return
        }
        
        initViews()
        observeViewModel()
    }
    
    private fun initViews() {
        viewModel = ViewModelProviders.of(this).get(QuestionViewModel::class.java)
        
        // 初始化ViewPager2
        pager = binding.questionPager
        setupViewPager()
        
        // 初始化适配器
        cardAdapter = CardViewAdapter()
        // The WebView argument is ignored; only the question id and the action string are passed
        // on.
        cardAdapter.actionListener = object : WebActionListener {
            override fun onWebAction(web: WebView, questionId: String, action: String) {
                handleWebAction(questionId, action)
            }
        }
        pager.adapter = cardAdapter
        
        questionDialogs = QuestionDialogs()
        
        // 初始化键盘
        keyboard = KeyBoard(this).apply {
            show()
            setListener(keyboardListener)
        }
        
        // 设置点击监听
        binding.titleText.setOnClickListener { finish() }
        binding.submitButton.setOnClickListener { collectAndSubmit() }
        binding.counterText.setOnClickListener { showQuestionCard() }
    }
    
    private fun setupViewPager() {
        // 设置ViewPager2参数
        ViewPagerUtil.setSensitivity(pager, 3f)
        
        // 设置页面切换监听
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every page change, whether from a swipe or from scrollToCard, goes through
                // selectQuestion to load or refresh that question.
                selectQuestion(position)
            }
        })
    }
    
    /**
     * Out-of-range indexes are ignored. For example, the first visit to page 3 calls
     * fetchFirstQuestion, and the header updates once questionEvent delivers the detail. A later
     * visit to page 3 finds the cached response and refreshes right away.
     */
    private fun selectQuestion(index: Int) {
        if (index < 0 || index >= questions.size) return
        
        currentIndex = index
        val question = questions[index]
        val response = responseById[question.question_id]
        
        if (response == null) {
            viewModel.fetchFirstQuestion(question.question_id)
        } else {
            refreshQuestionView()
        }
    }
    
    @SuppressLint("SetTextI18n")
    private fun refreshQuestionView() {
        // The 1-based counter is written before the empty check, so it shows "1" even when there
        // are no questions.
        binding.optionThreeText.text = "${currentIndex + 1}"
        
        if (questions.isEmpty()) return
        
        val questionId = questions[currentIndex].question_id
        val response = responseById[questionId]
        
        if (response != null) {
            // is_right equal to 1 counts as passed: the label and colour switch, and the submit
            // button is disabled.
            val isPassed = response.is_right == 1
            binding.answerText.setTextColor(if (isPassed) -0xd53656 else -0x1b1a19)
            binding.answerText.text = if (isPassed) "通过" else "未通过"
            binding.optionOneText.text = "难度${response.difficult}"
            binding.optionTwoText.text = "ID${response.question_id}"
            binding.submitButton.isEnabled = !isPassed
        } else {
            binding.answerText.setTextColor(-0x1b1a19)
            binding.answerText.text = "未通过"
            binding.optionOneText.text = "难度--"
            binding.optionTwoText.text = "ID--"
            binding.submitButton.isEnabled = true
        }
    }
    
    private fun observeViewModel() {
        viewModel.subQuestionsEvent.observe(this) { handleSubQuestionsResponse(it) }
        viewModel.questionEvent.observe(this) { handleQuestionResponse(it) }
        viewModel.submitEvent.observe(this) { handleSubmitResponse(it) }
        viewModel.favoriteEvent.observe(this) { updateCardAnswer(it) }
        viewModel.topEvent.observe(this) { updateCardState(it) }
        
        // The sub-question list for transPackage.child_id is requested only after the observers
        // above are registered.
        viewModel.fetchSubQuestions(transPackage.child_id.toString())
    }
    
    @SuppressLint("SetTextI18n")
    private fun handleSubQuestionsResponse(result: QuestionViewModel.Result<SubQuestionsResponse>?) {
        // An error message is shown as a toast and ends handling. A null result without a message
        // does nothing, because its data is null.
        if (result?.message != null) {
            ToastUtil.show(result.message)
            return
        }
        
        val data = result?.data
        if (data?.subclass_questions != null) {
            val newQuestions = mutableListOf<QuestionsResponse.Question>()
            val questionEntries = mutableListOf<QuestionCacheEntry>()
            
            // Each sub-question becomes an id-only Question at its list position. Its state is
            // reset to 0, and a matching unsubmitted cache entry is created for it.
            data.subclass_questions.forEachIndexed { index, subQuestion ->
                val questionId = subQuestion.question_id.toString()
                val question = QuestionsResponse().Question().apply {
                    this.question_id = questionId
                }
                
                newQuestions.add(question)
                indexById[questionId] = index
                stateById[index] = 0
                
                // 缓存问题状态
                val cacheEntry = QuestionCacheEntry().apply {
                    this.index = index
                    this.state = 0
                    this.submitted = false
                    this.questionId = questionId
                }
                questionEntries.add(cacheEntry)
            }
            
            questions = newQuestions
            cardAdapter.questionList = newQuestions
            cardAdapter.notifyItemChanged(0)
            // All entries are saved to QuestionCache before any detail loads.
            // handleQuestionResponse and collectAndSubmit later read these entries back by id.
            QuestionCache.getInstance().saveAll(questionEntries)
            
            // An empty list shows a toast and stops before the header or the first page is
            // touched.
            if (questions.isEmpty()) {
                ToastUtil.show("暂无题目")
                return
            }
            
            refreshQuestionView()
            // Selecting index 0 fetches the first question's detail, because responseById has
            // nothing for it yet.
            selectQuestion(0)
        }
    }
    
    private fun handleQuestionResponse(result: QuestionViewModel.Result<QuestionResponse>?) {
        if (result?.message != null) {
            ToastUtil.show(result.message)
            return
        }
        
        // Storing the detail here lets later selections of this page refresh without another
        // fetch.
        val data = result?.data ?: return
        responseById[data.question_id] = data
        
        val cacheEntry = QuestionCache.getInstance().getOne(data.question_id)
        
        // For a submitted question, each sub-answer marked answered is copied into the cache under
        // its sub-question index. The question card then shows the question as having answers, and
        // collectAndSubmit resends those answers.
        if (data.isSubmitted) {
            data.user_answer.forEachIndexed { index, userAnswer ->
                if (userAnswer.answered == 1) {
                    cacheEntry.answers.put(index, userAnswer.answer)
                }
            }
            QuestionCache.getInstance().save(cacheEntry)
        }
        
        // 更新问题列表中的状态
        indexById[data.question_id]?.let { index ->
            questions[index].is_right = data.is_right
            questions[index].isSubmitted = data.isSubmitted
        }
        
        // The id must already be in indexById from the sub-question load. Otherwise the !! throws.
        val questionIndex = indexById[data.question_id]!!
        // Passed wins over submitted. For example, is_right 0 with isSubmitted true gives state 3.
        val newState = when {
            data.is_right == 1 -> 2
            data.isSubmitted -> 3
            else -> 0
        }
        stateById[questionIndex] = newState
        
        // The header always reflects currentIndex, even if this response belongs to a different
        // page.
        refreshQuestionView()
    }
    
    private fun handleSubmitResponse(result: QuestionViewModel.Result<SubmitResponse>?) {
        if (result?.message != null) {
            ToastUtil.show(result.message)
            return
        }
        
        val response = result?.data ?: return
        ToastUtil.show("提交成功")
        
        // When allAwardsDes is non-empty, the toast prefixes it with the first award's subject.
        // This assumes awards has at least one entry.
        val awardDesc = response.allAwardsDes
        if (!TextUtils.isEmpty(awardDesc)) {
            val message = response.awards[0].subject + awardDesc
            ToastUtil.showMessage(message, Toast.LENGTH_SHORT)
        }
        
        if (response.achievements.isNotEmpty()) {
            questionDialogs.showAchievements(this, response)
        }
        
        // A String extra is passed both to reloadWebView and to fetchFirstQuestion. The refetch
        // updates is_right, the state and the header for that question.
        result.extra?.let { extra ->
            if (extra is String) {
                cardAdapter.reloadWebView(extra)
                viewModel.fetchFirstQuestion(extra)
            }
        }
    }
    
    /**
     * Input only works after an inputFocus action has set inputText. Each key press or delete
     * sends the whole current text to the card at currentIndex and subId. Delete on empty text
     * does nothing.
     */
    private val keyboardListener = object : KeyBoard.KeyBoardListener {
        override fun onInput(value: String?) {
            if (value == null) return
            inputText?.let {
                inputText = it + value
                cardAdapter.sendDataEcho(currentIndex, subId, inputText!!)
            }
        }
        
        override fun onDismiss() {
            cardAdapter.sendInputBlur(currentIndex, subId)
        }
        
        override fun onDelete() {
            inputText?.let {
                if (it.isNotEmpty()) {
                    inputText = it.dropLast(1)
                    cardAdapter.sendDataEcho(currentIndex, subId, inputText!!)
                }
            }
        }
    }
    
    
    /**
     * Both are set by the inputFocus action and read by keyboardListener. A null subId means the
     * keyboard is not raised.
     */
    private var inputText: String? = null
    private var subId: Int? = null
    
    private fun handleWebAction(id: String, data: String?) {
        // Actions from a card that is not on the current page only go to handleOptionRecord, so
        // answers are still cached but nothing else runs.
        if (id != questions[currentIndex].question_id) {
            handleOptionRecord(id, data)
            return
        }
        
        Logger.debug("handleWebAction id:$id action:$data")
        
        if (data == null || id == null) return
        
        // The action string is parsed as a URI. Its host names the action, and its query carries
        // subId, value, type or comment.
        val uri = Uri.parse(data)
        if (uri.host == null) return
        
        when (uri.host) {
            "inputFocus" -> {
                // Once a question is passed (state 2), focusing an input no longer opens the
                // keyboard. inputText starts from the card's value, so edits continue the existing
                // text.
                if (stateById[currentIndex] == 2) return
                subId = uri.getQueryParameter("subId")?.let { NumberUtils.parseIntOrNull(it) }
                inputText = uri.getQueryParameter("value") ?: ""
                
                if (subId == null) return
                keyboard.showKeyboard(this)
            }
            "optionRecord" -> {
                // Recording an option closes the keyboard first. The literal value "null" is
                // treated as unusable input and is never cached; the format toast appears only if
                // the user has typed something.
                keyboard.dismiss()
                val subId = uri.getQueryParameter("subId")?.let { NumberUtils.parseIntOrNull(it) }
                val value = uri.getQueryParameter("value")
                
                if (subId == null || value == null) return
                
                if (value == "null") {
                    if (!inputText.isNullOrEmpty()) {
                        ToastUtil.show("输入格式错误")
                    }
                    return
                }
                
                // The answer is cached by question id and sub-question index. collectAndSubmit and
                // the question card read it back later.
                viewModel.cacheAnswer(id, subId, value)
            }
            "commentQuestion" -> {
                val action = uri.getQueryParameter("type")
                val params = uri.getQueryParameter("comment") ?: return
                // Non-numeric comment values are ignored, and so is any type other than "top" or
                // "interesting". Results come back through topEvent and favoriteEvent.
                NumberUtils.parseIntOrNull(params)?.let { comment ->
                    when (action) {
                        "top" -> viewModel.markTop(comment, id)
                        "interesting" -> viewModel.addFavorite(id, comment)
                    }
                }
            }
            "questionError" -> {
                // The report dialog gets the question id, a "parentTitle_title" label and the
                // 1-based position.
                QuesReportProblemDialog().apply {
                    setQuestionInfo(
                        id,
                        "${transPackage.parentTitle}_${transPackage.title}",
                        currentIndex + 1
                    )
                    showDialog(supportFragmentManager)
                }
            }
        }
    }
    
    /**
     * Same rules as the optionRecord branch, but no keyboard change and no toast, because the card
     * is not on screen.
     */
    private fun handleOptionRecord(id: String?, data: String?) {
        if (data == null || id == null) return
        
        val uri = Uri.parse(data)
        if (uri.host == null) return
        
        if (uri.host == "optionRecord") {
            val subId = uri.getQueryParameter("subId")?.let { NumberUtils.parseIntOrNull(it) }
            val value = uri.getQueryParameter("value")
            
            if (subId != null && value != null && value != "null") {
                viewModel.cacheAnswer(id, subId, value)
            }
        }
    }
    
    private fun showQuestionCard() {
        if (questions.isEmpty()) return
        
        // Card states are: submitted and right is 2, submitted and not right is 3, any cached
        // answer is 1, and anything else is 0. The submitted flags only exist for questions whose
        // detail has been loaded.
        val cardItems = questions.mapIndexed { index, question ->
            QuestionsCardBIODialog.CardItem().apply {
                this.index = index
                this.questionId = question.question_id
                this.current = index == currentIndex
                this.state = when {
                    question.isSubmitted -> if (question.is_right == 1) 2 else 3
                    (QuestionCache.getInstance().getOne(question.question_id)?.answers?.size ?: 0) > 0 -> 1
                    else -> 0
                }
            }
        }
        
        QuestionsCardBIODialog().apply {
            show(supportFragmentManager)
            setData(cardItems, "", currentIndex, 0, false)
            setThemeColor(Color.parseColor("#FF4A36FA"))
            setOnItemClickListener { view, position ->
                scrollToCard(this, view, position)
            }
        }
    }
    
    private fun scrollToCard(dialog: QuestionsCardBIODialog, view: View?, position: Int) {
        dialog.dismiss()
        // Jumping without animation still fires onPageSelected, which loads or refreshes the
        // chosen question.
        pager.setCurrentItem(position, false)
    }
    
    private fun showAnswerRequiredDialog() {
        MaterialDialog.Builder(context)
            .content("请填写答案后再提交")
            .positiveText("确定")
            .positiveColor(-0xb5c906)
            .show()
    }
    
    /**
     * Nothing happens when there is no loaded detail or the question is already passed. Otherwise
     * each sub-question index becomes one {id, answer} map inside a single AnswerRequest.
     */
    private fun collectAndSubmit() {
        if (questions.isEmpty()) return
        
        val question = questions[currentIndex]
        val response = responseById[question.question_id] ?: return
        
        if (response.is_right == 1) return
        
        answerJson = ""
        val answerRequests = ArrayList<AnswerRequest>()
        val answerRequest = AnswerRequest().apply {
            this.id = question.question_id
        }
        
        val answerList = ArrayList<Map<String, Any?>>()
        var filledCount = 0
        var answeredCount = 0
        var pictureCount = 0
        var userAnswerCount = 0
        
        response.html_subquestion.indices.forEach { index ->
            val answerItem = mutableMapOf<String, Any?>()
            answerItem["id"] = index
            
            // The same cache entry is looked up on every iteration, and its answers are keyed by
            // sub-question index.
            val cacheEntry = QuestionCache.getInstance().getOne(question.question_id)
            val answer = cacheEntry?.answers?.get(index)
            
            // question_type is read in parallel with html_subquestion. Type 4 always sends 0 and
            // is counted as a picture instead of an answer.
            if (response.question_type[index] == 4) {
                answerItem["answer"] = 0
                pictureCount++
            } else {
                if (answer != null) {
                    answerItem["answer"] = answer
                    userAnswerCount++
                } else {
                    answerItem["answer"] = null
                }
                
                // 已提交的题目只统计尚未作答的小题
                if (response.isSubmitted) {
                    if (response.getUserAnswer(index) != null && response.getUserAnswer(index).answered == 0) {
                        answeredCount++
                        if (answer != null) filledCount++
                    }
                } else {
                    answeredCount++
                    if (answer != null) filledCount++
                }
            }
            
            answerList.add(answerItem)
        }
        
        // This is true when every sub-question is type 4, and also when html_subquestion is empty
        // (0 equals 0). Either way it skips both checks and submits directly.
        val isPictureOnly = pictureCount == response.html_subquestion.size
        
        if (userAnswerCount == 0 && !isPictureOnly) {
            showAnswerRequiredDialog()
            return
        }
        
        answerRequest.sub_answers = answerList
        answerRequests.add(answerRequest)
        // The JSON is built before any confirmation, so accepting the dialog later submits exactly
        // this snapshot.
        answerJson = gson.toJson(answerRequests)
        
        if (!isPictureOnly && answeredCount > filledCount) {
            confirmSubmitUnanswered(question.question_id)
            return
        }
        
        submitAnswer(question.question_id)
    }
    
    /**
     * Cancelling only closes the dialog. answerJson stays set, and nothing is submitted.
     */
    private fun confirmSubmitUnanswered(questionId: String) {
        MaterialDialog.Builder(context)
            .content("您仍有问题未作答，确定提交答案吗？")
            .positiveText("确定")
            .negativeText("取消")
            .positiveColor(-0xb5c906)
            .negativeColor(-0xb5c906)
            .onPositive { materialDialog, _ ->
                materialDialog.dismiss()
                submitAnswer(questionId)
            }
            .show()
    }
    
    private fun submitAnswer(questionId: String) {
        Logger.info("answerJson = $answerJson")
        // The submitted question id is recorded in currentQuesId and passed to the view model
        // together with answerJson.
        currentQuesId = questionId
        viewModel.submitAnswer(answerJson, currentQuesId)
    }
    
    private fun updateCardAnswer(count: QuestionViewModel.QuestionCount?) {
        // A null count or a null question id sends nothing; a null count value is sent as 0.
        cardAdapter.sendInterestingEcho(count?.questionId ?: return, count?.count ?: 0)
    }
    
    private fun updateCardState(count: QuestionViewModel.QuestionCount?) {
        cardAdapter.sendTopEcho(count?.questionId ?: return, count?.count ?: 0)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // The guards matter when onCreate finished early, because then the keyboard and adapter
        // were never created. binding is assigned before that check, so it is always set.
        if (::keyboard.isInitialized) keyboard.dismiss()
        if (::cardAdapter.isInitialized) cardAdapter.destroyWebViews()
        binding.unbind()
    }
    
    companion object {
        private const val EXTRA_TRANS_PACKAGE = "transPackage"
        
        @JvmStatic
        fun start(context: Context, transPackage: ExerciseTransPackage?) {
            val intent = Intent(context, HomeWorkActivity::class.java).apply {
                putExtras(Bundle().apply {
                    putParcelable(EXTRA_TRANS_PACKAGE, transPackage)
                })
            }
            ActivityStack.finishActivities(
                QuestionDefActivity::class.java,
                QuestionBioActivity::class.java,
                HomeWorkActivity::class.java
            )
            context.startActivity(intent)
        }
    }
}
