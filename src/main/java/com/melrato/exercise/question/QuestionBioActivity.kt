/*
 * Runs a paged practice screen of web-rendered question cards in a ViewPager2, with a
 * PAGE_SIZE-slot indicator strip, a sliding marker and bottom buttons for analysis, the wrong book
 * and submission. The question list is fetched on creation. After that, the pager position sets
 * the current page, and that page's responses are fetched on demand into responseMap, pageStates
 * and loadedPages. Answers reported by the cards go to viewModel.cacheAnswer, and the submit
 * label, indicator levels and card dialog are recomputed from QuestionCache entries plus the
 * responses. Submitting serialises the page's cached answers to JSON, and a successful result
 * reloads that page.
 */
package com.melrato.exercise.question

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.melrato.app.activity.study.question.QuestionCache
import com.melrato.app.activity.study.question.QuestionCacheEntry
import com.melrato.app.bean.eventbus.C
import com.melrato.app.bean.eventbus.Event
import com.melrato.app.bean.exercise.ExerciseTransPackage
import com.melrato.app.bean.exercise.QuestionResponse
import com.melrato.app.bean.exercise.QuestionsResponse
import com.melrato.app.bean.exercise.SubmitResponse
import com.melrato.app.bean.exercise.question.AnswerRequest
import com.melrato.app.bean.subject.Subject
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
import com.melrato.exercise.databinding.ExActivityQuestionWebsBioBinding
import com.melrato.exercise.question.adapter.CardViewAdapter
import com.melrato.exercise.question.adapter.IndicatorAdapter
import com.melrato.exercise.question.post.PostQuestionActivity
import com.melrato.exercise.view.KeyBoard
import com.melrato.libbase.base.BaseActivity
import com.melrato.libbase.utils.AccountUtil
import com.melrato.libbase.utils.NumberUtils
import com.google.gson.GsonBuilder
import app.config.PrefKeys
import viewpager.ViewPagerUtil
import config.AppConfig
import cardview.WebActionListener
import org.greenrobot.eventbus.EventBus
import java.util.Locale

/**
 * Must be launched with an ExerciseTransPackage under EXTRA_TRANS_PACKAGE, normally through
 * start(); otherwise onCreate finishes at once.
 */
class QuestionBioActivity : BaseActivity() {
    private lateinit var binding: ExActivityQuestionWebsBioBinding
    private lateinit var viewModel: QuestionViewModel
    private lateinit var transPackage: ExerciseTransPackage
    private lateinit var adapter: CardViewAdapter
    private lateinit var pager: ViewPager2
    private lateinit var keyboard: KeyBoard
    private lateinit var dialogs: QuestionDialogs
    private lateinit var indicatorAdapter: IndicatorAdapter

    /**
     * Left margin in pixels currently applied to the marker binding.iv. scrollIndicator animates
     * from this value to the next slot's offset.
     */
    private var indicatorOffset = 0
    /**
     * Side of one square indicator slot: 32dp converted to pixels. The strip is exactly PAGE_SIZE
     * slots wide.
     */
    private var itemWidth = 0
    /**
     * Index of the page of PAGE_SIZE questions that holds currentIndex. It is set to -1 when a
     * list arrives, so the next selection always counts as a page change.
     */
    private var currentPage = 0
    /**
     * Number of pages, rounded up: 12 questions give 12 / 5 + 1 = 3 pages, while 10 give exactly
     * 2.
     */
    private var pageCount = 0
    private var questionCount = 0
    /**
     * Pager position of the shown question. It is -1 between loading the list and the first
     * onPageSelected, so readers must check its range.
     */
    private var currentIndex = 0

    /**
     * Set by onSubmitClick and read by submitAnswers, so submitAnswers must only run after
     * onSubmitClick has built it.
     */
    private var answerJson: String? = null
    /**
     * Analysis price taken from the current response before a confirm dialog. A successful unlock
     * shows it to logged-out users and then resets it to 0.
     */
    private var price = 0
    /**
     * Sub-question id and current value taken from the last inputFocus action. It stays null when
     * the subId parameter does not parse.
     */
    private var pendingSubId: Int? = null
    private var pendingSubValue: String? = null

    private val keyBoardListener = KeyBoardListener()

    /**
     * Maps question_id to its position in questions. indexQuestions fills it, and handlePageLoaded
     * uses it to copy results back into the list.
     */
    private var questionIndexMap = HashMap<String, Int>()
    private var questions: List<QuestionsResponse.Question> = ArrayList()

    /**
     * Ids of the questions that carried answers in the last built request. Each onSubmitClick
     * clears it first.
     */
    private var submittedIds = mutableListOf<String>()
    /**
     * serializeNulls keeps sub-answers whose answer is null in the JSON, so every sub-question id
     * is always sent.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    /**
     * Whether each page's responses have arrived. All pages are reset to false when the list
     * loads, and a missing key reads as false.
     */
    private val loadedPages = SparseBooleanArray()
    /**
     * Per-question responses keyed by question id, filled only by handlePageLoaded. The bottom
     * buttons, wrong-book logic and submission all read from it.
     */
    private val responseMap = HashMap<String, QuestionResponse>()
    /**
     * Indicator levels per page, one per question: 2 right, 3 submitted but not right, 1 answered
     * locally only, 0 otherwise. refreshIndicatorStates edits these arrays in place.
     */
    private val pageStates = HashMap<Int, IntArray>()

