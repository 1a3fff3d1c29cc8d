/*
 * Shows a popup for rating a live lesson: five star images form a scale, three LevelView controls
 * take difficulty, fluency and speed, and a text box takes a suggestion. The dialog makes no
 * requests itself. loadFeedback hands the sub class id to an OnLoadFeedback listener, and the
 * confirm button passes the current choices to an OnPostFeedback listener. setInfo fills the
 * controls from an existing Feedback. hasFeedback is set from outside and forwarded unchanged on
 * submit. Both listeners must be set first, or those calls do nothing.
 */
package com.melrato.app.widget.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.melrato.app.R
import com.melrato.app.activity.App
import com.melrato.app.bean.live.Feedback
import app.util.Logger2 as Logger
import com.melrato.app.widget.LevelView
import razerdp.basepopup.BasePopupWindow

class LiveScoreDialog(context: Context?, subClassId: String, title: String) : BasePopupWindow(context), View.OnClickListener {

    private var ivClose: ImageView = findViewById(R.id.iv_close)

    private var edSuggestion: EditText = findViewById(R.id.ed_suggestion)

    private var tvTitle: TextView = findViewById(R.id.tv_title)

    private var tvStart: TextView = findViewById(R.id.tv_start)

    private var btnConfirm: Button = findViewById(R.id.btn_confirm)

    private var cbStar1: ImageView = findViewById(R.id.cb_star_1)

    private var cbStar2: ImageView = findViewById(R.id.cb_star_2)

    private var cbStar3: ImageView = findViewById(R.id.cb_star_3)

    private var cbStar4: ImageView = findViewById(R.id.cb_star_4)

    private var cbStar5: ImageView = findViewById(R.id.cb_star_5)

    private var lvDifficult: LevelView = findViewById(R.id.lv_difficult)

    private var lvFluency: LevelView = findViewById(R.id.lv_fluency)

    private var lvSpeed: LevelView = findViewById(R.id.lv_speed)

    /**
     * Holds the same five star views as cbStar1 to cbStar5, in order, so index i is star i+1;
     * star() and getSelectedStar() depend on this order.
     */
    private val starCbList = ArrayList<ImageView>()

    private var subClassId: String? = subClassId

    private var onLoadFeedback: OnLoadFeedback? = null

    private var onPostFeedback: OnPostFeedback? = null

    /**
     * Read only when posting, where it is logged and passed to the listener as given.
     */
    var hasFeedback = false

    init {
        // The adds must stay in star order, because star(count) selects by list index.
        starCbList.run {
            add(findViewById<View>(R.id.cb_star_1) as ImageView)
            add(findViewById<View>(R.id.cb_star_2) as ImageView)
            add(findViewById<View>(R.id.cb_star_3) as ImageView)
            add(findViewById<View>(R.id.cb_star_4) as ImageView)
            add(findViewById<View>(R.id.cb_star_5) as ImageView)
        }

        tvTitle.text = title

        btnConfirm.setOnClickListener(this)
        cbStar1.setOnClickListener(this)
        cbStar2.setOnClickListener(this)
        cbStar3.setOnClickListener(this)
        cbStar4.setOnClickListener(this)
        cbStar5.setOnClickListener(this)
        ivClose.setOnClickListener(this)

    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_live_pad_score)
    }

    fun loadFeedback() {
        // Skipped when subClassId is null.
        subClassId?.let { onLoadFeedback?.loadFeedback(it) }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_confirm -> {
                postFeedback()
            }

            R.id.cb_star_1 -> {
                // Tapping the only selected first star clears the rating
                if (starCbList[0].isSelected && getSelectedStar() == 1) {
                    star(0)
                } else {
                    star(1)
                }
            }

            R.id.cb_star_2 -> {
                star(2)
            }

            R.id.cb_star_3 -> {
                star(3)
            }

            R.id.cb_star_4 -> {
                star(4)
            }

            R.id.cb_star_5 -> {
                star(5)
            }

            R.id.iv_close -> {
                dismiss()
            }
        }
    }

    fun setFeedBack(feedback: Boolean) {
        this.hasFeedback = feedback
    }

    /**
     * Selects a prefix of the stars and shows the count, e.g. star(3) selects indices 0, 1 and 2
     * and clears 3 and 4; star(0) clears every star.
     */
    private fun star(count: Int) {
        for (i in starCbList.indices) {
            starCbList[i].isSelected = i < count
        }
        tvStart.text = "${count}"
    }

    /**
     * Counts selected stars instead of storing a rating; because star() always selects a prefix,
     * the count equals the rating, e.g. 4 after star(4).
     */
    private fun getSelectedStar(): Int {
        var index = 0
        for (i in starCbList.indices) {
            if (starCbList[i].isSelected)
                index++
        }
        return index
    }

    private fun postFeedback() {
        val star = getSelectedStar()
        // Each level is shifted up by one before posting, and setInfo shifts back down by one, so
        // a level read back from a Feedback lands where it was chosen.
        val difficult = lvDifficult.selectedLevel + 1
        val smooth = lvFluency.selectedLevel + 1
        val rhythm = lvSpeed.selectedLevel + 1
        val suggestion = edSuggestion.text.toString().trim()
        // A rating of zero stars blocks the post and shows a toast; the level and suggestion
        // values are not checked.
        if (star == 0) {
            App.getInstance().showToast("请选择课程评分")
            return
        }
        Logger.debug("----->评分${hasFeedback}")
        onPostFeedback?.postFeedback(subClassId, star, difficult, smooth, rhythm, suggestion, hasFeedback)
    }

    fun setOnLoadFeedback(onLoadFeedback: OnLoadFeedback) {
        this.onLoadFeedback = onLoadFeedback
    }

    fun setOnPostFeedback(onPostFeedback: OnPostFeedback) {
        this.onPostFeedback = onPostFeedback
    }

    /**
     * The score goes straight to star(). Each level field becomes value minus one, floored at 0,
     * e.g. diffcult 3 gives level 2, while diffcult 0 gives level 0.
     */
    fun setInfo(feedback: Feedback) {
        star(feedback.score)
        var level = 0
        // Here level is still 0, so this matches the ">= 0" tests below.
        if (feedback.diffcult - 1 >= level) {
            level = feedback.diffcult - 1
        }

        lvDifficult.animateToLevel(level, false)

        level = 0
        if (feedback.smooth - 1 >= 0) {
            level = feedback.smooth - 1
        }

        lvFluency.animateToLevel(level, false)

        level = 0
        if (feedback.rhythm - 1 >= 0) {
            level = feedback.rhythm - 1
        }

        lvSpeed.animateToLevel(level, false)

        // Replaces whatever text the user had typed.
        edSuggestion.setText(feedback.content)
    }


    /**
     * Implemented outside the dialog to fetch earlier feedback for the given sub class id.
     */
    interface OnLoadFeedback {
        //加载评分
        fun loadFeedback(subClassId: String?)
    }

    /**
     * Receives the star count from 1 to 5, the three one-based levels, the trimmed suggestion and
     * the hasFeedback flag.
     */
    interface OnPostFeedback {
        //提交评分
        fun postFeedback(subClassId: String?, star: Int, difficult: Int, smooth: Int, rhythm: Int, suggestion: String, hasFeedback: Boolean)
    }
}
