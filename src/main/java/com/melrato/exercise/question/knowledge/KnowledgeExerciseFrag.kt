/*
 * Runs a paged exercise screen: it loads a question list through QuestionViewModel, shows each
 * question as a web card in a ViewPager2, and keeps a horizontal strip of numbered indicator
 * cells, with a sliding marker image, in step with the pager. Per-question detail responses are
 * fetched when a question is first selected and kept in responseMap. questionIdPosMap maps ids to
 * list positions, and posStatusMap maps positions to indicator statuses. Card actions arrive
 * through handleCardUrl, which drives a custom KeyBoard for text input, caches answers and opens
 * report dialogs, while the three bottom buttons start analysis unlocking, wrong-book changes and
 * submission. Every server reply comes back through a LiveData observer that rebinds the header,
 * buttons and indicator. buildIndicatorData has to fill both maps before selectIndex runs, because
 * selectIndex and onQuestionLoaded read them with non-null assertions.
 */
package com.melrato.exercise.question.knowledge

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2

import com.afollestad.materialdialogs.MaterialDialog
import com.melrato.app.activity.study.question.QuestionCache
import com.melrato.app.activity.study.question.QuestionCacheEntry
import com.melrato.app.bean.exercise.QuestionResponse
import com.melrato.app.bean.exercise.QuestionsResponse
import com.melrato.app.bean.exercise.SubmitResponse
import com.melrato.app.bean.exercise.question.AnswerRequest
import com.melrato.app.util.AwardUtil.AwardSource
import app.util.Logger2 as Logger
import com.melrato.app.util.ToastUtil
import com.melrato.app.util.UrlParser
import app.util.DensityUtils
import com.melrato.app.util.DialogQueue
import app.util.SpUtil
import com.melrato.app.widget.AwardsDialog
import com.melrato.app.widget.dialog.AddMistakeNoteDialog
import com.melrato.app.widget.dialog.QuesReportProblemDialog
import com.melrato.exercise.R
import com.melrato.exercise.databinding.ExFragKnowledgeBinding
import com.melrato.exercise.question.QuestionDialogs
import com.melrato.exercise.question.QuestionViewModel
import com.melrato.exercise.question.adapter.CardViewAdapter
import com.melrato.exercise.question.adapter.IndicatorAdapter
import com.melrato.exercise.view.KeyBoard
import com.melrato.libbase.base.BaseFragment
import com.melrato.libbase.utils.AccountUtil
import com.melrato.libbase.utils.NumberUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import viewpager.ViewPagerUtil
import app.config.PrefKeys
import cardview.WebActionListener

class KnowledgeExerciseFrag : BaseFragment() {
    
    companion object {
        /**
         * Number of indicator cells shown at once. Position p sits on page p / PAGE_SIZE at cell p
         * % PAGE_SIZE, so position 12 is page 2, cell 2.
         */
        const val PAGE_SIZE = 5
        @JvmStatic
        fun newInstance(subjects: Array<String>, origin: String?, jumpIndex: Int): Fragment {
            return KnowledgeExerciseFrag().apply {
                arguments = Bundle().apply {
                    putStringArray("subjects", subjects)
                    putString("origin", origin)
                    putInt("jumpIndex", jumpIndex)
                }
            }
        }
    }

