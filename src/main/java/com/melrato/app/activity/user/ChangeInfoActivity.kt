/*
 * A single screen edits one profile field, chosen by the integer type passed in the launching
 * intent. Types 1, 2 and 3 share one text field with different hints and filters, and type 4 uses
 * a separate slogan field with a live character counter. onCreate binds the views before reading
 * the extras, because configureByType touches the lateinit views. Back press and both title-bar
 * buttons all go through submitResult. It returns the edited text and the type only when the text
 * changed, and it then finishes the screen.
 */
package com.melrato.app.activity.user

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.melrato.app.R
import com.melrato.app.activity.BaseActivity
import com.melrato.app.bean.user.UserInfo
import app.util.DensityUtils
import app.util.EmojiFilter
import app.util.CodeInputFilter
import com.melrato.app.widget.TitleBar

class ChangeInfoActivity : BaseActivity() {
    private lateinit var nickNameEt: EditText
    private lateinit var sloganEt: EditText
    lateinit var progress: ProgressBar
    lateinit var titleBar: TitleBar
    private var originalValue: String? = null
    private lateinit var nickWarn: View
    private lateinit var sloganGroup: View
    private lateinit var sloganLimitTv: TextView
    private lateinit var nickWarnTxt: TextView
    /**
     * Selects the edited field: 1 nickname, 2 name, 3 school, 4 slogan; any other value gives an
     * empty title and changes no visibility.
     */
    private var type = 0
    private var role = 0
    private var userInfo: UserInfo? = null

    /**
     * 业务代码逻辑区
     */
    private fun loadIntentData() {
        val intent: Intent = intent
        type = intent.getIntExtra(EXTRA_TYPE, 0)
        originalValue = intent.getStringExtra(EXTRA_ORIGEN_VAL)
        role = intent.getIntExtra(EXTRA_ROLE, 0)
        userInfo = intent.getSerializableExtra(EXTRA_USER_INFO) as UserInfo?
        configureByType()
        // Both editors get the original value whatever the type, since submitResult only reads the
        // one that matters. The nickname filters are already set at this point, so a 20-character
        // original nickname shows only its first 16 characters.
        nickNameEt.setText(originalValue)
        sloganEt.setText(originalValue)
        // The slogan filters are applied after setText, so an original slogan longer than 64
        // characters is not cut; only new edits are capped.
        sloganEt.filters = arrayOf(CodeInputFilter(), InputFilter.LengthFilter(64))
        // Sets the counter before the watcher is attached so it matches the prefilled text, for
        // example "hello" shows "5/64"; a null original counts as empty.
        updateSloganLimit(originalValue ?: "")
        addSloganWatcher()
    }

    private fun addSloganWatcher() {
        sloganEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateSloganLimit(s.toString())
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun updateSloganLimit(content: String) {
        // Counts UTF-16 chars, the same unit InputFilter.LengthFilter(64) uses, so the counter
        // cannot pass 64 while typing.
        sloganLimitTv.text = "${content.length}/64"
    }

    /**
     * 视图实例化区
     */
    private fun bindViews() {
        titleBar = findViewById(R.id.titleBar_edit_input)
        titleBar.setRightText("确定")
        titleBar.setLeftIcon(R.drawable.new_back_1)
        titleBar.setBackground(0)
        titleBar.setViewPadding(DensityUtils.dpToPx(context, 4f))
        // The back arrow and the confirm text both submit, so leaving by the arrow still saves a
        // changed value.
        titleBar.setClickListener(object : TitleBar.ClickListener {
            override fun onLeftClick(view: View) {
                submitResult()
            }

            override fun onRightClick(view: View) {
                submitResult()
            }
        })
        progress = findViewById(R.id.edit_progressBar)
        nickNameEt = findViewById(R.id.et_nickname)
        sloganEt = findViewById(R.id.et_slogan)
        nickWarn = findViewById(R.id.group_nick_warn)
        nickWarnTxt = findViewById(R.id.tv_nick_warn)

        sloganGroup = findViewById(R.id.group_change_slogan)
        sloganLimitTv = findViewById(R.id.tv_slogan_limit)
    }

    /**
     * 配置页面
     */
    @SuppressLint("SetTextI18n")
    private fun configureByType() {
        // 1: 昵称, 2: 姓名, 3: 学校, 4: 个性签名
        val title: String = when (type) {
            1 -> {
                nickNameEt.visibility = View.VISIBLE
                nickWarn.visibility = View.VISIBLE
                nickNameEt.filters = arrayOf(EmojiFilter(), CodeInputFilter(), InputFilter.LengthFilter(16))
                "修改昵称"
            }
            2 -> {
                nickNameEt.visibility = View.VISIBLE
                nickNameEt.hint = "请输入姓名"
                nickNameEt.filters = arrayOf(EmojiFilter(), CodeInputFilter(), InputFilter.LengthFilter(16))
                nickWarn.visibility = View.VISIBLE
                // Only type 2 rewrites the warning text; type 1 keeps the text from the layout.
                nickWarnTxt.text = "姓名不能多于16字符"
                "修改姓名"
            }
            3 -> {
                nickNameEt.visibility = View.VISIBLE
                nickNameEt.hint = "请输入学校"

                // School gets no length cap and no warning.
                nickNameEt.filters = arrayOf(EmojiFilter(), CodeInputFilter())
                "修改学校"

            }
            4 -> {
                // Only the slogan group is shown; the nickname field keeps its layout visibility.
                sloganGroup.visibility = View.VISIBLE
                "个性签名"
            }
            else -> ""
        }

        titleBar.setTitle(title)
    }


    /**
     * 回调
     */
    fun submitResult() {
        val value: String = when (type) {
            1, 2, 3 -> nickNameEt.text.toString()
            4 -> sloganEt.text.toString()
            else -> ""
        }
        // Blank (including whitespace-only) or unchanged text sets no result, so the caller gets
        // the default RESULT_CANCELED. For example, original "Tom" submitted as "Tom" or "  "
        // returns nothing.
        if (!value.isNullOrBlank() && value != originalValue) {
            val intent = Intent()
            // The result reuses the launch extra keys, so the caller reads the new value under
            // EXTRA_ORIGEN_VAL and the field under EXTRA_TYPE.
            intent.putExtra(EXTRA_ORIGEN_VAL, value)
            intent.putExtra(EXTRA_TYPE, type)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    /**
     * Does not call super; submitResult finishes the activity itself.
     */
    override fun onBackPressed() {
        submitResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_input)
        bindViews()
        loadIntentData()
    }

    override fun applyDefaultStatusBar() {
        setStatusBarColor2(Color.parseColor("#F3F5F5"))
    }

    companion object {
        const val EXTRA_TYPE = "ParamType"
        const val EXTRA_ORIGEN_VAL = "ParamOrigenVal"
        const val EXTRA_ROLE = "ParamRole"
        const val EXTRA_USER_INFO = "ParamUserinfo"
        const val REQUEST_CODE = 1001

        /**
         * Callers must match REQUEST_CODE (1001) in onActivityResult to read the edited value.
         */
        @JvmStatic
        fun launch(context: Activity, type: Int, originVal: String?, role: Int, userInfo: UserInfo?) {
            val intent = Intent(context, ChangeInfoActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_ORIGEN_VAL, originVal)
            intent.putExtra(EXTRA_ROLE, role)
            intent.putExtra(EXTRA_USER_INFO, userInfo)
            context.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
