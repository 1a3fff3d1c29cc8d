/*
 * Shows the wrong-book questions under one parentId as pages of a ViewPager2, loaded through
 * MistakesViewModel, and keeps the favorite icon and note in step with the selected page. onCreate
 * reads the intent extras and closes at once if parentId is missing. Otherwise initViews builds
 * the view model, NoteControl, the custom keyboard and the pager before observeViewModel starts
 * loading. Actions raised inside a card come back through handleWebAction, which can open a report
 * dialog, ask the view model to mark a comment, or open the keyboard. Keyboard input is echoed
 * back to the card on the current page.
 */
package com.melrato.exercise.question

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import com.melrato.app.bean.exercise.QuestionsResponse
import app.util.Logger2 as Logger
import com.melrato.app.util.UrlParser
import com.melrato.app.widget.dialog.QuesReportProblemDialog
import com.melrato.exercise.R
import com.melrato.exercise.databinding.ExcerciseActivityMistakesDetailBinding
import com.melrato.exercise.question.adapter.CardViewAdapter
import com.melrato.exercise.view.KeyBoard
import com.melrato.libbase.base.BaseActivity
import com.melrato.libbase.utils.NumberUtils
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import viewpager.ViewPagerUtil
import cardview.WebActionListener

/**
 * 错题详情
 */
class MistakesDetailActivity : BaseActivity() {
    private lateinit var binding: ExcerciseActivityMistakesDetailBinding
    private lateinit var viewModel: MistakesViewModel
    private lateinit var keyboard: KeyBoard
    private lateinit var pager: ViewPager2
    /**
     * The keyboard listener, handleWebAction and the favorite toggle all act on this page, so it
     * must be updated before any of them run for a new page.
     */
    private var mPosition: Int = 0 // 当前页的位置
    private lateinit var parentId: String
    private var site: String = ""
    private var subject: String = ""
    /**
     * The question to show first; setQuestionList looks for it in the loaded list to choose the
     * starting page.
     */
    private var quid: String? = null

