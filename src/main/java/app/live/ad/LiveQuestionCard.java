/*
 * Builds and manages a quiz overlay for a live room: an answer card with option buttons, a
 * personal result panel with an optional SVGA animation, and a scrolling summary banner, all
 * placed inside one root FrameLayout. The root is attached to the pad or phone container and moved
 * between them by showFull and showPartial. Those two methods flip the vertical flag and rebuild
 * any open card in the matching layout. Card contents come from showQuestion, which records the
 * question in state before bindQuestion inflates views and fills the options list. Option clicks
 * rewrite the options list and redraw every button, and submit sends the selected texts to the
 * model.
 */
package app.live.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.live.live_play.LiveQuestionModel;
import com.melrato.app.bean.im.MessageType23Data;
import com.melrato.app.bean.ldl.liveroom.LiveQuestion;
import com.melrato.app.bean.ldl.liveroom.LiveSubmitQuestionResponse;
import com.melrato.app.bean.ldl.liveroom.QuestionType;
import com.melrato.app.widget.button.StateButton;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.TextMeasureUtil;
import app.util.ThemeColorUtil;
import app.util.HighlightSpan;
import app.util.DensityUtils;
import app.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播间问题卡片
 */

public class LiveQuestionCard {
    private final String answerRightUrl = "https://static.example/appconfig/resource/answer_right.svga";
    private final String answerWrongUrl = "https://static.example/appconfig/resource/answer_wrong.svga";

    /**
     * Used for every inflation and theme color lookup, so it must be a themed context that can
     * inflate the app layouts.
     */
    private Context context;
    private String deviceType;
    /**
     * Decides which card layout bindQuestion inflates and how wide the result panel is; showFull
     * sets it true and showPartial sets it false.
     */
    private boolean vertical = true;    //是否显示在竖屏位置
    private FrameLayout phoneContainer;    //手机容器
    private FrameLayout padContainer;  //平板容器
    /**
     * Single parent for the card, result and statistic views; moving it between containers moves
     * all three together.
     */
    private FrameLayout rootLayout;         //根节点容器
    /**
     * When true, submissions are sent with flag 1 and showResult plays the SVGA animation;
     * otherwise the flag is 0 and no animation is shown.
     */
    private boolean animationEnabled;

    private LiveQuestionModel questionModel;
    private WeakReference<Activity> activityRef;

    /**
     * Option model behind the buttons; the list index equals the button's view tag, so click
     * handlers look options up by tag.
     */
    private List<OptionItem> options = new ArrayList<>();

    //统计动画
    private int highlightColor = 0xFFFFBD4D;
    private int highlightTextColor = 0xFFFFFFFF;
    private int secondaryHighlightColor = 0xFFFFA50D;

    /**
     * One answer choice; selected drives styling and submission, and when multipleChoice is set,
     * picking it clears all other choices.
     */
    public class OptionItem {
        public String text;
        public boolean selected;
        public boolean multipleChoice;

        public OptionItem(String text, boolean multipleChoice) {
            this.text = text;
            this.multipleChoice = multipleChoice;
        }
    }

    /**
     * Question and close permission for the card on screen; kept so removeCard can rebuild the
     * card after an orientation switch.
     */
    public class CardState {
        public LiveQuestion question;
        public boolean canClose;
    }

    /**
     * Null means no card is pending: it is set by showQuestion and cleared on submit or hide.
     */
    private CardState state;

    private Point screenSize;