    private var subjects: Array<String>? = null
    private var origin: String? = null
    private lateinit var viewModel: QuestionViewModel
    private lateinit var binding: ExFragKnowledgeBinding
    private lateinit var pager: ViewPager2
    private lateinit var adapter: CardViewAdapter
    private lateinit var keyboard: KeyBoard
    private lateinit var dialogs: QuestionDialogs
    private lateinit var indicatorAdapter: IndicatorAdapter
    /**
     * Current left margin of the marker image (emptyImage) in pixels; the next marker animation
     * starts from this value.
     */
    private var scrollOffset = 0
    /**
     * Width and height of one indicator cell, 32dp converted to pixels in setupIndicator.
     */
    private var indicatorItemSize = 0
    /**
     * Price of the analysis being unlocked, kept so the success toast in onAnalysisUnlock can show
     * it; it is reset to 0 after a successful unlock.
     */
    private var pendingPrice = 0
    /**
     * Sub-question being edited with the custom keyboard, taken from the card's inputFocus action.
     */
    private var currentSubId: Int? = null
    /**
     * Text typed so far for currentSubId; it is null until an inputFocus action sets it, and
     * keyboard input is ignored while it is null.
     */
    private var pendingValue: String? = null
    private lateinit var mGson: Gson
    private var questions: List<QuestionsResponse.Question> = ArrayList()
    /**
     * Detail responses keyed by question id, filled by onQuestionLoaded; a missing key means the
     * detail has not arrived yet.
     */
    private val responseMap = HashMap<String, QuestionResponse>()
    /**
     * Question id to list position, filled once per list in buildIndicatorData.
     */
    private val questionIdPosMap = HashMap<String, Int>()
    /**
     * List position to indicator status (2 answered right, 3 submitted, 0 not submitted).
     */
    private val posStatusMap = HashMap<Int, Int>()
    private var currentIndex = 0
    /**
     * Page of indicator cells now shown. It starts at 0, so the first selectIndex(0) does not
     * rebuild the items that buildIndicatorData already set.
     */
    private var currentPage = 0
    /**
     * Request JSON built by checkAndSubmit and sent by submitAnswers; pendingQuestionId names the
     * question it belongs to.
     */
    private var answerJson: String? = null
    private var pendingQuestionId: String? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val argsBundle = arguments
        subjects = argsBundle?.getStringArray("subjects")
        origin = argsBundle?.getString("origin")
        // serializeNulls keeps "answer": null entries for unanswered sub-questions in the
        // submitted JSON; Gson's default would drop null map values.
        mGson = GsonBuilder().serializeNulls().create()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must exist before setupViews, which wires every view through it.
        binding = DataBindingUtil.inflate(inflater, R.layout.ex_frag_knowledge, container, false)
        setupViews()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers use viewLifecycleOwner, which is only available once the view exists;
        // observeViewModel also starts the list load.
        observeViewModel()
    }

    private fun setupViews() {
        // The ViewModel is scoped to this fragment, so its events only reach this screen.
        viewModel = ViewModelProviders.of(this).get(QuestionViewModel::class.java)
        dialogs = QuestionDialogs()
        keyboard = KeyBoard(context)
        keyboard.show()
        // The listener is set after show(); input, delete and dismiss events then arrive through
        // keyBoardListener.
        keyboard.setListener(keyBoardListener)
        setupPager()
        setupIndicator()
        // The third button submits, the first opens or unlocks the analysis and the second changes
        // the wrong book. Each one does nothing while the current question's detail has not been
        // loaded.
        binding.thirdButton.setOnClickListener {
            val response = currentResponse()
            if (response != null) submitCurrent()
        }
        binding.firstButton.setOnClickListener {
            val response = currentResponse()
            if (response != null) showAnalysisOrUnlock(response)
        }
        binding.secondButton.setOnClickListener {
            val response = currentResponse()
            if (response != null) handleWrongBookAction(response)
        }
    }

    private fun setupPager() {
        pager = binding.viewPager
        // Pager sensitivity is changed through ViewPagerUtil with a factor of 3.
        ViewPagerUtil.setSensitivity(pager, 3f)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // The keyboard closes as soon as the user starts dragging.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    keyboard.dismiss()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every page change goes through selectIndex, which moves the indicator marker and
                // binds or fetches that question's detail.
                selectIndex(position)
            }
        })
        adapter = CardViewAdapter()
        // Web actions raised inside a card are passed to handleCardUrl with the card's question
        // id.
        adapter.actionListener = object : WebActionListener {
            override fun onWebAction(web: WebView, questionId: String, action: String) {
                handleCardUrl(questionId, action)
            }
        }
        pager.adapter = adapter
    }

    private fun setupIndicator() {
        indicatorItemSize = DensityUtils.dp2px(activity, 32f)
        binding.knowledgeList.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        val params = binding.knowledgeList.layoutParams
        // The strip is exactly PAGE_SIZE cells wide and one cell high, so a full page of cells
        // fills it.
        params.width = PAGE_SIZE * indicatorItemSize
        params.height = indicatorItemSize
        indicatorAdapter = IndicatorAdapter()
        indicatorAdapter.setItemSize(indicatorItemSize)
        binding.knowledgeList.adapter = indicatorAdapter
        // The marker stays hidden until onQuestionsLoaded has a non-empty list.
        binding.emptyImage.visibility = View.INVISIBLE
        // Posted so the marker's width is measured first, then centred under cell 0. With 96px
        // cells and a 20px marker the margin is 48 - 10 = 38.
        binding.emptyImage.post {
            scrollOffset = indicatorItemSize / 2 - binding.emptyImage.width / 2
            val lp = binding.emptyImage.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(scrollOffset, 0, 0, 0)
            binding.emptyImage.requestLayout()
        }
        indicatorAdapter.setClickListener { view, position ->
            val target = currentPage * PAGE_SIZE + position
            pager.setCurrentItem(target, false)
            currentIndex = target
            selectIndex(target)
        }
    }

    private val keyBoardListener = object : KeyBoard.KeyBoardListener {
        // Appends each key to the buffered text and echoes the whole string to the current card's
        // sub-question.
        override fun onInput(content: String?) {
            if (content == null) return
            if (pendingValue != null) {
                pendingValue += content
                adapter.sendDataEcho(currentIndex, currentSubId, pendingValue!!)
            }
        }

        override fun onDismiss() {
            // Tells the card that its input field lost focus when the keyboard closes.
            adapter.sendInputBlur(currentIndex, currentSubId)
        }

        override fun onDelete() {
            // Removes the last character; an empty or missing buffer is left as it is.
            if (pendingValue != null && pendingValue!!.isNotEmpty()) {
                pendingValue = pendingValue!!.substring(0, pendingValue!!.length - 1)
                adapter.sendDataEcho(currentIndex, currentSubId, pendingValue!!)
            }
        }
    }

    /**
     * Ignores positions outside the list. When the position falls on another page, the indicator
     * cells are rebuilt for that page. The question's detail is then bound from responseMap or
     * fetched, and the marker is moved.
     */
    private fun selectIndex(position: Int) {
        if (position < 0 || position >= questions.size) return
        currentIndex = position
        val targetPage = position / PAGE_SIZE
        if (targetPage != currentPage) {
            currentPage = targetPage
            // pageRange clamps the end to the last question; with 12 questions, page 2 gives [10,
            // 11].
            val range = pageRange(targetPage)
            val items = ArrayList<IndicatorAdapter.IndicatorItem>()
            for (i in range[0]..range[1]) {
                val item = IndicatorAdapter.IndicatorItem()
                // indexOf returns the first element equal to questions[i], which is i unless an
                // earlier element compares equal. The cell shows that index plus one.
                val index = questions.indexOf(questions[i])
                item.value = index + 1
                item.level = posStatusMap[index]!!
                items.add(item)
            }
            indicatorAdapter.setItems(items)
        }
        val questionId = questions[currentIndex].question_id
        if (responseMap[questionId] == null) {
            // The fetched detail arrives in onQuestionLoaded, which stores it and binds it when
            // the question is still current.
            viewModel.fetchFirstQuestion(questionId)
        } else {
            bindQuestion(responseMap[questionId]!!)
        }
        animateIndicator(currentIndex % PAGE_SIZE)
    }

    private fun pageRange(page: Int): IntArray {
        // Returns inclusive start and end positions for a page. The end is clamped so a partial
        // last page ends at the last question.
        val start = page * PAGE_SIZE
        var end = start + PAGE_SIZE - 1
        if (end > questions.size - 1) end = questions.size - 1
        return intArrayOf(start, end)
    }

    private fun animateIndicator(index: Int) {
        // Aims at the centre of the target cell minus half the marker width. For cell 2 with 96px
        // cells and a 20px marker: 5 * 48 - 10 = 230.
        val targetOffset = (index * 2 + 1) * (indicatorItemSize / 2) - binding.emptyImage.width / 2
        val animator = ValueAnimator.ofInt(scrollOffset, targetOffset)
        // Updated before the animation runs, so the next move starts from this target even if the
        // current animation has not finished.
        scrollOffset = targetOffset
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            val lp = binding.emptyImage.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(value, 0, 0, 0)
            binding.emptyImage.requestLayout()
        }
        animator.duration = 100
        animator.start()
    }

    @SuppressLint("SetTextI18n")
    private fun bindQuestion(response: QuestionResponse) {
        binding.nameText.text = "ID " + response.question_id
        binding.countText.text = "难度 " + response.diffcult
        if (android.text.TextUtils.isEmpty(response.attributes)) {
            binding.descText.visibility = View.GONE
        } else {
            binding.descText.visibility = View.VISIBLE
            binding.descText.text = response.attributes
        }
        binding.thirdButton.isEnabled = response.is_right != 1
        val isSubmitted = response.isSubmitted
        // With an analysis all three buttons show and submit gets weight 1.5. The analysis button
        // is dimmed to 0.3 alpha and disabled until the question has been submitted.
        if (response.isHasAnalysis) {
            binding.firstButton.visibility = View.VISIBLE
            binding.secondButton.visibility = View.VISIBLE
            binding.thirdButton.visibility = View.VISIBLE
            (binding.thirdButton.layoutParams as LinearLayout.LayoutParams).weight = 1.5f
            (binding.secondButton.layoutParams as LinearLayout.LayoutParams).weight = 1f
            (binding.firstButton.layoutParams as LinearLayout.LayoutParams).weight = 1f
            if (isSubmitted) {
                binding.firstButton.isEnabled = true
                binding.firstButton.alpha = 1f
            } else {
                binding.firstButton.isEnabled = false
                binding.firstButton.alpha = 0.3f
            }
        } else {
            // Without an analysis the analysis button is removed and the other two share the width
            // equally.
            binding.firstButton.visibility = View.GONE
            binding.secondButton.visibility = View.VISIBLE
            binding.thirdButton.visibility = View.VISIBLE
            (binding.thirdButton.layoutParams as LinearLayout.LayoutParams).weight = 1f
            (binding.secondButton.layoutParams as LinearLayout.LayoutParams).weight = 1f
        }
        binding.secondButton.isEnabled = response.isSubmitted
        // After submission the wrong-book button is enabled, and its label and icon follow
        // in_wrong_book (1 means the question is already in the book).
        if (response.isSubmitted) {
            binding.secondButton.isEnabled = true
            binding.secondButton.alpha = 1f
            if (response.in_wrong_book == 1) {
                binding.secondButton.text = "移出错题本"
                binding.secondButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ex_mistake_light_ic, 0, 0, 0)
            } else {
                binding.secondButton.text = "错题本"
                binding.secondButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ex_mistake_black_ic, 0, 0, 0)
            }
        } else {
            binding.secondButton.isEnabled = false
            binding.secondButton.alpha = 0.3f
            binding.secondButton.text = "错题本"
            binding.secondButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ex_mistake_black_ic, 0, 0, 0)
        }
        Logger.error("bindDataPerPageViews questionIdPosMap $questionIdPosMap")
        // Refreshes this question's indicator cell from posStatusMap when it lies on the shown
        // page. The itemCount check covers a shorter last page.
        val position = questionIdPosMap[response.question_id]
        if (position != null) {
            val value = posStatusMap[position] ?: 0
            Logger.error("bindDataPerPageViews questionIdPosMap $position   $value")
            val index = position % PAGE_SIZE
            if (position / PAGE_SIZE == currentPage && index < indicatorAdapter.itemCount) {
                indicatorAdapter.items[index].level = posStatusMap[position]!!
                indicatorAdapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Checks in this order: no analysis does nothing; an analysis already present or paid_result 1
     * only reloads the card; a VIP unlocks without a prompt. Anyone else is prompted unless
     * COST_PROMPT (default 1) has been set to 0.
     */
    private fun showAnalysisOrUnlock(response: QuestionResponse) {
        if (!response.isHasAnalysis) return
        val questionId = response.question_id
        if (response.html_analysis != null || response.paid_result == 1) {
            adapter.reloadWebView(questionId)
            return
        }
        if (AccountUtil.getInstance().isVip()) {
            unlockQuestion(questionId)
            return
        }
        val showDialog = SpUtil.getInt(context, PrefKeys.COST_PROMPT, 1)
        // Stored before any prompt so the success toast can report what was spent.
        pendingPrice = response.price
        if (showDialog == 1) {
            val context = context
            if (context != null) {
                MaterialDialog.Builder(context)
                        .content("看解析需花费" + response.price + "个质子")
                        .positiveText("确定")
                        .negativeText("取消")
                        .checkBoxPrompt("不再提醒", false, null)
                        .positiveColor(ContextCompat.getColor(context.applicationContext, R.color.T4))
                        .onPositive { dialog, _ ->
                            unlockQuestion(questionId)
                            val promptFlag = if (dialog.isPromptCheckBoxChecked()) 1 else 0
                            // Stores the inverse of dialog.isPromptCheckBoxChecked(). When that is true, 0 is saved and
                            // later unlocks skip the prompt.
                            SpUtil.putInt(this.context, PrefKeys.COST_PROMPT, promptFlag xor 1)
                            dialog.dismiss()
                        }
                        .show()
            }
        } else {
            unlockQuestion(questionId)
        }
    }

    /**
     * Asks the ViewModel to unlock the analysis; the direct flag is passed through unchanged, and
     * the wrong-book path passes true.
     */
    private fun unlockQuestion(questionId: String, direct: Boolean = false) {
        viewModel.unlockAnalysis(questionId, "知识点", direct)
    }

    /**
     * Removes the question when it is already in the wrong book. Otherwise it is added directly
     * when it has no analysis or the analysis is already loaded. Else the analysis is unlocked
     * first (direct = true), under the same VIP and prompt rules as showAnalysisOrUnlock.
     */
    private fun handleWrongBookAction(response: QuestionResponse) {
        val questionId = response.question_id
        val isInWrong = response.in_wrong_book
        if (isInWrong == 1) {
            viewModel.removeQuestions(arrayOf(questionId))
            return
        }
        if (!response.isHasAnalysis) {
            viewModel.addToWrongBook(response.question_id)
        } else if (response.html_analysis != null) {
            viewModel.addToWrongBook(response.question_id)
        } else {
            if (AccountUtil.getInstance().isVip()) {
                unlockQuestion(questionId, true)
                return
            }
            val showDialog = SpUtil.getInt(context, PrefKeys.COST_PROMPT, 1)
            pendingPrice = response.price
            if (showDialog == 1) {
                val context = context
                if (context != null) {
                    MaterialDialog.Builder(context)
                            .content("尚未获取解析，是否花费" + response.price + "个质子获取解析，并将题目加入错题本")
                            .positiveText("确定")
                            .negativeText("取消")
                            .checkBoxPrompt("不再提醒", false, null)
                            .positiveColor(ContextCompat.getColor(context.applicationContext, R.color.T4))
                            .onPositive { dialog, _ ->
                                unlockQuestion(questionId, true)
                                val promptFlag = if (dialog.isPromptCheckBoxChecked()) 1 else 0
                                // Saves the inverted checkbox state to COST_PROMPT, as in
                                // showAnalysisOrUnlock.
                                SpUtil.putInt(this.context, PrefKeys.COST_PROMPT, promptFlag xor 1)
                                dialog.dismiss()
                            }
                            .show()
                }
            } else {
                unlockQuestion(questionId, true)
            }
        }
    }

    /**
     * Builds one AnswerRequest with one sub-answer per sub-question; type 4 always sends 0. With
     * no cached answers, and not every sub-question of type 4, only the no-answer dialog shows. If
     * some counted sub-questions are still unanswered, a confirm dialog runs before sending. For
     * example, types [1,1,4] with only sub 0 answered give requiredCount 2 and filledCount
     * 1, so the dialog is shown.
     */
    private fun checkAndSubmit(questionId: String, response: QuestionResponse) {
        // Cleared first so an earlier request is never left in place when this call stops at the
        // empty-answer tip.
        answerJson = ""
        val requestList = ArrayList<AnswerRequest>()
        val request = AnswerRequest()
        request.id = questionId
        val subAnswerMaps = ArrayList<Map<String, Any?>>()
        val subCount = response.html_subquestion.size
        val questionType = response.question_type
        var requiredCount = 0
        var userAnswerCount = 0
        var subjectiveCount = 0
        var filledCount = 0
        for (i in 0 until subCount) {
            val answerMap = HashMap<String, Any?>()
            answerMap["id"] = i
            // Cached answers are keyed by sub-question index; the cache entry for the question
            // comes from QuestionCache.
            val userAnswer = QuestionCache.getinstance().getOne(questionId).answers.get(i)
            if (questionType[i] == 4) {
                answerMap["answer"] = 0
            } else if (userAnswer != null) {
                answerMap["answer"] = userAnswer
                userAnswerCount++
            } else {
                answerMap["answer"] = null
            }
            subAnswerMaps.add(answerMap)
            if (questionType[i] != 4) {
                // After a submission only the sub-questions the server reports as answered == 0
                // count as required, so earlier answers are not asked for again.
                if (response.isSubmitted) {
                    if (response.getUserAnswer(i) != null && response.getUserAnswer(i).answered == 0) {
                        requiredCount++
                        if (userAnswer != null) {
                            filledCount++
                        }
                    }
                } else {
                    requiredCount++
                    if (userAnswer != null) filledCount++
                }
            } else {
                subjectiveCount++
            }
        }
        val allSubjective = subjectiveCount == response.html_subquestion.size
        if (userAnswerCount == 0 && !allSubjective) {
            val activity = activity
            if (activity != null) {
                dialogs.showEmptyAnswerTip(activity)
            }
            return
        }
        request.sub_answers = subAnswerMaps
        requestList.add(request)
        // The request body is a JSON array that holds this single request.
        answerJson = mGson.toJson(requestList)
        if (requiredCount > filledCount && !allSubjective) {
            val activity = activity
            if (activity != null) {
                dialogs.showSubmitConfirm(activity) {
                    // pendingQuestionId is only set once the user confirms, so cancelling sends
                    // nothing.
                    pendingQuestionId = questionId
                    submitAnswers()
                }
            }
            return
        }
        pendingQuestionId = questionId
        submitAnswers()
    }

    private fun submitAnswers() {
        Logger.debug("answerJson = " + answerJson)
        // The loading indicator stays until onSubmitResult hides it.
        setLoading(true)
        viewModel.submitAnswer(answerJson, pendingQuestionId)
    }

    private fun submitCurrent() {
        // Submits the question on screen. It stops when the detail is not loaded or the answer is
        // already right.
        val questionId = questions[currentIndex].question_id
        if (responseMap[questionId] == null) return
        val response = responseMap[questionId]
        if (response == null) {
            ToastUtil.show("获取题目异常")
            return
        }
        if (response.is_right == 1) return
        checkAndSubmit(questionId, response)
    }

    /**
     * Handles card actions written as URLs whose host names the action and whose query carries the
     * parameters. Actions from a card other than the current question only go through
     * handleOptionRecord.
     */
    private fun handleCardUrl(questionId: String?, action: String?) {
        if (questionId == null || action == null) return
        if (questionId != questions[currentIndex].question_id) {
            handleOptionRecord(questionId, action)
            return
        }
        val uri = Uri.parse(action)
        val host = uri.host ?: return
        val queryParams = UrlParser.parse(action)
        when (host) {
            "inputFocus" -> {
                // Input is not opened for a question already answered right (status 2).
                if (posStatusMap[currentIndex] != null && posStatusMap[currentIndex] == 2) return
                val subIdStr = queryParams["subId"]
                currentSubId = subIdStr?.let { NumberUtils.parseInt(it) }
                // The buffer starts from the card's existing value, so typing continues that text.
                pendingValue = queryParams["value"] ?: ""
                if (currentSubId == null) return
                activity?.let { keyboard.showKeyboard(it) }
            }
            "optionRecord" -> {
                keyboard.dismiss()
                val subIdStr = queryParams["subId"]
                val subId = subIdStr?.let { NumberUtils.parseInt(it) }
                val value = queryParams["value"]
                if (subId == null || value == null) return
                // The literal "null" clears the cached answer here, while for other cards it
                // is ignored.
                viewModel.cacheAnswer(questionId, subId, if (value == "null") "" else value)
            }
            "commentQuestion" -> {
                // type selects between marking the question top and adding it as a favourite. A
                // comment value that does not parse stops the action.
                val type = uri.getQueryParameter("type")
                val commentText = uri.getQueryParameter("comment") ?: return
                val comment = NumberUtils.parseInt(commentText) ?: return
                if (type == "top") {
                    viewModel.markTop(comment, questionId)
                } else if (type == "interesting") {
                    viewModel.addFavorite(questionId, comment)
                }
            }
            "questionError" -> {
                // The report dialog needs at least three subjects, which are joined with
                // underscores; the question number is shown 1-based.
                if (subjects == null || subjects!!.size < 3) return
                val dialog = QuesReportProblemDialog()
                dialog.setQuestionInfo(questionId, "${subjects!![0]}_${subjects!![1]}_${subjects!![2]}", currentIndex + 1)
                fragmentManager?.let { dialog.showDialog(it) }
            }
        }
    }

    /**
     * Caches an option choice sent by a card that is not on screen. Any other action, or a value
     * of the literal "null", is ignored.
     */
    private fun handleOptionRecord(questionId: String?, action: String?) {
        if (action == null || questionId == null) return
        val uri = Uri.parse(action)
        val host = uri.host ?: return
        val queryParams = UrlParser.parse(action)
        if (host == "optionRecord") {
            val subIdStr = queryParams["subId"]
            val subId = subIdStr?.let { NumberUtils.parseInt(it) }
            val value = queryParams["value"]
            if (subId == null || value == null || value == "null") return
            viewModel.cacheAnswer(questionId, subId, value)
        }
    }

    /**
     * Registers one observer per ViewModel event on the view lifecycle, then shows the loading
     * indicator and requests the question list for origin.
     */
    private fun observeViewModel() {
        viewModel.questionsEvent.observe(viewLifecycleOwner, Observer { result ->
            onQuestionsLoaded(result)
        })
        viewModel.questionEvent.observe(viewLifecycleOwner, Observer { result ->
            onQuestionLoaded(result)
        })
        viewModel.submitEvent.observe(viewLifecycleOwner, Observer { result ->
            onSubmitResult(result)
        })
        viewModel.favoriteEvent.observe(viewLifecycleOwner, Observer { count ->
            onInterestingEcho(count)
        })
        viewModel.topEvent.observe(viewLifecycleOwner, Observer { count ->
            onTopEcho(count)
        })
        viewModel.unlockEvent.observe(viewLifecycleOwner, Observer { result ->
            onAnalysisUnlock(result)
        })
        viewModel.wrongAddEvent.observe(viewLifecycleOwner, Observer { result ->
            onAddMistake(result)
        })
        viewModel.removeEvent.observe(viewLifecycleOwner, Observer { result ->
            onRemoveFromWrongBook(result)
        })
        setLoading(true)
        viewModel.fetchQuestionList(origin)
    }

    private fun onQuestionsLoaded(result: QuestionViewModel.Result<QuestionsResponse>) {
        setLoading(false)
        // A code of 1 means success; otherwise the server message is shown, or a fallback text
        // when there is none.
        if (result.code != 1) {
            ToastUtil.show(if (result.message != null) result.message else "网络异常")
            return
        }
        if (result.data == null) return
        val size = if (result.data!!.questions == null) 0 else result.data!!.questions!!.size
        if (size == 0) {
            // An empty list shows bottomLayout and leaves the pager and indicator as they are.
            binding.bottomLayout.visibility = View.VISIBLE
            return
        }
        binding.bottomLayout.visibility = View.INVISIBLE
        if (binding.emptyImage.visibility != View.VISIBLE) {
            binding.emptyImage.visibility = View.VISIBLE
        }
        questions = result.data!!.questions
        adapter.questionList = questions
        adapter.notifyItemChanged(0)
        // Must run before selectIndex(0) so that the position and status maps are filled.
        buildIndicatorData()
        selectIndex(0)
    }

    /**
     * Stores a question's detail and syncs its state. For a submitted question, the server answers
     * with answered == 1 are merged into QuestionCache so they count as filled on the next
     * submission.
     */
    private fun onQuestionLoaded(result: QuestionViewModel.Result<QuestionResponse>) {
        Logger.error("onGetQuestion msg:" + result.message + "    code: " + result.code + " callback.data:" + result.data.toString())
        if (result.code != 1) {
            if (result.message != null) ToastUtil.show(result.message)
            return
        }
        val response = result.data ?: return
        val cacheEntry = QuestionCache.getinstance().getOne(response.question_id)
        if (response.isSubmitted) {
            val subSize = response.user_answer.size
            for (i in 0 until subSize) {
                if (response.user_answer[i].answered == 1) {
                    cacheEntry.answers.put(i, response.user_answer[i].answer)
                }
            }
            QuestionCache.getinstance().putOne(cacheEntry)
        }
        responseMap[response.question_id] = response
        if (questionIdPosMap[response.question_id] != null) {
            // Keeps the list item's right and submitted flags in line with the fresh detail.
            questions[questionIdPosMap[response.question_id]!!].is_right = response.is_right
            questions[questionIdPosMap[response.question_id]!!].setSubmitted(response.isSubmitted)
        }
        val position = questionIdPosMap[response.question_id]!!
        // Uses the same status mapping as buildIndicatorData: is_right 1 gives 2, otherwise
        // submitted gives 3, otherwise 0.
        val status = if (response.is_right == 1) 2 else if (response.isSubmitted) 3 else 0
        posStatusMap[position] = status
        // Only the question on screen rebinds the header and buttons; another one on the shown
        // page only gets its cell's status.
        if (response.question_id == questions[currentIndex].question_id) {
            bindQuestion(response)
        } else if (position / PAGE_SIZE == currentPage && position % PAGE_SIZE < indicatorAdapter.itemCount) {
            indicatorAdapter.items[position % PAGE_SIZE].level = status
            indicatorAdapter.notifyItemChanged(position % PAGE_SIZE)
        }
    }

    /**
     * On success, shows a toast and any awards. The extra carries the submitted question id, so
     * its card is reloaded and its detail fetched again, and the new status arrives through
     * onQuestionLoaded.
     */
    private fun onSubmitResult(result: QuestionViewModel.Result<SubmitResponse>) {
        setLoading(false)
        if (result.code != 1) {
            if (result.message != null) ToastUtil.show(result.message)
            return
        }
        ToastUtil.show("提交成功")
        showAwards(result.data)
        if (result.extra is String) {
            val questionId = result.extra
            adapter.reloadWebView(questionId)
            viewModel.fetchFirstQuestion(questionId)
        }
    }

    /**
     * The result data is the removed question id; its cached detail is marked out of the book and
     * rebound only when it is on screen.
     */
    private fun onRemoveFromWrongBook(result: QuestionViewModel.Result<String>) {
        if (result.code == 1) {
            ToastUtil.showResource(R.string.ex_remove_mistake_success)
            val response = result.data?.let { responseMap[it] }!!
            response.in_wrong_book = 0
            if (result.data == questions[currentIndex].question_id) bindQuestion(response)
        } else if (result.message != null) {
            ToastUtil.show(result.message)
        }
    }

    /**
     * On success, opens a note dialog for the added question and marks the cached detail as in the
     * book, rebinding it when that question is current.
     */
    private fun onAddMistake(result: QuestionViewModel.Result<String>) {
        Logger.error("add mistake dialog show " + fragmentManager + " " + Thread.currentThread())
        val fragmentManager = fragmentManager
        Logger.error("add mistake dialog show $fragmentManager")
        if (result.code == 1) {
            val dialog = AddMistakeNoteDialog()
            fragmentManager?.let { dialog.showDialog(it) }
            dialog.setQuestionId(result.data)
            val response = result.data?.let { responseMap[it] } ?: return
            response.in_wrong_book = 1
            if (result.data == questions[currentIndex].question_id) bindQuestion(response)
        } else if (result.message != null) {
            ToastUtil.show(result.message)
        }
    }

    /**
     * Shows the price dialog with the response's price; it is used when an unlock fails for a
     * loaded question.
     */
    private fun showPriceDialog(response: QuestionResponse?) {
        if (response == null) return
        val context = context
        if (context != null) {
            dialogs.showPriceDialog(context, response.price)
        }
    }

    private fun onInterestingEcho(count: QuestionViewModel.QuestionCount) {
        // Forwards the updated favourite count to the question's card.
        adapter.sendInterestingEcho(count.questionId, count.count)
    }

    private fun onTopEcho(count: QuestionViewModel.QuestionCount) {
        // Forwards the updated top count to the question's card.
        adapter.sendTopEcho(count.questionId, count.count)
    }

    /**
     * On success, fetches the detail again, reloads the card and adds the question to the wrong
     * book when showAnalysis is set. Non-VIP users see the remembered price before it is reset to
     * 0.
     */
    private fun onAnalysisUnlock(result: QuestionViewModel.Result<QuestionViewModel.AnalysisUnlock>) {
        if (result.code == 1) {
            if (result.data != null) {
                viewModel.fetchFirstQuestion(result.data!!.questionId)
                adapter.reloadWebView(result.data!!.questionId)
                if (result.data!!.showAnalysis) {
                    viewModel.addToWrongBook(result.data!!.questionId)
                }
            }
            if (!AccountUtil.getInstance().isVip()) {
                ToastUtil.showWithDuration("已获得解析，质子-" + pendingPrice, Toast.LENGTH_SHORT)
            }
            pendingPrice = 0
        } else {
            val msg = result.message
            if (!TextUtils.isEmpty(msg)) {
                // Two known server messages only get a short toast and end the handling. Any other
                // non-empty message is toasted and may be followed by the price dialog.
                when (msg) {
                    "已经查看过此题解析" -> {
                        ToastUtil.showWithDuration(msg, Toast.LENGTH_SHORT)
                        return
                    }
                    "此题没有解析" -> {
                        ToastUtil.showWithDuration(msg, Toast.LENGTH_SHORT)
                        return
                    }
                }
                ToastUtil.show(msg)
            }
            if (result.data != null) {
                // The price dialog needs a loaded detail for the question, so unknown ids stop
                // here.
                if (!responseMap.containsKey(result.data!!.questionId)) return
                showPriceDialog(responseMap[result.data!!.questionId])
            }
        }
    }

    /**
     * In one pass, records every question's position and status, seeds QuestionCache with an entry
     * per question and builds the cells. Only the first PAGE_SIZE cells are kept for page 0, so 12
     * questions give 5 cells.
     */
    private fun buildIndicatorData() {
        if (questions.isNullOrEmpty()) return
        val cacheEntries = ArrayList<QuestionCacheEntry>()
        val items = ArrayList<IndicatorAdapter.IndicatorItem>()
        for (i in questions.indices) {
            questionIdPosMap[questions[i].question_id] = i
            val entry = QuestionCacheEntry()
            entry.index = i
            entry.questionId = questions[i].question_id
            entry.isRight = questions[i].is_right
            entry.submitted = questions[i].isSubmitted
            cacheEntries.add(entry)
            // indicator status: 2 answered right, 3 submitted, 0 not submitted
            var status = 0
            if (questions[i].is_right == 1) {
                status = 2
            } else if (questions[i].isSubmitted) {
                status = 3
            }
            posStatusMap[i] = status
            val item = IndicatorAdapter.IndicatorItem()
            val index = questions.indexOf(questions[i])
            item.value = index + 1
            item.level = status
            if (i < PAGE_SIZE) items.add(item)
        }
        QuestionCache.getinstance().putAll(cacheEntries)
        indicatorAdapter.setItems(items)
    }

    /**
     * Returns null when there are no questions or the current question's detail has not been
     * loaded yet.
     */
    private fun currentResponse(): QuestionResponse? {
        if (questions.isNullOrEmpty()) return null
        return responseMap[questions[currentIndex].question_id]
    }

    /**
     * Queues at most one award dialog (the first award) and an achievements dialog when there are
     * achievements. DialogQueue then shows them one after another.
     */
    private fun showAwards(response: SubmitResponse?) {
        if (response == null) return
        val dialogs = ArrayList<Dialog>()
        if (response.awards.isNotEmpty()) {
            val award = response.awards[0]
            val context = context
            if (context != null) {
                dialogs.add(AwardsDialog(context, award, AwardSource.knowledge))
            }
        }
        if (response.achievements.isNotEmpty()) {
            val activity = activity
            if (activity != null) {
                dialogs.add(this.dialogs.createAchievementsDialog(activity, response, false))
            }
        }
        if (!dialogs.isEmpty()) {
            DialogQueue.getInstance().addDialogs(dialogs)
            DialogQueue.getInstance().showNext()
        }
    }

    private fun setLoading(loading: Boolean) {
        // INVISIBLE keeps the progress view's space in the layout while it is hidden.
        binding.loadingProgress.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }
}