    /**
     * Count of right questions on each page, written whenever a page's responses arrive.
     */
    private val pageRightCounts = SparseIntArray()

    /**
     * Copy of the package title, passed to the question card dialog.
     */
    private var title = ""

    companion object {
        @JvmStatic
        fun start(context: Context, etp: ExerciseTransPackage?) {
            // ActivityStack.finishActivities is called with the three question activity classes
            // before startActivity, so it runs before the new instance exists.
            val intent = Intent(context, QuestionBioActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(EXTRA_TRANS_PACKAGE, etp)
            intent.putExtras(bundle)
            ActivityStack.finishActivities(QuestionDefActivity::class.java, QuestionBioActivity::class.java, HomeWorkActivity::class.java)
            context.startActivity(intent)
        }
        /**
         * Questions per page. It is also the slot count of the indicator and the size of each
         * answer fetch and each submission.
         */
        const val PAGE_SIZE = 5
        const val EXTRA_TRANS_PACKAGE = "transPackage"
    }

    /**
     * Registered on the custom keyboard in initViews; its three callbacks take no action in this
     * class.
     */
    class KeyBoardListener : KeyBoard.KeyBoardListener {
        override fun onDelete() {
        }

        override fun onDismiss() {
        }

        override fun onInput(text: String?) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.ex_activity_question_webs_bio)
        val extra = intent.getParcelableExtra<ExerciseTransPackage>(EXTRA_TRANS_PACKAGE)

        // Without the package, the activity finishes before viewModel and transPackage are
        // assigned, so nothing below may run.
        if (extra == null) {
            finish()
            return
        }
        viewModel = ViewModelProviders.of(this).get(QuestionViewModel::class.java)
        transPackage = extra

        // initViews must come first, because the observers and the list fetch started in
        // observeViewModel use pager, adapter and indicatorAdapter.
        initViews()
        observeViewModel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a posted question returns RESULT_OK, the view model shows its jump dialog.
        if (requestCode == PostQuestionActivity.REQUEST_CODE_POST && resultCode == RESULT_OK) {
            viewModel.showJumpDialog(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The isInitialized checks cover the early finish in onCreate, where the keyboard and
        // adapter were never created.
        if (::keyboard.isInitialized) keyboard.dismiss()
        if (::adapter.isInitialized) adapter.destroyWebViews()
        binding.unbind()
    }

    private fun initViews() {
        binding.title.text = transPackage.title
        itemWidth = DensityUtils.dp2px(this, 32f)
        dialogs = QuestionDialogs()
        title = transPackage.title

        pager = binding.vpQuestion
        ViewPagerUtil.setSensitivity(pager, 3f)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Starting a drag hides the custom keyboard so it does not stay over the next
                // card.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    keyboard.dismiss()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // setCurrentItem calls from code also reach this callback, and
                // handleQuestionsLoaded, the indicator and the card dialog rely on that to run
                // onPageChanged.
                onPageChanged(position)
            }

        })

        adapter = CardViewAdapter()
        adapter.apply {
            // The discussion area is shown only to logged-in users and not on the special site.
            showDiscuss = AccountUtil.getInstance().isLoggedIn() && !AppConfig.isSpecialSite()
            actionListener = object : WebActionListener {

                override fun onWebAction(web: WebView, questionId: String, action: String) {
                    // Every card's web actions come here with that card's question id, even from
                    // cards that are not current.
                    handleWebAction(questionId, action)
                }
            }
        }
        pager.adapter = adapter

        keyboard = KeyBoard(this)
        // The keyboard is shown before its listener is attached.
        keyboard.show()
        keyboard.setListener(keyBoardListener)

        setupIndicator()

        binding.vpAddCart.setOnClickListener {
            finish()
        }

        binding.btnLeft.setOnClickListener {
            requestAnalysis()
        }

        binding.option.setOnClickListener {
            onWrongBookClick()
        }

        binding.btnSubmit.setOnClickListener {
            onSubmitClick()
        }