    private lateinit var adapter: CardViewAdapter
    private lateinit var noteControl: NoteControl
    /**
     * Each entry is a [questionId, note] pair. Only pairs of size 2 with a non-null id are kept,
     * the same filter that builds the pager's question list, so an index here matches a pager
     * position.
     */
    private val lists = ArrayList<Array<String?>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.excercise_activity_mistakes_detail)
        quid = intent.getStringExtra("questionId")
        val paramId = intent.getStringExtra("parentId")
        site = intent.getStringExtra(PARAM_SITE) ?: ""
        subject = intent.getStringExtra(PARAM_SUBJECT) ?: ""
        // Without parentId nothing can be loaded, so the activity finishes before any lateinit
        // field is set; onDestroy checks adapter for this case.
        if (paramId == null) {
            finish()
        } else {
            parentId = paramId
            initViews()
            observeViewModel()
        }
    }

    private fun initViews() {
        viewModel = ViewModelProviders.of(this).get(MistakesViewModel::class.java)
        noteControl = NoteControl(this, binding.contentCard)

        keyboard = KeyBoard(this)
        keyboard.show()
        keyboard.setListener(mKeyBoardListener)
        setupPager()
        binding.deleteButton.setOnClickListener(::onBackClicked)
        binding.backImage.setOnClickListener(::onFavoriteClicked)
    }

    private fun setupPager() {
        pager = binding.imagePager
        ViewPagerUtil.setSensitivity(pager, 3.0f)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                onQuestionSelected(position)
            }
        })

        adapter = CardViewAdapter().apply {
            wrongBookMode = true
            actionListener = object : WebActionListener {
                override fun onWebAction(web: WebView, questionId: String, action: String) {
                    handleWebAction(questionId, action)
                }
            }
        }
        pager.adapter = adapter
    }

    // ViewPager2的页面发生了切换，更新一下相关数据（是否收藏、笔记等）
    private fun onQuestionSelected(position: Int) {
        // Store the page first, so later keyboard input and favorite clicks target this question.
        mPosition = position
        updateFavoriteIcon(adapter.getWrongBookFlag(position))
        // lists is still empty when the pager selects a page before loading has finished, so the
        // note is only bound once data exists.
        if (lists.isNotEmpty() && lists[position].size == 2) {
            val questionId = lists[position][0]
            binding.noteText.text = questionId.toString()
            noteControl.bindQuestion(questionId)
            noteControl.setNote(lists[position][1] ?: "")
        }
        // The listener is set again on each selection. It writes the edited note back into every
        // matching pair, so returning to a page shows the updated note.
        noteControl.setOnNoteChangedListener(object : NoteControl.OnNoteChangedListener {
            override fun onNoteChanged(id: String?, note: String?) {
                // 笔记更新以后，本地也一并更新下吧
                for (item in lists) {
                    if (item.size == 2 && item[0] == id) item[1] = note
                }
            }
        })
    }

    private fun handleWebAction(questionId: String?, action: String?) {
        Logger.e("handleWebAction $questionId $action")
        if (action == null) return
        if (questionId == null) return
        // The action string is read as a URI whose host chooses the branch. For example, an action
        // with host commentQuestion and the query type=top&comment=5 calls markTop(5, questionId).
        val uri = Uri.parse(action)
        if (uri.host == null) return
        val paramMap = UrlParser.parseQuery(action)
        when (uri.host) {
            "questionError" -> {
                // 纠错反馈
                val dialog = QuesReportProblemDialog()
                // mPosition is zero-based, so the dialog receives a one-based question number.
                dialog.setQuestionInfo(questionId, "", mPosition + 1)
                dialog.showDialog(supportFragmentManager)
            }

            "commentQuestion" -> {
                // 重点解析 或 精彩解析
                val type = uri.getQueryParameter("type")
                // A missing or non-numeric comment value ends the action without calling the view
                // model.
                val commentText = uri.getQueryParameter("comment") ?: return
                val comment = NumberUtils.parseInt(commentText) ?: return
                if (type == "top") {
                    viewModel.markTop(comment, questionId)
                } else if (type == "interesting") {
                    viewModel.markInteresting(questionId, comment)
                }
            }

            "inputFocus" -> {
                // 输入聚焦
                _subId = paramMap["subId"]?.let { NumberUtils.parseInt(it) }
                // The field's current value is kept as the starting text so keyboard input extends
                // it. The keyboard only opens when subId parses as a number.
                _input = paramMap["value"] ?: ""
                if (_subId == null) return
                keyboard.showKeyboard(this)
            }

            "optionRecord" -> {
                keyboard.dismiss()
            }
        }
    }

    private var _subId: Int? = null
    private var _input: String? = null
    /**
     * Each key press changes _input and sends the whole string to the current page's card. For
     * example, with "12" stored, typing "3" sends "123".
     */
    private val mKeyBoardListener: KeyBoard.KeyBoardListener =
        object : KeyBoard.KeyBoardListener {
            override fun onInput(content: String?) {
                if (content == null) return
                // _input stays null until an inputFocus action sets it, so key presses before that
                // are ignored.
                if (_input != null) {
                    _input += content
                    adapter.sendDataEcho(mPosition, _subId, _input!!)
                }
            }

            override fun onDismiss() {
                adapter.sendInputBlur(mPosition, _subId)
            }

            override fun onDelete() {
                if (_input == null) return
                // Delete drops the last character, so "123" becomes "12"; an empty string is left
                // as it is and nothing is sent.
                if (_input!!.isNotEmpty()) {
                    _input = _input!!.substring(0, _input!!.length - 1)
                    adapter.sendDataEcho(mPosition, _subId, _input!!)
                }
            }
        }

    private fun updateFavoriteIcon(flag: Int) {
        // A flag of 0 shows the unmarked icon and any other value shows the marked one.
        val drawable = ContextCompat.getDrawable(
            context,
            if (flag == 0) R.drawable.ic_wrong_book_unmarked else R.drawable.ic_wrong_book_marked
        )
        binding.backImage.setImageDrawable(drawable)
    }

    private fun observeViewModel() {
        viewModel.mistakeList.observe(this) { list ->
            setQuestionList(list)
        }

        viewModel.interestingEvent.observe(this) {
            applyCommentAdded(it)
        }

        viewModel.topEvent.observe(this) {
            applyCommentRemoved(it)
        }
        // The progress indicator stays visible until setQuestionList receives the result, even
        // when that result is null.
        setProgressVisible(true)
        viewModel.loadWrongQuestions(parentId, site, subject)
    }

    private fun applyCommentAdded(q: QuestionViewModel.QuestionCount) {
        adapter.sendInterestingEcho(q.questionId, q.count)
    }

    private fun applyCommentRemoved(q: QuestionViewModel.QuestionCount) {
        adapter.sendTopEcho(q.questionId, q.count)
    }

    private fun setQuestionList(lists: List<Array<String?>>?) {
        setProgressVisible(false)
        if (lists == null) return

        this@MistakesDetailActivity.lists.apply {
            clear()
            addAll(lists.filter { it.size == 2 && it[0] != null })
        }

        var pos = -1
        val questionList = ArrayList<QuestionsResponse.Question>()
        // The loop walks the unfiltered list but records pos as a size of the filtered list. For
        // example, with [a, n], [null, x], [b, n] and quid b, pos is 1.
        lists.forEachIndexed { index, item ->
            if (item.size == 2 && item[0] != null) {
                if (item[0] == quid) pos = questionList.size
                val question = QuestionsResponse().Question()
                question.question_id = item[0]
                questionList.add(question)
            }
        }

        adapter.questionList = questionList
        // If quid is not found, the pager is not moved.
        if (pos != -1) {
            pager.setCurrentItem(pos, false)
            // ViewPager2中首页的选中不会触发 onPageSelected，手动更新一下
            if (pos == 0) adapter.notifyItemChanged(pos)
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        binding.loadingProgress.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.unbind()
        // adapter is only set by initViews, so an activity that finished for lack of parentId
        // skips this cleanup.
        if (::adapter.isInitialized) {
            adapter.destroyWebViews()
            keyboard.dismiss()
            noteControl.release()
        }
    }

    @SensorsDataInstrumented
    private fun onBackClicked(view: View) {
        finish()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onFavoriteClicked(view: View) {
        // The toggle maps 0 to 1 and any other value to 0. The icon is updated, the flag is stored
        // in the adapter, and the item is re-bound.
        val newFlag = if (adapter.getWrongBookFlag(mPosition) == 0) 1 else 0
        updateFavoriteIcon(newFlag)
        adapter.setWrongBookFlag(mPosition, newFlag)
        adapter.notifyItemChanged(mPosition)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    companion object {
        @JvmStatic
        fun start(context: Context, parentId: String?, questionId: String?, site: String, subject: String) {
            // These extra keys must match the keys onCreate reads; a null parentId makes the new
            // activity finish at once.
            val starter = Intent(context, MistakesDetailActivity::class.java).apply {
                putExtra("questionId", questionId)
                putExtra("parentId", parentId)
                putExtra(PARAM_SITE, site)
                putExtra(PARAM_SUBJECT, subject)
            }
            context.startActivity(starter)
        }

        const val PARAM_SITE = "paramSite"
        const val PARAM_SUBJECT = "paramSubject"
    }
}
