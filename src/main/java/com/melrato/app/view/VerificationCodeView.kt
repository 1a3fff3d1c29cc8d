/*
 * Draws a row of rounded code boxes on a transparent LinearLayout, while a 1×1 transparent
 * EditText child receives the actual keystrokes. Each text change in that EditText updates
 * inputText, triggers a redraw and notifies the listener. onDraw then paints each box's shadow,
 * outline, background, cursor and character from inputText. onMeasure sizes the row from box size,
 * margin and shadow padding, or in autoFitWidth mode rewrites boxMargin to spread the boxes across
 * the offered width. Focus and window callbacks start and stop a self-reposting cursor blink, and
 * attaching to a window posts a request for focus and the soft keyboard.
 */
package com.melrato.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import com.melrato.app.R
import kotlin.jvm.JvmOverloads

/**
 * 自定义验证码输入框控件
 *
 * 功能特点：
 * 1. 支持自定义验证码位数
 * 2. 支持自动适应宽度布局
 * 3. 支持自定义样式（颜色、大小、间距等）
 * 4. 支持光标动画效果
 * 5. 支持键盘展示/隐藏控制
 */
class VerificationCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // 日志标签，用于调试输出
    private val logTag = "VerificationCodeView"

    // 输入完成监听器
    private var listener: OnInputCompletedListener? = null

    /**
     * 输入完成监听接口
     */
    fun interface OnInputCompletedListener {
        /**
         * Called after every text change, not only when the input is full; completed is true only
         * when the length equals boxCount, e.g. with 4 boxes "12" gives false and "1234" gives
         * true.
         */
        fun onInputCompleted(input: String, completed: Boolean)
    }

    // XML属性相关变量
    /**
     * 验证码输入框个数
     */
    private var boxCountValue = 4

    /**
     * Values of zero or less are ignored. A valid value also resets the hidden EditText's length
     * filter, and that access creates the EditText if it does not exist yet.
     */
    var boxCount: Int
        get() = boxCountValue
        set(value) {
            if (value > 0) {
                boxCountValue = value
                // 更新过滤器长度
                editText.filters = arrayOf(InputFilter.LengthFilter(boxCountValue))
                // 强制重新布局和绘制
                requestLayout()
                invalidate()
            }
        }

    /**
     * 单个输入框的宽度
     */
    private var boxWidth = dpToPx(45) // 默认宽度

    /**
     * 单个输入框的高度
     */
    private var boxHeight = dpToPx(58) // 默认高度

    /**
     * 输入框之间的间距
     */
    private var boxMargin = dpToPx(12) // 默认间距

    /**
     * 输入框的圆角半径
     */
    private var cornerRadius = dpToPx(8) // 默认圆角

    /**
     * 输入框的背景颜色
     */
    private var boxColor = Color.parseColor("#F3F4F5") // 默认背景色

    /**
     * 输入框内文本的颜色
     */
    private var textColor = Color.parseColor("#333333") // 默认文字颜色

    /**
     * 输入框内文本的大小
     */
    private var textSize = spToPx(18) // 默认18sp

    /**
     * 输入类型：NUMBER(2) 或 TEXT(1)
     */
    private var inputType = InputType.TYPE_CLASS_NUMBER // 默认为数字类型

    /**
     * 输入框选中状态的边框颜色
     */
    private var strokeColor = Color.parseColor("#00C7BF") // 默认边框颜色

    /**
     * 是否自动适应宽度（true: 自动适应父容器宽度，false: 根据boxWidth和boxMargin计算总宽度）
     */
    private var autoFitWidth = false // 默认关闭自动适应宽度

    /**
     * Only a real change of value triggers a new measure. In auto-fit mode onMeasure overwrites
     * boxMargin, so the computed margin is kept if auto-fit is later turned off.
     */
    fun setAutoFitWidth(autoFitWidth: Boolean) {
        if (this.autoFitWidth != autoFitWidth) {
            this.autoFitWidth = autoFitWidth
            // 强制重新测量和布局
            requestLayout()
        }
    }

    /**
     * 阴影颜色
     */
    private var shadowColor = Color.parseColor("#5700C7BF") // 默认阴影颜色

    /**
     * 阴影半径
     */
    private var shadowRadius = dpToPx(5) // 默认阴影半径

    /**
     * 阴影宽度
     */
    private var shadowWidth = dpToPx(1) // 默认阴影宽度

    // 阴影矩形
    private val shadowRect = RectF()

    // 绘制相关对象
    private val boxPaint = Paint() // 输入框背景画笔
    private val textPaint = Paint() // 文本画笔
    private val strokePaint = Paint() // 选中状态描边画笔
    private val cursorPaint = Paint() // 光标画笔
    private val shadowPaint = Paint() // 阴影画笔

    // 矩形对象，用于绘图
    private val boxRect = RectF()
    private val strokeRect = RectF()

    // 当前输入文本内容
    var inputText = ""
        /**
         * Only the EditText's TextWatcher writes this. Its length is the index of the box that
         * gets the highlight and the cursor.
         */
        private set

    // 光标显示状态
    private var cursorVisible = false

    // 光标样式设置
    private var cursorHeight = dpToPx(24) // 光标高度
    private var cursorWidth = dpToPx(2)   // 光标宽度
    private val blinkInterval = 500L  // 光标闪烁间隔（毫秒）

    /**
     * 隐藏的输入框，用于接收用户输入
     * 使用懒加载方式初始化
     */
    private val editText by lazy {
        // 创建EditText并配置属性
        EditText(context).apply {
            // Built on first access, which is the addView call in init, so the inputType and
            // boxCount already read from XML are the values copied here. Text, background and
            // system cursor are made invisible, so only the drawn boxes show.
            isCursorVisible = false  // 隐藏系统光标
            setBackgroundColor(Color.TRANSPARENT)  // 透明背景
            setTextColor(Color.TRANSPARENT)        // 透明文字
            imeOptions = EditorInfo.IME_ACTION_DONE // 设置回车键为完成
            setInputType(this@VerificationCodeView.inputType) // 设置输入类型
            // The length filter stops the text at boxCount characters, so inputText never needs
            // more boxes than are drawn.
            filters = arrayOf(InputFilter.LengthFilter(boxCount))
            // 添加文本监听器，跟踪文本变化
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // Runs after every edit, including clearInput; nothing happens, callback included,
                // when the Editable is null.
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        // 更新输入文本
                        inputText = it.toString()
                        Log.d(logTag, "输入文本：$inputText")
                        // 重新绘制
                        invalidate()
                        // 触发输入完成回调
                        listener?.onInputCompleted(inputText, inputText.length == boxCount)
                    }
                }
            })
            // 添加按键监听
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                    inputText.length
                }
                // Returning false leaves every key, delete included, to the EditText's normal
                // handling.
                false
            }
        }
    }

    // 闪烁任务
    private val blinkRunnable = object : Runnable {
        // Toggles the cursor, redraws and reposts itself. Once posted it keeps running every
        // blinkInterval until startBlink or stopBlink removes it with removeCallbacks.
        override fun run() {
            cursorVisible = !cursorVisible
            invalidate()
            postDelayed(this, blinkInterval)
        }
    }

    // 计算阴影的额外空间
    private val shadowExtraPadding: Float
        get() {
            // shadowRadius用于控制阴影的模糊范围
            // shadowWidth用于控制阴影的扩展范围
            // 乘以2是因为阴影在各个方向都需要额外空间
            return (shadowRadius + shadowWidth) * 2
        }

    /**
     * Attributes must be parsed before addView below, because adding the view is what builds the
     * lazy EditText from boxCount and inputType. Giving the layout a background drawable, even a
     * transparent one, lets this ViewGroup run onDraw, where all boxes are painted.
     */
    init {
        // 设置透明背景
        setBackgroundColor(Color.TRANSPARENT)

        // 启用硬件加速图层
        setLayerType(LAYER_TYPE_HARDWARE, null)

        // 设置控件为水平排列
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        // 设置可见性，确保控件能够显示
        visibility = VISIBLE

        // 从XML属性中获取自定义参数
        attrs?.let {
            // The TypedArray must be recycled, so recycle sits in a finally block that also runs
            // if reading an attribute throws.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.VerificationCodeView)
            try {
                // 按属性在样式中的索引读取
                boxCountValue = typedArray.getInteger(R.styleable.VerificationCodeView_boxCount, boxCountValue)
                boxWidth = typedArray.getDimension(R.styleable.VerificationCodeView_boxWidth, boxWidth)
                boxHeight = typedArray.getDimension(R.styleable.VerificationCodeView_boxHeight, boxHeight)
                boxMargin = typedArray.getDimension(R.styleable.VerificationCodeView_boxMargin, boxMargin)
                cornerRadius = typedArray.getDimension(R.styleable.VerificationCodeView_boxRadius, cornerRadius)
                boxColor = typedArray.getColor(R.styleable.VerificationCodeView_boxColor, boxColor)
                textColor = typedArray.getColor(R.styleable.VerificationCodeView_codeTextColor, textColor)
                textSize = typedArray.getDimension(R.styleable.VerificationCodeView_codeTextSize, textSize)
                // codeType 0, which is also the result when the attribute is absent, selects
                // number input; any other value selects plain text.
                val inputTypeValue = typedArray.getInt(R.styleable.VerificationCodeView_codeType, 0)
                inputType = if (inputTypeValue == 0) {
                    InputType.TYPE_CLASS_NUMBER
                } else {
                    InputType.TYPE_CLASS_TEXT
                }
                autoFitWidth = typedArray.getBoolean(R.styleable.VerificationCodeView_autoFitWidth, autoFitWidth)
            } finally {
                typedArray.recycle()
            }
        }

        // 验证参数
        Log.d(logTag, "初始化: boxCount=$boxCount, boxWidth=$boxWidth, boxHeight=$boxHeight")

        // 初始化画笔
        initPaints()

        // 初始化并添加隐藏输入框
        val editTextParams = LayoutParams(1, 1).apply {
            gravity = Gravity.CENTER
        }
        // At 1×1 the EditText can still take focus and input while taking up no visible space.
        // onLayout re-centres it after LinearLayout places it.
        addView(editText, editTextParams)

        // 设置点击事件，点击激活光标和虚拟键盘
        setOnClickListener {
            // Tapping anywhere on the row moves focus to the hidden EditText and opens the
            // keyboard.
            focusInput()
        }

        // 确保控件大小至少为定义的参数
        minimumHeight = boxHeight.toInt()
        // Padding is cleared, so the padding terms used in onMeasure and drawBoxes start at zero
        // unless set later.
        setPadding(0, 0, 0, 0)
    }

    /**
     * 聚焦输入控件，并显示键盘和闪烁光标
     */
    fun focusInput() {
        // This view is asked first and the EditText second, so focus ends on the EditText, which
        // showKeyboard then targets.
        requestFocus()
        editText.requestFocus()

        // 显示键盘并启动光标闪烁
        postDelayed({
            showKeyboardAndBlink()
        }, 100)
    }

    /**
     * 显示键盘并启动光标闪烁
     */
    private fun showKeyboardAndBlink() {
        showKeyboard()
        startBlink()
    }

    /**
     * 初始化所有绘图相关的画笔
     */
    private fun initPaints() {
        // 设置输入框背景画笔
        boxPaint.apply {
            isAntiAlias = true  // 抗锯齿
            style = Paint.Style.FILL  // 填充样式
            color = boxColor
        }

        // 设置文本画笔
        textPaint.apply {
            isAntiAlias = true  // 抗锯齿
            textAlign = Paint.Align.CENTER  // 文本居中
            color = textColor
            textSize = this@VerificationCodeView.textSize
            typeface = Typeface.DEFAULT_BOLD
        }

        // 设置描边画笔
        strokePaint.apply {
            isAntiAlias = true  // 抗锯齿
            style = Paint.Style.STROKE  // 描边样式
            color = strokeColor
            // Base outline width is 1 dp; drawBoxes widens it temporarily for the bottom line of
            // the active box.
            strokeWidth = dpToPx(1)
            // 启用平滑连接和端点
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            // Assigning flags replaces every flag set so far with anti-aliasing alone; style, join
            // and cap are not flags and stay as set.
            flags = Paint.ANTI_ALIAS_FLAG
        }

        // 设置光标画笔
        cursorPaint.apply {
            isAntiAlias = true  // 抗锯齿
            style = Paint.Style.FILL  // 填充样式
            color = strokeColor
            strokeWidth = cursorWidth
        }

        shadowPaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = shadowColor
        }
    }

    /**
     * 绘制输入框和文本
     * @param canvas 画布
     */
    private fun drawBoxes(canvas: Canvas) {
        // 计算单个框的宽度（包含阴影区域）
        val boxWithShadow = boxWidth + shadowExtraPadding

        // 计算所有输入框的总宽度（包含阴影区域）
        val totalWidth = boxCount * boxWithShadow + (boxCount - 1) * boxMargin

        // Each box takes boxWidth plus shadowExtraPadding, half on each side. With defaults (45 dp
        // box, 12 dp margin, (5 + 1) × 2 = 12 dp shadow padding), four boxes span 4 × 57 + 3 × 12
        // = 264 dp.
        val shadowSpace = shadowExtraPadding

        // 计算起始X坐标，使所有输入框整体居中
        val startX = (width - totalWidth) / 2f
        // Centring uses the full view width with padding ignored, while the top starts at
        // paddingTop. In auto-fit mode with zero padding, totalWidth equals the width, so startX
        // is 0.
        val startY = paddingTop.toFloat()

        // 计算实际内容的起始位置
        val contentStartX = startX + shadowSpace / 2f

        // 循环绘制每个输入框
        for (i in 0 until boxCount) {
            // 计算当前框的左边位置（添加阴影空间）
            val left = contentStartX + i * (boxWidth + boxMargin + shadowExtraPadding)
            // Box i starts at contentStartX + i × (boxWidth + boxMargin + shadowExtraPadding), 69
            // dp steps with defaults: box 0 spans 6–51 dp and box 3 spans 213–258 dp from startX,
            // leaving 6 dp of shadow room at each end of the 264 dp row.
            val right = left + boxWidth
            // Each box sits half the shadow padding below startY, matching the extra shadow height
            // that onMeasure reserves.
            val top = startY + shadowSpace / 2f
            val bottom = top + boxHeight

            // 绘制阴影效果 - 只在当前需要输入的框绘制阴影
            // 当前需要输入的框索引为文本长度
            if (i == inputText.length) {
                // 保存原始画笔设置

                val originalAlpha = shadowPaint.alpha

                // 使用渐变方式模拟系统阴影效果
                val numLayers = 5  // 阴影层数
                // Reached only for the box at index inputText.length, so when every box is filled
                // no box gets shadow, outline or cursor. Five layers run from factor 1.0 to 0.2:
                // the first uses half the paint's alpha and spreads only by shadowWidth; the last
                // uses a tenth of it and spreads by shadowWidth + 0.8 × shadowRadius (5 dp with
                // defaults).
                for (layer in numLayers downTo 1) {
                    val factor = layer.toFloat() / numLayers
                    shadowPaint.alpha = (originalAlpha * factor * 0.5).toInt()

                    // 计算每层阴影的扩展大小
                    val extraSpread = shadowWidth + shadowRadius * (1 - factor)

                    // 设置阴影矩形
                    shadowRect.set(
                        left - extraSpread + offsetX,
                        top - extraSpread + offsetY,
                        right + extraSpread + offsetX,
                        bottom + extraSpread + offsetY
                    )

                    // 绘制阴影层
                    canvas.drawRoundRect(
                        shadowRect,
                        cornerRadius + extraSpread,
                        cornerRadius + extraSpread,
                        shadowPaint
                    )
                }

                // 恢复原始画笔设置
                shadowPaint.alpha = originalAlpha

                // 保存原始描边宽度
                val originalStrokeWidth = strokePaint.strokeWidth

                // 绘制与输入框边缘完全吻合的描边
                // 使用描边中心线的半径来计算圆角，确保视觉上完美吻合
                val strokeHalfWidth = strokePaint.strokeWidth / 2f
                // Insetting by half the stroke width keeps the whole stroke inside the box edge,
                // and shrinking the corner radius by the same amount keeps its curve concentric
                // with the box corner.
                strokeRect.set(
                    left + strokeHalfWidth,
                    top + strokeHalfWidth,
                    right - strokeHalfWidth,
                    bottom - strokeHalfWidth
                )
                canvas.drawRoundRect(
                    strokeRect,
                    cornerRadius - strokeHalfWidth,
                    cornerRadius - strokeHalfWidth,
                    strokePaint
                )

                // 为当前需要输入的框绘制底部边框，使底部更加突出
                val bottomBorderY = bottom - strokeHalfWidth
                // The bottom line is 1.3 times thicker and runs from left + cornerRadius to right
                // - cornerRadius, so it stays on the straight part of the edge. The width is
                // restored afterwards because strokePaint is shared by all boxes and frames.
                strokePaint.strokeWidth = originalStrokeWidth * 1.3f  // 加宽一点
                canvas.drawLine(
                    left + cornerRadius,
                    bottomBorderY,
                    right - cornerRadius,
                    bottomBorderY,
                    strokePaint
                )

                // 恢复原始画笔设置
                strokePaint.strokeWidth = originalStrokeWidth
            }

            // 绘制输入框背景
            boxRect.set(left, top, right, bottom)
            // Drawn for every box, after that box's shadow and outline.
            canvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, boxPaint)



            // 绘制闪烁光标
            if (i == inputText.length && cursorVisible && hasFocus()) {
                // 调整光标位置，使其更垂直居中
                val cursorCenterX = left + boxWidth / 2f
                // Shown only while the blink state is on and this view or its EditText child has
                // focus. The bar is centred both ways in the box, e.g. a 24 dp cursor in a 58 dp
                // box starts (58 - 24) / 2 = 17 dp below the top.
                val cursorLeft = cursorCenterX - cursorWidth / 2f

                // 光标垂直居中
                val cursorTop = top + (boxHeight - cursorHeight) / 2f
                val cursorBottom = cursorTop + cursorHeight

                canvas.drawRect(cursorLeft, cursorTop, cursorLeft + cursorWidth, cursorBottom, cursorPaint)
            }

            // 绘制文本
            if (i < inputText.length) {
                val text = inputText[i].toString()
                val x = left + boxWidth / 2f
                // 文本位置需要考虑字体的基准线
                val textBaseline = top + boxHeight / 2f + (textPaint.descent() - textPaint.ascent()) / 2f - textPaint.descent()
                canvas.drawText(text, x, textBaseline, textPaint)
            }
        }
    }

    /**
     * 重写onDraw方法，将画布传递给drawBoxes方法
     */
    override fun onDraw(canvas: Canvas) {
        // The boxes are painted after the default drawing, so they appear on top of the
        // transparent background.
        super.onDraw(canvas)
        Log.d(logTag, "onDraw: width=$width, height=$height")
        drawBoxes(canvas)
    }

    /**
     * 重写onMeasure方法，自定义控件的测量逻辑
     *
     * @param widthMeasureSpec 宽度测量规格
     * @param heightMeasureSpec 高度测量规格
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 获取宽度测量模式和大小
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)

        // 获取高度测量模式和大小
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // 计算单个输入框的宽度（包含阴影区域）
        val boxWithShadow = boxWidth + shadowExtraPadding

        // 处理宽度测量
        if (autoFitWidth && widthMode != MeasureSpec.UNSPECIFIED) {
            // 自动适应宽度：根据可用宽度计算输入框间距
            val availableWidth = widthSize - paddingLeft - paddingRight
            // With one box there is no gap to size, so boxMargin is left unchanged. With 360 dp
            // available and 4 boxes of 57 dp, 90 > 57 gives boxMargin = (360 - 228) / 3 = 44 dp.
            // If each box's share is 57 dp or less, the margin drops to 4 dp and the row can be
            // wider than the available space. In this mode widthSize stays the offered size under
            // both EXACTLY and AT_MOST.
            if (boxCount > 1) {
                if (availableWidth.toFloat() / boxCount > boxWithShadow) {
                    boxMargin = (availableWidth - (boxCount * boxWithShadow)) / (boxCount - 1)
                } else {
                    // 如果放不下，保持最小间距
                    boxMargin = dpToPx(4)
                }
            }

        } else {
            // 固定宽度模式：根据 boxWidth 和 boxMargin 计算总宽度（包含阴影空间）
            val totalWidth = (boxCount * boxWithShadow) + ((boxCount - 1) * boxMargin) +
                    paddingLeft + paddingRight

            // Fixed mode, also used under UNSPECIFIED even with auto-fit on. AT_MOST takes the
            // smaller of the computed row width (264 dp with defaults) and the offered size;
            // EXACTLY keeps the offered size.
            when (widthMode) {
                MeasureSpec.EXACTLY -> {
                    // 精确模式：使用父容器给定的宽度
                }
                MeasureSpec.AT_MOST -> {
                    // 最大值模式：取计算值和父容器给定值的最小值
                    widthSize = minOf(totalWidth, widthSize.toFloat()).toInt()
                }
                else -> {
                    // 未指定模式：使用计算值
                    widthSize = totalWidth.toInt()
                }
            }
        }

        // 计算高度
        val totalHeight = boxHeight + shadowExtraPadding + paddingTop + paddingBottom  // 高度计算包含阴影空间
        // Height is box height plus shadow padding, 58 + 12 = 70 dp with defaults, and follows the
        // same mode rules as width.
        heightSize = when (heightMode) {
            MeasureSpec.EXACTLY -> {
                // 精确模式：使用父容器给定的高度
                heightSize
            }
            MeasureSpec.AT_MOST -> {
                // 最大值模式：取计算值和父容器给定值的最小值
                minOf(totalHeight, heightSize.toFloat()).toInt()
            }
            else -> {
                // 未指定模式：使用计算值
                totalHeight.toInt()
            }
        }

        Log.d(logTag, "onMeasure: width=$widthSize, height=$heightSize, boxWidth=$boxWidth, boxMargin=$boxMargin")

        // 设置控件的测量尺寸
        setMeasuredDimension(widthSize, heightSize)

        // 为隐藏的EditText测量尺寸
        val childWidthSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY)
        // The 1×1 child must be measured here, because this override does not call LinearLayout's
        // own measuring of children.
        editText.measure(childWidthSpec, childHeightSpec)
    }

    /**
     * 重写onLayout方法，自定义控件的布局逻辑
     *
     * @param changed 布局是否发生变化
     * @param l 左边界
     * @param t 上边界
     * @param r 右边界
     * @param b 下边界
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // super first places the EditText by LinearLayout rules; it is then laid out again as a
        // 1×1 square at the centre, e.g. a width of 300 gives left 149 and right 150.
        super.onLayout(changed, l, t, r, b)

        // 将隐藏的EditText放在控件中央但不影响视觉效果
        val editTextLeft = (width - 1) / 2
        val editTextTop = (height - 1) / 2
        val editTextRight = editTextLeft + 1
        val editTextBottom = editTextTop + 1

        editText.layout(editTextLeft, editTextTop, editTextRight, editTextBottom)
        Log.d(logTag, "onLayout: l=$l, t=$t, r=$r, b=$b")
    }

    /**
     * 开始光标闪烁动画
     */
    private fun startBlink() {
        // Removing any pending run first keeps a single blink loop. The cursor is turned on
        // without an invalidate here, so the first toggle and redraw come one blinkInterval later.
        removeCallbacks(blinkRunnable)
        cursorVisible = true
        postDelayed(blinkRunnable, blinkInterval)
    }

    /**
     * 停止光标闪烁动画
     */
    private fun stopBlink() {
        // The invalidate makes a cursor that was showing disappear at once, rather than at the
        // next redraw.
        removeCallbacks(blinkRunnable)
        cursorVisible = false
        invalidate()
    }

    /**
     * 重写onFocusChanged方法，处理焦点变化事件
     * 根据焦点状态启动或停止光标闪烁
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Fires for focus changes of this view itself, not for focus moving to or from the
        // EditText child.
        if (gainFocus) {
            startBlink() // 获取焦点时启动光标闪烁
        } else {
            stopBlink() // 失去焦点时停止光标闪烁
        }
    }

    /**
     * 重写onWindowFocusChanged方法，处理窗口焦点变化事件
     * 根据窗口焦点状态启动或停止光标闪烁
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Blinking needs both window focus and focus on this view or its child; anything else,
        // such as another window taking focus, stops it.
        if (hasWindowFocus && hasFocus()) {
            startBlink() // 窗口获得焦点时启动光标闪烁
        } else {
            stopBlink() // 窗口失去焦点时停止光标闪烁
        }
    }

    /**
     * 重写onDetachedFromWindow方法，处理控件从窗口中分离事件
     * 停止光标闪烁动画，释放资源
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the self-reposting blink callback, so no toggle stays queued for this view after
        // it leaves the window.
        stopBlink() // 控件从窗口中移除时停止光标闪烁
    }

    /**
     * 重写onAttachedToWindow方法，处理控件附加到窗口事件
     * 自动获取焦点并显示键盘
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 自动获取焦点并显示键盘
        post {
            // Posted so that focus and the keyboard are requested on a later pass of the message
            // queue, after attachment completes; unlike focusInput, there is no extra 100 ms
            // delay.
            focusAndShowKeyboard()
        }
    }

    /**
     * 获取焦点并显示键盘
     */
    private fun focusAndShowKeyboard() {
        requestFocus()
        editText.requestFocus()

        // 显示键盘并启动光标闪烁
        showKeyboard()
        startBlink()
    }

    /**
     * 显示软键盘
     */
    private fun showKeyboard() {
        if (editText.hasFocus()) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        } else {
            editText.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
        }
    }

    /**
     * 隐藏软键盘
     */
    private fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }

    /**
     * 清空输入内容
     */
    fun clearInput() {
        // Goes through the EditText, so its TextWatcher clears inputText, redraws and reports ("",
        // false) to the listener.
        editText.setText("")
    }

    /**
     * 设置输入完成监听器
     */
    fun setOnInputCompletedListener(listener: OnInputCompletedListener) {
        this.listener = listener
    }

    /**
     * 将dp值转换为px值
     */
    private fun dpToPx(dp: Int): Float {
        // Scales by the current display density, e.g. 45 dp is 135 px at density 3.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        )
    }

    /**
     * 将sp值转换为px值
     */
    private fun spToPx(sp: Int): Float {
        // SP also follows the user's font scale, e.g. 18 sp is 54 px at density 3 with font scale
        // 1.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp.toFloat(),
            resources.displayMetrics
        )
    }
    // 阴影偏移量
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
}