        binding.right.setOnClickListener {
            showQuestionCardDialog()
        }

    }

    /**
     * 初始化指示器
     */
    private fun setupIndicator() {
        // The horizontal strip is sized to exactly PAGE_SIZE square slots.
        binding.gvOption.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val lp = binding.gvOption.layoutParams
        lp.width = itemWidth * PAGE_SIZE
        lp.height = itemWidth
        indicatorAdapter = IndicatorAdapter().also {
            it.setItemSize(itemWidth)
        }
        binding.gvOption.adapter = indicatorAdapter

        val imageView = binding.iv
        // The marker stays hidden until the first question list arrives; handleQuestionsLoaded
        // makes it visible.
        imageView.visibility = View.INVISIBLE
        // Posted so the marker's width has been measured. It is centred on slot 0: with itemWidth
        // 96 and a 24-pixel marker, the offset is 48 - 12 = 36.
        imageView.post {
            indicatorOffset = (itemWidth / 2 - imageView.width / 2)
            val lp = imageView.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(indicatorOffset, 0, 0, 0)
            imageView.requestLayout()
        }

        indicatorAdapter.setClickListener { _, position ->
            val index = currentPage * PAGE_SIZE
            pager.setCurrentItem(index + position, false)
        }
    }

    /**
     * 观察状态
     */
    private fun observeViewModel() {
        // Observers are registered before the list fetch below, whose result arrives through
        // questionsEvent.
        viewModel.questionsEvent.observe(this) { handleQuestionsLoaded(it) }
        viewModel.questionListEvent.observe(this) { handlePageLoaded(it) }
        viewModel.submitEvent.observe(this) { handleSubmitResult(it) }
        viewModel.favoriteEvent.observe(this) { handleInterestingEcho(it) }
        viewModel.unlockEvent.observe(this) { handleAnalysisResult(it) }
        viewModel.topEvent.observe(this) { handleTopEcho(it) }
        viewModel.wrongAddEvent.observe(this) { handleWrongBookAdded(it) }
        viewModel.removeEvent.observe(this) { handleWrongBookRemoved(it) }

        // The spinner shown here is hidden again in handleQuestionsLoaded.
        setLoadingVisible(true)
        viewModel.fetchQuestionList(transPackage.child_id.toString())
    }

    /**
     * 解析解锁结果处理
     */
    private fun handleAnalysisResult(result: QuestionViewModel.Result<QuestionViewModel.AnalysisUnlock>) {
        // On success, the question is fetched again, its card is reloaded, and it is added to the
        // wrong book when the result's showAnalysis flag is set.
        if (result.code == 1) {
            result.data?.let {
                viewModel.fetchFirstQuestion(it.questionId)
                adapter.reloadWebView(it.questionId)
                if (it.showAnalysis) {
                    viewModel.addToWrongBook(it.questionId)
                }
            }
            // Only logged-out users see the price charged. It is reset afterwards so a later
            // unlock does not reuse it.
            if (!AccountUtil.getInstance().isLoggedIn()) {
                val pHint = "已获得解析，质子-" + price
                ToastUtil.showMessage(pHint, Toast.LENGTH_SHORT)
            }
            price = 0
        } else {
            // On failure, two known messages end after a short toast. Any other message is
            // toasted, and then the price dialog opens if the question's response is known.
            val message = result.message
            if (!TextUtils.isEmpty(message)) {
                if ("已经查看过此题解析" == message) {
                    ToastUtil.showMessage(message, Toast.LENGTH_SHORT)
                    return
                }
                if ("此题没有解析" == message) {
                    ToastUtil.showMessage(message, Toast.LENGTH_SHORT)
                    return
                }
                ToastUtil.show(message)
            }
            result.data?.let {
                if (!responseMap.containsKey(it.questionId)) {
                    return
                }
                showAnalysisPrice(responseMap[it.questionId])
            }
        }
    }

    /**
     * 页码切换
     */
    @SuppressLint("SetTextI18n", "NotifyDataSetChanged")
    private fun onPageChanged(position: Int) {
        // The previous position is kept for the unsubmitted-answers guide check at the end.
        val oldIndex = currentIndex
        currentIndex = position
        // Positions past the list are ignored, but currentIndex has already been updated.
        if (currentIndex >= questions.size) {
            return
        }
        // For example, position 7 lies on page 1 in slot 2.
        val page = currentIndex / PAGE_SIZE
        // 页面切换
        if (page != currentPage) {
            // On a page change, the indicator is rebuilt with 1-based question numbers, so page 1
            // shows 6 to 10 when full.
            currentPage = page
            val range = pageRange(currentPage)
            val list = mutableListOf<IndicatorAdapter.IndicatorItem>()
            for (i in range[0]..range[1]) {
                val id = questions[i]
                val item = IndicatorAdapter.IndicatorItem()
                item.value = questions.indexOf(id) + 1
                list.add(item)
            }
            indicatorAdapter.setItems(list)
            // Levels already known for this page are restored; otherwise the slots keep their
            // defaults until handlePageLoaded sets them.
            pageStates[currentPage]?.let { states ->
                states.forEachIndexed { index, state ->
                    indicatorAdapter.items[index].level = state
                }
                indicatorAdapter.notifyDataSetChanged()
            }
            // Each page's responses are fetched once, when the page is first shown.
            if (!loadedPages[currentPage]) {
                loadAnswers(currentPage)
            }

            refreshSubmitButton()
        }
        else if (!loadedPages[page]) {
            // 同一页但答案尚未加载时重新加载
            loadAnswers(currentPage)
        }

        scrollIndicator(currentIndex % PAGE_SIZE)

        val questionId = questions[currentIndex].question_id
        // The buttons are bound here only if the response is already cached; otherwise
        // handlePageLoaded binds them when it arrives.
        responseMap[questionId]?.let {
            bindQuestion(it)
        }

        // Leaving a page checks the old page for unsubmitted answers. On the first selection,
        // oldIndex is -1, and -1 / 5 is 0 because Kotlin integer division truncates toward zero.
        if (oldIndex / PAGE_SIZE != currentPage) {
            maybeShowGuide(oldIndex)
        }
    }

    /**
     * 提交后刷新当前页的题目卡片
     */
    private fun markPageCardsAnswered() {
        // Every card on the current page is reloaded after a submission so each one renders its
        // new result.
        val range = pageRange(currentPage)
        val questionIds = mutableListOf<String>()
        for (i in range[0]..range[1]) {
            val question = questions[i]
            questionIds.add(question.question_id)
        }
        for (questionId in questionIds) {
            adapter.reloadWebView(questionId)
        }
    }

    /**
     * 指示器整体动画滚动
     */
    private fun scrollIndicator(position: Int) {
        // The centre of slot p is (2p + 1) * itemWidth / 2. With itemWidth 96 and a 24-pixel
        // marker, slot 2 gives 5 * 48 - 12 = 228.
        val newOffset = (position * 2 + 1) * (itemWidth / 2) - (binding.iv.width / 2)
        val animator = ValueAnimator.ofInt(indicatorOffset, newOffset)
        // The target is stored before the animation runs, so a quick second call starts from the
        // first call's target.
        indicatorOffset = newOffset
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            val lp = binding.iv.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(value, 0, 0, 0)
            binding.iv.requestLayout()
        }
        animator.duration = 100
        animator.start()
    }

    /**
     * 错题本按钮点击
     */
    private fun onWrongBookClick() {
        if (questions.isEmpty()) {
            return
        }
        val id = questions[currentIndex].question_id
        val response = responseMap[id] ?: return

        // Checks run in order. Unsubmitted questions do nothing, and questions already in the book
        // are removed. Questions without an analysis, or whose analysis is already loaded, are
        // added directly. All others first unlock the analysis with updateWrongBook set.
        if (!response.isSubmitted) {
            return
        }

        if (response.in_wrong_book == 1) {
            viewModel.removeQuestions(arrayOf(id))
            return
        }

        if (!response.isHasAnalysis) {
            viewModel.addToWrongBook(id)
            return
        }

        if (response.html_analysis != null) {
            viewModel.addToWrongBook(id)
            return
        }

        if (AccountUtil.getInstance().isLoggedIn()) {
            requestAnalysisDialog(id, true)
            return
        }
        // The default of 1 means the price confirm is shown unless the preference has been set to
        // another value.
        val confirm = SpUtil.getInt(context, PrefKeys.ANALYSIS_PRICE_CONFIRM, 1)
        price = response.price
        if (confirm == 1) {
            dialogs.showPriceConfirm(price, context, true) {
                requestAnalysisDialog(id, true)
            }
        } else {
            requestAnalysisDialog(id, true)
        }
    }

    /**
     * 题目底部按钮初始化
     */
    @SuppressLint("SetTextI18n")
    private fun bindQuestion(response: QuestionResponse) {
        binding.count.text = "ID " + response.question_id
        binding.vpCartCount.text = "难度 " + response.diffcult

        val footText = binding.rules

        // The attributes footer is shown only when the response has attribute text.
        if (!TextUtils.isEmpty(response.attributes)) {
            footText.visibility = View.VISIBLE
            footText.text = response.attributes
        } else {
            footText.visibility = View.GONE
        }

        val secondButton = binding.option
        // The wrong-book button works only after submission, and its label and icon follow
        // in_wrong_book.
        secondButton.isEnabled = response.isSubmitted
        if (response.isSubmitted) {
            secondButton.isEnabled = true
            secondButton.alpha = 1f
            if (response.in_wrong_book == 1) {
                secondButton.text = "移出错题本"
                secondButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong_book_remove, 0, 0, 0)
            }else{
                secondButton.text = "错题本"
                secondButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong_book_add, 0, 0, 0)
            }
        } else {
            // 未提交
            secondButton.isEnabled = false
            secondButton.alpha = 0.3f
            secondButton.text = "错题本"
            secondButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wrong_book_add, 0, 0, 0)
        }

        val firstButton = binding.btnLeft
        // Visibility is reset first because the same buttons are reused for every question. The
        // analysis button is hidden when there is no analysis and is dimmed until the question is
        // submitted.
        firstButton.visibility = View.VISIBLE
        if (!response.isHasAnalysis) {
            firstButton.visibility = View.GONE
        } else {
            if (response.isSubmitted) {
                firstButton.isEnabled = true
                firstButton.alpha = 1f
            } else {
                firstButton.isEnabled = false
                firstButton.alpha = 0.3f
            }
        }
    }

    /**
     * 请求解锁题目解析
     */
    private fun requestAnalysisDialog(id: String, updateWrongBook: Boolean = false) {
        // The source label depends on login state and, when logged in, on the special site. The
        // result comes back through unlockEvent to handleAnalysisResult.
        val from: String = if (AccountUtil.getInstance().isLoggedIn()) {
            if (AppConfig.isSpecialSite()) "开罗尔题库" else "题库"
        } else {
            "刷题"
        }
        viewModel.unlockAnalysis(id, from, updateWrongBook)
    }

    /**
     * 题目解析按键触发
     */
    private fun requestAnalysis() {
        if (questions.isEmpty()) {
            return
        }
        val count = questions.size
        // currentIndex can be -1 before the first selection, so it is range-checked.
        if (currentIndex !in 0 until count) {
            return
        }
        val questionId = questions[currentIndex].question_id
        val response = responseMap[questionId] ?: return
        if (!response.isSubmitted) {
            return
        }
        // An unlock is requested only when no analysis HTML is loaded and paid_result is not 1;
        // otherwise the card is simply reloaded.
        if (response.html_analysis == null && response.paid_result != 1) {
            if (AccountUtil.getInstance().isLoggedIn()) {
                requestAnalysisDialog(questionId)
            } else {
                val confirm = SpUtil.getInt(context, PrefKeys.ANALYSIS_PRICE_CONFIRM, 1)
                price = response.price
                if (confirm == 1) {
                    dialogs.showPriceConfirm(price, context) {
                        requestAnalysisDialog(questionId)
                    }
                } else {
                    requestAnalysisDialog(questionId)
                }
            }
        } else {
            adapter.reloadWebView(questionId)
        }
    }

    /**
     * 加载指定页的题目答案
     * @param page
     */
    private fun loadAnswers(page: Int) {
        val range = pageRange(page)
        // Builds a comma-joined id list such as "a,b,c", dropping the trailing comma.
        var questionIds = ""
        for (i in range[0]..range[1]) {
            questionIds += questions[i].question_id + ","
        }
        if (questionIds.isNotEmpty()) {
            questionIds = questionIds.substring(0, questionIds.length - 1)
        }
        // The page number travels with the request and comes back as result.extra, so
        // handlePageLoaded stores the data under the requested page.
        viewModel.fetchQuestions(questionIds, page)
    }

    /**
     * 获取指定页面起止索引区间
     */
    private fun pageRange(page: Int): IntArray {
        // Returns inclusive start and end indices, with the end clipped to the last question. With
        // 12 questions, page 2 gives [10, 11]. With an empty list, page 0 gives [0, -1], so loops
        // over the range do not run.
        val end = page * PAGE_SIZE + PAGE_SIZE - 1
        val last = questions.size - 1
        val range = IntArray(2)
        range[0] = page * PAGE_SIZE
        range[1] = if (end > last) last else end
        return range
    }

    /**
     * 题目解锁价格展示
     */
    private fun showAnalysisPrice(response: QuestionResponse?) {
        if (response == null) {
            return
        }
        // This local price shadows the field, which is left unchanged.
        val price = response.price

        dialogs.showPriceDialog(context, price)
    }

    /**
     * 加载状态显示
     */
    private fun setLoadingVisible(loading: Boolean) {
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * h5事件回调
     */
    private fun handleWebAction(qid: String?, action: String?) {
        // Actions from cards other than the current one only record options through
        // handleOptionRecord. This comparison reads questions[currentIndex], so it needs a valid
        // index.
        if (qid != questions[currentIndex].question_id) {
            handleOptionRecord(qid, action)
            return
        }

        Logger.e("handleWebAction id:$qid action:$action")

        if (action == null || qid == null) {
            return
        }

        // The action is a URI whose host names the command and whose query holds its parameters.
        val uri = Uri.parse(action)

        if (uri.host == null) {
            return
        }

        val params = UrlParser.parseParams(action)
        when (uri.host) {
            "optionRecord" -> {
                // 缓存题目答案
                keyboard.dismiss()
                // Both subId and value must be present, and subId must parse. For example,
                // optionRecord?subId=2&value=B caches "B" for sub-question 2, and "null" is cached
                // as an empty string.
                val subIdText = params["subId"]
                val subId = if (subIdText != null) NumberUtils.parseIntOrNull(subIdText) else null
                val value = params["value"]
                if (value != null && subId != null) {
                    viewModel.cacheAnswer(qid, subId, if (value == "null") "" else value)
                    refreshSubmitButton()
                    refreshIndicatorStates()
                }
            }
            "inputFocus" -> {
                // 输入框焦点
                val state = pageStates[currentPage]
                // A question at level 2, fully right, does not open the keyboard.
                if (state != null && state[currentIndex % PAGE_SIZE] == 2) {
                    // 已经完全正确禁止编辑
                    return
                }
                val subIdText = params["subId"]
                // The keyboard opens only when subId parses as a number.
                pendingSubId = if (subIdText != null) NumberUtils.parseIntOrNull(subIdText) else null
                pendingSubValue = params["value"] ?: ""
                if (pendingSubId == null) {
                    return
                }
                // 显示键盘
                keyboard.showKeyboard(this)
            }
            "commentQuestion" -> {
                // 评论置顶/有趣
                val type = uri.getQueryParameter("type")
                // The comment id must parse as an integer. The outcome echoes back through
                // topEvent or favoriteEvent to the card.
                val number = uri.getQueryParameter("comment")
                if (number != null) {
                    val num = NumberUtils.parseIntOrNull(number)
                    if (num != null) {
                        if (type == "top") {
                            viewModel.markTop(num, qid)
                        } else if (type == "interesting") {
                            viewModel.addFavorite(qid, num)
                        }
                    }
                }
            }
            "questionPost" -> {
                // 提问
                val title = "${transPackage.parentTitle},${transPackage.title},${transPackage.parentTitle}-${transPackage.title}-题目 ID$qid"
                PostQuestionActivity.start(this, viewModel.getSubjectType(), qid, title, transPackage.child_id)
            }
            "questionError" -> {
                // 问题反馈
                val dialog = QuesReportProblemDialog()
                // The report dialog receives the 1-based question number.
                dialog.setQuestionInfo(qid, "${transPackage.parentTitle}_${transPackage.title}", currentIndex + 1)
                dialog.show(supportFragmentManager)
            }
        }
    }

    /**
     * 加入错题本结果
     * @param result
     */
    private fun handleWrongBookAdded(result: QuestionViewModel.Result<String>) {
        // On success, the note dialog opens and the cached response is flagged. The buttons are
        // rebound only if that question is still shown.
        if (result.code == 1) {
            val add = AddMistakeNoteDialog()
            add.show(supportFragmentManager)
            add.setQuestionId(result.data)
            val questionId = result.data ?: return
            val response = responseMap[questionId] ?: return
            response.in_wrong_book = 1
            if (questionId == questions[currentIndex].question_id) bindQuestion(response)
        } else {
            val message = result.message
            if (message != null) {
                ToastUtil.show(message)
            }
        }
    }

    /**
     * 移出错题本结果
     */
    private fun handleWrongBookRemoved(result: QuestionViewModel.Result<String>) {
        // Mirrors the add path: clears the flag and rebinds only for the question currently shown.
        if (result.code == 1) {
            ToastUtil.showResource(R.string.wrong_book_removed)
            val response = responseMap[result.data!!]!!
            response.in_wrong_book = 0
            if (result.data == questions[currentIndex].question_id) bindQuestion(response)
        } else {
            result.message?.let {
                ToastUtil.show(it)
            }
        }
    }

    /**
     * 评论置顶状态回显
     */
    private fun handleTopEcho(count: QuestionViewModel.QuestionCount) {
        // Forwards the updated count to the matching card.
        adapter.sendTopEcho(count.questionId, count.count)
    }

    /**
     * 评论有趣状态回显
     */
    private fun handleInterestingEcho(count: QuestionViewModel.QuestionCount) {
        adapter.sendInterestingEcho(count.questionId, count.count)
    }

    /**
     * 题目列表加载结果
     */
    private fun handleQuestionsLoaded(result: QuestionViewModel.Result<QuestionsResponse>) {
        setLoadingVisible(false)
        // A non-null message marks failure, and nothing else is touched.
        result.message?.let {
            ToastUtil.show(it)
            return
        }

        val response = result.data ?: return
        if (binding.iv.visibility != View.VISIBLE) {
            binding.iv.visibility = View.VISIBLE
        }

        // The pager adapter shares this list object.
        this.questions = response.questions

        adapter.questionList = questions
        adapter.notifyItemChanged(0)

        // Must run before the page handling, which relies on questionIndexMap.
        indexQuestions()

        this.questionCount = questions.size
        val pageExt = if (questionCount % PAGE_SIZE == 0) 0 else 1
        pageCount = questionCount / PAGE_SIZE + pageExt

        for (i in 0 until pageCount) {
            loadedPages.put(i, false)
        }

        // The strip is built for the page held before the reset below, which is 0 on the first
        // load.
        val range = pageRange(currentPage)
        val list = mutableListOf<IndicatorAdapter.IndicatorItem>()
        for (i in range[0]..range[1]) {
            val questionId = questions[i]
            val item = IndicatorAdapter.IndicatorItem()
            item.value = questions.indexOf(questionId) + 1
            list.add(item)
        }
        indicatorAdapter.setItems(list)

        // The reset makes the following setCurrentItem count as a page change, so onPageChanged
        // rebuilds the strip and fetches the first page's answers.
        currentPage = -1
        currentIndex = -1
        val n = transPackage.question_index
        // A requested start index outside the list falls back to 0.
        val index = if (n in 0 until questions.size) {
            val questionId = questions[n].question_id
            questionIndexMap[questionId]!!
        }
        else 0
        pager.setCurrentItem(index, false)
    }

    /**
     * 单页题目结果加载
     * @param result
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun handlePageLoaded(result: QuestionViewModel.Result<List<QuestionResponse>>) {
        result.message?.let {
            ToastUtil.show(it)
            return
        }

        val response = result.data ?: return

        var page = currentPage
        // While no page has been selected yet (currentPage is -1), the data is dropped with a
        // failure toast.
        if (page == -1) {
            ToastUtil.show("获取题信息失败")
            return
        }
        if (result.extra is Int && page >= 0) {
            page = result.extra
        }

        loadedPages.put(page, true)
        val states = IntArray(response.size)
        var count = 0
        response.forEachIndexed { i, item ->
            val position = page * PAGE_SIZE + i
            if (questions.size > position) {
                val questionId = questions[position].question_id
                item.question_id = questionId
                responseMap[questionId] = item
                questionIndexMap[questionId]?.let {
                    questions[it].is_right = item.is_right
                    questions[it].isSubmitted = item.isSubmitted
                }

                if (item.question_id == questions[currentIndex].question_id) {
                    bindQuestion(item)
                }

                if (item.is_right == 1) {
                    count += 1
                }
                // The levels are 2 if right, 3 if submitted but not right, and 0 if not submitted.
                states[i] = if (item.is_right == 1) 2
                else if (item.isSubmitted) 3 else 0

                val entry = QuestionCache.getInstance().getEntry(questionId)
                // For submitted questions, answered sub-answers are copied into the cache, so
                // counts and later submissions include earlier answers.
                if (item.isSubmitted) {
                    for (j in item.user_answer.indices) {
                        if (item.getUserAnswer(j).answered == 1) {
                            entry.answers.put(j, item.getUserAnswer(j).answer)
                        }
                    }
                    QuestionCache.getInstance().updateEntry(entry)
                }
            }
        }

        pageRightCounts.put(page, count)
        pageStates[page] = states

        // The indicator is updated only if the loaded page is still on screen; otherwise the
        // levels wait in pageStates.
        if (page == currentPage) {
            states.forEachIndexed { index, state ->
                indicatorAdapter.items[index].level = state
            }
            indicatorAdapter.notifyDataSetChanged()
        }

        refreshSubmitButton()
    }

    /**
     * 提交结果回调
     */
    private fun handleSubmitResult(result: QuestionViewModel.Result<SubmitResponse>) {
        setLoadingVisible(false)
        if (result.code != 1) {
            result.message?.let { ToastUtil.show(it) }
            return
        }

        val response = result.data ?: return
        ToastUtil.show("提交成功")

        val dialogList: MutableList<Dialog> = ArrayList()
        if (response.awards.isNotEmpty()) {
            // Only the first award gets a dialog. The award and achievement dialogs are queued and
            // shown one after another.
            val award = response.awards[0]
            val dialog: Dialog = AwardsDialog(context, award, AwardUtil.AwardSource.quiz)
            dialogList.add(dialog)
        }

        if (response.achievements.isNotEmpty()) {
            val dialog: Dialog = dialogs.createAchievementsDialog(this, response, false)
            dialogList.add(dialog)
        }
        if (!dialogList.isEmpty()) {
            DialogQueue.getInstance().addAll(dialogList)
            DialogQueue.getInstance().show()
        }
        // The page's answers are fetched again so levels and buttons reflect the result, and its
        // cards are reloaded.
        loadAnswers(currentPage)
        markPageCardsAnswered()
    }

    /**
     * 题目卡片集合
     */
    private fun showQuestionCardDialog() {
        if (questions.isEmpty()) {
            return
        }

        val items: MutableList<QuestionsCardBIODialog.CardItem> = ArrayList()
        for (i in questions.indices) {
            val question = questions[i]
            val item = QuestionsCardBIODialog.CardItem()
            item.index = i
            item.questionId = question.question_id
            item.current = i == currentIndex
            // The levels are 2 if right, 3 if submitted but wrong, 1 if answers are cached, and 0
            // otherwise. They come from the questions list, which handlePageLoaded updates for
            // loaded pages only.
            item.state = if (question.isSubmitted) {
                if (question.is_right == 1) 2 else 3
            } else {
                val entry = QuestionCache.getInstance().getEntry(question.question_id)
                if (entry != null && entry.answers.size > 0) 1 else 0
            }
            items.add(item)
        }

        val dialog = QuestionsCardBIODialog()
        dialog.show(supportFragmentManager)
        dialog.setData(items, title, currentIndex, currentPage, true)
        // Choosing a card closes the dialog and jumps the pager, which runs onPageChanged.
        dialog.setOnItemClickListener { _, position ->
            dialog.dismiss()
            pager.setCurrentItem(position, false)
        }
    }

    /**
     * For cards other than the current one, only optionRecord is handled. A value of "null" is
     * skipped rather than cached, and the button and indicator are not refreshed.
     */
    private fun handleOptionRecord(qId:String?, action: String?) {
        if (qId == null || action == null) {
            return
        }

        val uri = Uri.parse(action)
        if (uri.host == null) {
            return
        }

        val params = UrlParser.parseParams(action)

        if (uri.host == "optionRecord") {
            // 缓存题目答案
            val subIdText = params["subId"]
            val subId = if (subIdText != null) NumberUtils.parseIntOrNull(subIdText) else null
            val value = params["value"]
            if (value != null && subId != null && value != "null") {
                viewModel.cacheAnswer(qId, subId, value)
            }
        }
    }

    /**
     * 建立题目索引并初始化答案缓存
     */
    private fun indexQuestions() {
        // Maps each id to its position and saves one fresh cache entry per question, with its
        // index and its right and submitted flags.
        val entries = mutableListOf<QuestionCacheEntry>()
        for (i in questions.indices) {
            val id = questions[i].question_id
            questionIndexMap[id] = i

            val entry = QuestionCacheEntry()
            entry.index = i
            entry.questionId = questions[i].question_id
            entry.isRight = questions[i].is_right
            entry.isSubmitted = questions[i].isSubmitted
            entries.add(entry)
        }
        QuestionCache.getInstance().saveEntries(entries)
    }

    /**
     * 刷新提交按钮状态
     */
    @SuppressLint("SetTextI18n")
    private fun refreshSubmitButton() {
        // Counts right questions plus not-right questions with cached answers on the current page.
        // Questions without a response are skipped.
        val range = pageRange(currentPage)
        var correctCount = 0
        var submitCount = 0

        for (i in range[0]..range[1]) {
            val id = questions[i].question_id
            val response = responseMap[id] ?: continue
            if (response.is_right == 1) {
                correctCount += 1
                continue
            }
            val cache = QuestionCache.getInstance().getEntry(id)
            if (cache.answers.size > 0) {
                submitCount += 1
            }
        }

        val sum = correctCount + submitCount
        var count = PAGE_SIZE
        // On a partial last page, the total is the remainder: 12 questions on page 2 give 2/2 at
        // most.
        if (questionCount % PAGE_SIZE != 0 && currentPage == pageCount - 1) {
            count = questionCount % PAGE_SIZE
        }

        binding.btnSubmit.text = "提交答案 ($sum/$count)"
        // The submit button is disabled only when every question on the page is right.
        binding.btnSubmit.isEnabled = correctCount != count
    }

    /**
     * 答案更新后状态同步
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun refreshIndicatorStates() {
        // Only levels 0 and 1 change, following whether the cache has answers; server levels 2 and
        // 3 are kept. The array is edited in place, so pageStates updates too.
        val states = pageStates[currentPage]
        if (states != null) {
            val range = pageRange(currentPage)

            var subIndex = 0
            for (i in range[0]..range[1]) {
                val id = questions[i].question_id
                when (states[subIndex]) {
                    0 -> if (QuestionCache.getInstance().getEntry(id).answers.size > 0) {
                        states[subIndex] = 1
                    }
                    1 -> if (QuestionCache.getInstance().getEntry(id).answers.size == 0) {
                        states[subIndex] = 0
                    }
                    else -> {}
                }
                subIndex++
            }

            for (j in states.indices) {
                indicatorAdapter.items[j].level = states[j]
            }
            indicatorAdapter.notifyDataSetChanged()
        }
    }

    private fun maybeShowGuide(oldIndex: Int) {
        // With guides enabled (the default is 1), leaving a page that has any level-1 question
        // shows a tip whose callback returns to oldIndex.
        val flag = SpUtil.getInt(context, PrefKeys.GUIDE_ENABLED, 1)
        if (flag == 1) {
            val list = pageStates[oldIndex / PAGE_SIZE] ?: return
            var found = false
            for (i in list) {
                if (i == 1) {
                    found = true
                    break
                }
            }
            if (found) {
                dialogs.showUnsubmittedTip(this, true) {
                    pager.setCurrentItem(oldIndex, false)
                }
            }
        }
    }

    /**
     * 处理提交事件
     */
    private fun onSubmitClick() {
        // Only pages whose responses have arrived can be submitted, since the loop below requires
        // a response for every question.
        if (!loadedPages.get(currentPage, false)) {
            return
        }
        val range = pageRange(currentPage)
        submittedIds.clear()
        answerJson = ""

        val requests = mutableListOf<AnswerRequest>()
        // 需要作答的小题数
        var requiredCount = 0
        // 已作答的需要作答的小题数
        var filledCount = 0
        // 已填写答案的小题数
        var answeredCount = 0

        for (i in range[0]..range[1]) {
            val id = questions[i].question_id
            // Questions already right are skipped. Each remaining sub-question j becomes a map
            // with id j and its cached answer or null.
            val response = responseMap[id]!!
            if (response.is_right != 1) {
                val request = AnswerRequest()
                request.id = id
                val subAnswers = mutableListOf<Map<String, Any?>>()
                val size = response.html_subquestion.size
                val types = response.question_type
                for (j in 0 until size) {
                    val map = HashMap<String, Any?>()
                    map["id"] = j
                    val answer = QuestionCache.getInstance().getEntry(id).answers[j]
                    // Sub-questions of type 4 always send 0 and are left out of every count.
                    if (types[j] == 4) {
                        map["answer"] = 0
                    } else if (answer != null) {
                        map["answer"] = answer
                        answeredCount += 1
                    } else {
                        map["answer"] = null
                    }
                    subAnswers.add(map)
                    // For already-submitted questions, only sub-questions whose earlier answer has
                    // answered == 0 count as required. For example, an unsubmitted question with
                    // three subs answered at 0 and 2 gives required 3 and filled 2, which asks for
                    // confirmation.
                    if (types[j] != 4) {
                        // 已提交的题只统计之前未作答的小题
                        if (response.isSubmitted &&
                            (response.getUserAnswer(j) == null || response.getUserAnswer(j).answered != 0)) {
                            continue
                        }
                        requiredCount += 1
                        if (answer != null) {
                            filledCount += 1
                        }
                    }
                }
                // A question is sent only if it has at least one cached answer.
                if (QuestionCache.getInstance().getEntry(id).answers.size > 0) {
                    request.sub_answers = subAnswers
                    requests.add(request)
                    submittedIds.add(id)
                }
            }
        }

        if (answeredCount == 0) {
            dialogs.showEmptyAnswerTip(this)
            return
        }

        // The JSON is built before the confirm dialog, so a confirmed submission sends this
        // snapshot.
        answerJson = gson.toJson(requests)

        // 有空题，需要确认提交
        if (requiredCount > filledCount) {
            dialogs.showSubmitConfirm(this) {
                submitAnswers()
            }
            return
        }

        submitAnswers()
    }

    /**
     * 提交当前页面答案
     */
    private fun submitAnswers() {
        // The progress string is parent id, child id and current index, for example "3,17,6". It
        // is stored under a key built from the current subject and posted as EC_10018.
        val extra = String.format("%d,%d,%d", transPackage.parent_id, transPackage.child_id, currentIndex)
        val subject: Subject = SubjectManager.getCurrent()
        SpUtil.putString(context, "exercise_" + subject.subject.lowercase(Locale.getDefault()) + "_progress", extra)
        EventBus.getDefault().post(Event(C.EventCode.EC_10018, extra))
        var site: String? = null
        // A site label is sent only on the special site; otherwise site stays null.
        if (AppConfig.isSpecialSite()) {
            site = "开罗尔"
        }
        Logger.d("answerJson = $answerJson site=$site")
        // The result comes back through submitEvent to handleSubmitResult.
        viewModel.submitAnswer(answerJson, site)
    }
}