    public LiveQuestionCard(Context context, String deviceType, boolean animationEnabled, FrameLayout padContainer, FrameLayout phoneContainer, LiveQuestionModel questionModel, Activity activity) {
        this.context = context;
        this.deviceType = deviceType;
        this.animationEnabled = animationEnabled;
        this.padContainer = padContainer;
        this.phoneContainer = phoneContainer;
        this.questionModel = questionModel;
        activityRef = new WeakReference<Activity>(activity);
        screenSize = DeviceUtils.getScreenSize();

        // Pad devices anchor the root at bottom centre of the pad container; phones place it in
        // the phone container with default gravity.
        rootLayout = new FrameLayout(context);
        FrameLayout.LayoutParams lp;
        if ("pad".equals(deviceType)) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            this.padContainer.addView(rootLayout);
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.phoneContainer.addView(rootLayout);
        }
        rootLayout.setLayoutParams(lp);
    }


    //答题卡片
    private View cardView;
    private TextView typeText;
    private LinearLayout optionContainer;
    private StateButton submitButton;
    private ImageView closeButton;


    //答案卡片
    private View resultView;



    //展示流式统计
    private LinearLayout statisticView;

    private SVGAImageView svgaView = null;


    private void renderOptions() {
        // Redraws every button from scratch, so any change to options only appears after this runs
        // again.
        optionContainer.removeAllViews();
        //答题
        for (int i = 0; i < options.size(); i++) {
            OptionItem optionItem = options.get(i);
            StateButton option = (StateButton) View.inflate(context, R.layout.list_item_liveroom_question_option, null);
            // The index tag links the button back to its OptionItem and is also how the styling
            // loop below finds the button.
            option.setTag(i);
            option.setRound(true);
            option.setPadding(0, 0, 0, 0);
            styleOptionButton(context, optionItem, option);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The tag is an autoboxed Integer, so the cast unboxes it back to the list
                    // index.
                    int index = (int) v.getTag();
                    OptionItem item = options.get(index);
                    // For choices with multipleChoice set, tapping an already selected one does
                    // nothing, so one of them always stays chosen once picked.
                    if (item.multipleChoice && item.selected) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Matching is by text, so every option with the same text toggles together;
                    // for example, tapping unselected "B" in a multipleChoice question selects "B"
                    // and clears "A" and "C".
                    boolean newSelected = !item.selected;
                    for (OptionItem option : options) {
                        if (option.text.equals(item.text)) {
                            option.selected = newSelected;
                        } else {
                            if (item.multipleChoice) {
                                option.selected = false;
                            }
                        }
                    }
                    // Rebuilding here restyles the buttons and re-evaluates whether submit is
                    // enabled.
                    renderOptions();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            optionContainer.addView(option);
        }
        // Submit is enabled only while at least one option is selected; with no options it stays
        // disabled.
        submitButton.setEnabled(false);
        for (OptionItem option : options) {
            if (option.selected) {
                submitButton.setEnabled(true);
            }
        }
        //遍历设置样式
        for (int index = 0; index < options.size(); index++) {
            // Layout params are adjusted after addView because LinearLayout assigns default params
            // to a child added without any, so the cast finds them.
            StateButton btn  = (StateButton)optionContainer.findViewWithTag(index);
            btn.setRound(true);

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) btn.getLayoutParams();
            if (llp != null){
                // Each button gets 8dp side margins and is forced to a 38dp square regardless of
                // text length.
                llp.setMargins(DensityUtils.dpToPx(8.0F), 0,DensityUtils.dpToPx(8.0F), 0);
                llp.width = DensityUtils.dpToPx(38.0F);
                llp.height = DensityUtils.dpToPx(38.0F);
                btn.setLayoutParams(llp);
            }
        }
    }

    /**
     * 绑定数据
     */
    private void bindQuestion(LiveQuestion question, boolean ignoreData) {
        // A null question leaves the current card untouched.
        if (question == null) {
            return;
        }
        //添加答题卡片
        if (cardView == null) {
            // Layout choice: on pads, horizontal uses the _h layout and vertical uses pad_partial;
            // on phones, vertical uses _v and horizontal uses _h.
            if ("pad".equals(deviceType)) {
                //横屏
                if (!vertical) {
                    cardView = View.inflate(context, R.layout.layout_liveroom_question_card_h, null);
                }
                else {
                    cardView = View.inflate(context, R.layout.layout_liveroom_question_card_pad_partial, null);
                }
            } else {
                //竖屏
                if (vertical) {
                    cardView = View.inflate(context, R.layout.layout_liveroom_question_card_v, null);
                } else {
                    cardView = View.inflate(context, R.layout.layout_liveroom_question_card_h, null);
                }
            }
            // The card is inflated only once; later calls reuse it until removeCard discards it.
            addToContainer(cardView);
        }
        cardView.setVisibility(View.VISIBLE);

        // Views are looked up again on every bind because the card may have been re-inflated with
        // a different layout.
        typeText = cardView.findViewById(R.id.tv_type);
        optionContainer = cardView.findViewById(R.id.option_container);
        submitButton = cardView.findViewById(R.id.sb_submit);
        closeButton = cardView.findViewById(R.id.iv_close);
        // Reads state, so showQuestion must have set it before this runs.
        closeButton.setVisibility(state.canClose ? View.VISIBLE : View.GONE);
        typeText.setText(question.getSubTypeText());

        optionContainer.removeAllViews();
        // When the same question is rebound (ignoreData), the existing options keep their
        // selections; otherwise options are rebuilt and empty strings are skipped.
        if (!ignoreData) {
            options.clear();
            for (String string : question.getOptions()) {
                if (TextUtils.isEmpty(string)) continue;
                // sub_type 1 marks every option of the question with the multipleChoice flag.
                OptionItem optionItem = new OptionItem(string, question.sub_type == 1);
                options.add(optionItem);
            }
        }
        renderOptions();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //提交题目
                if (activityRef.get() != null) {
                    // Selected texts are collected in display order; for example, selected A and C
                    // give ["A", "C"].
                    List<String> answers = new ArrayList<>();
                    for (OptionItem option : options) {
                        if (option.selected)
                            answers.add(option.text);
                    }
                    // Clearing state first means a later removeCard will not resurrect the
                    // submitted question.
                    state = null;
                    questionModel.submitAnswer(animationEnabled ? 1 : 0, question.id, answers);
                    hideQuestionCard();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Close works only when the question allowed closing; the button is also hidden otherwise.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //关闭答题卡片
                if (activityRef.get() != null && state.canClose) {
                    hideQuestionCard();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void styleOptionButton(Context context, OptionItem option, StateButton btn) {
        btn.setText(option.text);
        // Pressed uses the brand green, disabled uses the secondary text color, and the normal
        // colors depend on whether the option is selected.
        btn.setPressedBackgroundColor(ThemeColorUtil.getBrandGreen(context));
        btn.setPressedTextColor(0xffffffff);
        btn.setUnableBackgroundColor(ThemeColorUtil.getTextColorSecond(context));
        btn.setUnableTextColor(ThemeColorUtil.getTextColorSecond(context));

        if (option.selected) {
            btn.setNormalBackgroundColor(ThemeColorUtil.getBrandGreen(context));
            btn.setNormalTextColor(0xffffffff);
        } else {
            btn.setNormalBackgroundColor(ThemeColorUtil.getBorderColor(context));
            btn.setNormalTextColor(ThemeColorUtil.getTextColorSecond(context));
        }
    }

    /**
     * Discards the inflated card so the next bind inflates the layout for the current orientation,
     * then re-shows the pending question.
     */
    private void removeCard() {
        if (cardView != null) {
            rootLayout.removeView(cardView);
            cardView = null;

            if (state != null) {
                // Same question id makes showQuestion pass ignoreData, so the user's selections
                // survive the rebuild.
                showQuestion(state.question, state.canClose);
            }
        }
    }

    /**
     * Vertical mode stretches the result panel to full width; otherwise it wraps its content, and
     * both are pinned to the bottom.
     */
    private void updateResultLayout(){
        if (resultView != null){
            if (vertical) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                resultView.setLayoutParams(lp);
            }else{
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                resultView.setLayoutParams(lp);
            }
        }
    }

    /**
     * 显示在主屏幕
     */
    public void showPartial() {
        // The root is removed from both containers first, because adding a view that still has a
        // parent throws.
        padContainer.removeView(rootLayout);
        phoneContainer.removeView(rootLayout);
        //add到padcontainer
        padContainer.addView(rootLayout);
        //设置位置
        vertical = false;
        // Runs after vertical is updated so the rebuilt card uses the horizontal layout.
        removeCard();
        updateResultLayout();

        hideView(statisticView);

        //左下角
        DeviceUtils.getScreenSize();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Sits at the bottom-left corner, 40dp above the bottom edge of the pad container.
        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        lp.bottomMargin = DensityUtils.dpToPx(40.0F);
        rootLayout.setLayoutParams(lp);
    }

    /**
     * 显示在主屏幕
     */
    public void showFull() {
        padContainer.removeView(rootLayout);
        phoneContainer.removeView(rootLayout);
        // Returns the root to the container used by the constructor, with the same gravity as at
        // construction.
        if ("pad".equals(deviceType)) {
            padContainer.addView(rootLayout);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            rootLayout.setLayoutParams(lp);
        } else {
            phoneContainer.addView(rootLayout);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.setLayoutParams(lp);
        }
        vertical = true;
        // Runs after vertical is set true so the card re-inflates in its vertical layout.
        removeCard();
        updateResultLayout();
        hideView(statisticView);
    }

    /**
     * 显示答题卡
     */
    public void showQuestion(LiveQuestion question, boolean canClose) {
        if (state == null) {
            state = new CardState();
        }

        // Rebinding the same question id keeps the current option selections; a different id or a
        // fresh state reloads them.
        boolean ignoreData = state.question != null && state.question.id == question.id;
        state.question = question;
        state.canClose = canClose;

        bindQuestion(question, ignoreData);
    }


    /**
     * 隐藏答题卡片
     */
    public void hideQuestionCard() {
        // state is cleared only when a card exists; with no card, any pending state is left as is.
        if (cardView != null) {
            cardView.setVisibility(View.GONE);
            state = null;
        }
    }


    /**
     * 显示个人答题结果
     */
    public void showResult(LiveSubmitQuestionResponse.Data data) {
        // Nothing is shown for a null response.
        if (data == null) {
            return;
        }
        // The result panel is inflated once and reused for later results.
        if (resultView == null) {
            resultView = View.inflate(context, R.layout.layout_liveroom_question_result, null);
            addToContainer(resultView);
        }
        updateResultLayout();

        ImageView smile = resultView.findViewById(R.id.image);
        ImageView close = resultView.findViewById(R.id.iv_close);
        TextView rightTextPreffix = resultView.findViewById(R.id.text1);
        TextView rightAnswer = resultView.findViewById(R.id.text2);
        TextView usersAnswerPreffix = resultView.findViewById(R.id.text3);
        TextView usersAnswer = resultView.findViewById(R.id.text4);

        // An empty or missing right-answer list is treated as a question without a correct answer:
        // a smile, the user's answer in green, and no right-answer line.
        if (data.getRight_answer() == null || data.getRight_answer().size() == 0) {
            smile.setImageResource(R.drawable.icon_liveroom_smile);
            usersAnswer.setTextColor(ThemeColorUtil.getBrandGreen(rightAnswer.getContext()));
            rightTextPreffix.setVisibility(View.GONE);
            rightAnswer.setVisibility(View.GONE);
            usersAnswerPreffix.setText("你的答案：");
        } else {
            // A correct answer shows a smile with both answers in green; a wrong one shows a cry
            // face, the right answer in title color and the user's answer in danger color.
            if (data.isIs_right()) {
                //正确
                smile.setImageResource(R.drawable.icon_liveroom_smile);
                rightAnswer.setTextColor(ThemeColorUtil.getBrandGreen(rightAnswer.getContext()));
                usersAnswer.setTextColor(ThemeColorUtil.getBrandGreen(rightAnswer.getContext()));
                rightTextPreffix.setVisibility(View.VISIBLE);
                rightAnswer.setVisibility(View.VISIBLE);
                usersAnswerPreffix.setText("，你的答案：");
            } else {
                smile.setImageResource(R.drawable.icon_liveroom_cry);
                rightAnswer.setTextColor(ThemeColorUtil.getTextColorTitle(rightAnswer.getContext()));
                usersAnswer.setTextColor(ThemeColorUtil.getBrandDanger(rightAnswer.getContext()));
                rightTextPreffix.setVisibility(View.VISIBLE);
                rightAnswer.setVisibility(View.VISIBLE);
                usersAnswerPreffix.setText("，你的答案：");
            }
        }
        rightAnswer.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        usersAnswer.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // With no right-answer list, the right-answer text keeps whatever it showed before; it is
        // hidden in that case anyway.
        if (data.getRight_answer() != null)
            rightAnswer.setText(joinAnswers(data.getRight_answer()));
        // Answers are concatenated without separators, so ["A", "C"] displays as "AC".
        usersAnswer.setText(joinAnswers(data.getAnswer()));

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                hideResult();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        resultView.setVisibility(View.VISIBLE);

        // The SVGA view is created once and added to padContainer rather than to the root, so it
        // stays centred there even when the root moves.
        if (animationEnabled) {
            if (svgaView == null) {
                svgaView = new SVGAImageView(this.rootLayout.getContext());
                this.padContainer.addView(svgaView);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtils.dpToPx(100.0F), DensityUtils.dpToPx(100.0F));
                lp.gravity = Gravity.CENTER;
                svgaView.setLayoutParams(lp);
                // Parser initialisation happens only alongside the first creation of the SVGA
                // view.
                SVGAParser.Companion.shareParser().init(context);
            }
            playResultAnimation(data.isIs_right());
        }
    }

    /**
     * 隐藏答案
     */
    public void hideResult() {
        // Only hides the panel; it stays attached and is reused by the next showResult.
        if (resultView != null) {
            resultView.setVisibility(View.GONE);
        }
    }

    public void addToContainer(View view) {
        // Views are added in call order, so later additions draw above earlier ones in the root.
        if (rootLayout != null && view != null) {
            rootLayout.addView(view);
        }
    }

    public void showFlowStatistic(MessageType23Data data) {
        if (data == null) return;
        // Only the first question in the message is summarised; an empty list shows nothing.
        if (data.getQuestion().size() == 0) return;
        LiveQuestion question = data.getQuestion().get(0);

        //展示滚动的统计结果
        if (statisticView == null) {
            // The banner view is inflated once and reused; each call replaces its text and
            // restarts the animation.
            statisticView = (LinearLayout) View.inflate(context, R.layout.layout_liveroom_question_flow_statistic, null);
            addToContainer(statisticView);
        }
        statisticView.setVisibility(View.VISIBLE);
        SuperTextView superTextView = statisticView.findViewById(R.id.tv_text);
        int submitCount = question.submit_count;
        StringBuilder stringBuilder;
        SpannableString spannableString;
        int highlightCount = 0;
        int finalTextLength = 0;
        // Questions with answers list total submissions, right count and the most chosen options;
        // all others list each option with its count.
        if (question.getType() == QuestionType.type.hasAnswer) {
            //有答案
            stringBuilder = new StringBuilder();
            stringBuilder.append("答题结束  总答题 ");
            stringBuilder.append(submitCount);
            stringBuilder.append(" 人");
            int rightCount = question.right_count;
            stringBuilder.append(", 答对 ");
            stringBuilder.append(rightCount);
            stringBuilder.append(" %");
            List<String> hotAnswers = question.getHotAnswers();
            if (hotAnswers.size() > 0) {
                stringBuilder.append(", 被选次数最多的选项为 ");
            }
            highlightCount = hotAnswers.size();
            for (String answer : hotAnswers) {
                stringBuilder.append(answer);
            }
            spannableString = new SpannableString(stringBuilder);
            // 每个热门选项按一个字符高亮
            int highlightStart = stringBuilder.length() - hotAnswers.size();
            for (String answer : hotAnswers) {
                HighlightSpan highlightSpan = createHighlightSpan(superTextView.getContext(), answer);
                spannableString.setSpan(highlightSpan, highlightStart, highlightStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                highlightStart = highlightStart + 1;
            }
            finalTextLength = spannableString.length();
            superTextView.setText(spannableString);
        } else {
            //投票结束
            stringBuilder = new StringBuilder();
            stringBuilder.append("答题结束  总答题 ");
            stringBuilder.append(submitCount);
            stringBuilder.append(" 人");
            List<MessageType23Data.AnswerCount> answerCounts = question.getAnswer_count();
            if (answerCounts.size() > 0) {
                stringBuilder.append(", ");
            }
            highlightCount = answerCounts.size();
            int splitCount = answerCounts.size()-1;
            // The first option entry starts right after ", ", which is where the highlighting walk
            // begins.
            int highlightStartIndex  = stringBuilder.length();
            for (MessageType23Data.AnswerCount answerCount : answerCounts) {
                stringBuilder.append("选");
                stringBuilder.append(answerCount.answer);
                stringBuilder.append(answerCount.count);
                stringBuilder.append("%");
                // The last entry ends with "。" and the others with "，"; splitCount counts down to
                // zero to find the last one.
                stringBuilder.append(splitCount==0?"。":"，");
                splitCount--;
            }
            spannableString = new SpannableString(stringBuilder);
            if (answerCounts.size() > 0) {
                for (MessageType23Data.AnswerCount answerCount : answerCounts) {
                    HighlightSpan highlightSpan = createHighlightSpan(superTextView.getContext(), answerCount.answer);
                    // 跳过“选”字，高亮选项
                    spannableString.setSpan(highlightSpan, highlightStartIndex + 1, highlightStartIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    highlightStartIndex += (
                                    answerCount.answer.length() + // A
                                    3 + // 选、%、分隔符
                                    String.valueOf(answerCount.count).length() // n
                    );
                }
            }
            finalTextLength = spannableString.length();
            superTextView.setText(spannableString);
        }

        // Width is the 14-size text width plus 20dp per highlight and a fixed 46dp; for example,
        // three highlights add 106dp.
        int textViewWidth = (int) TextMeasureUtil.measureTextWidth(superTextView.getContext(), superTextView.getText().toString(), 14) +
                DensityUtils.dpToPx(highlightCount * 20 + 34 + 12);
        superTextView.setWidth(textViewWidth);
        superTextView.setMinimumWidth(textViewWidth);
        Animation animation = AnimationUtils.loadAnimation(superTextView.getContext(), R.anim.slide_right_in_left_out);
        // Duration is 250 ms per character, so a 40-character banner scrolls for 10 seconds before
        // hiding itself.
        animation.setDuration(finalTextLength * 1000 / 4);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner hides itself when the slide finishes, so a later call must make it
                // visible again.
                hideView(statisticView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container is made 12dp wider than the text view it holds.
        lp.width = textViewWidth + DensityUtils.dpToPx(12.0F);
        statisticView.setLayoutParams(lp);
        statisticView.startAnimation(animation);
    }


    public void hideView(View view) {
        // Hides only when the phone container exists and the view is non-null, so it is safe to
        // call before the view has ever been inflated.
        if (phoneContainer != null && view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void playResultAnimation(boolean rightAnswer) {
        // Without the SVGA view created in showResult there is nothing to play on.
        if (svgaView == null) return;

        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();
            // The shared parser decodes frames at 50dp square, while the view itself is 100dp.
            parser.setFrameSize(DensityUtils.dpToPx(50.0F), DensityUtils.dpToPx(50.0F));
            // The right or wrong animation is chosen by the correctness flag and played once on
            // completion; load failures are only logged.
            parser.parse(new URL(rightAnswer ? answerRightUrl : answerWrongUrl), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@org.jetbrains.annotations.NotNull SVGAVideoEntity videoItem) {
                    //传递videoItem
                    svgaView.setVideoItem(videoItem);
                    svgaView.setLoops(1);
                    svgaView.startAnimation();
                }

                @Override
                public void onError() {
                    //加载失败
                    Log.d("svga", "err");
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建的流式统计高亮的Span
     */
    private HighlightSpan createHighlightSpan(Context context, String highlightString) {
        // Every highlight uses the same colors and a size of 14, matching the size used when
        // measuring the banner text.
        return new HighlightSpan(context, highlightColor, highlightTextColor, highlightString, false, 14.0F, true);
    }

    private StringBuilder joinAnswers(List<String> answers) {
        StringBuilder builder = new StringBuilder();
        // Null or empty input gives an empty builder; empty entries are skipped and the rest are
        // joined with no separator.
        if (answers == null) return builder;
        if (answers.size() == 0) return builder;
        for (String answer : answers) {
            if (!TextUtils.isEmpty(answer)) {
                builder.append(answer);
            }
        }
        return builder;
    }
}
