/*
 * Builds the content view of a terms-consent dialog. The constructor inflates the dialog layout,
 * looks up its text views and button, sets fixed labels, hides the basic-function button and turns
 * the protocol text into two tappable links. applyClickableLinks is static and can put the same
 * links on any TextView. Each link opens an in-app browser screen and reports the click to an
 * analytics helper. Callers show the view from getRoot and can change the positive label later
 * through the two setters.
 */
package com.melrato.app.activity;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import app.util.StyledText;
import app.util.ClickSpanFactory;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class Disclaimer2 {

    private View root;

    private TextView protocolText;
    private SuperTextView positiveText;
    private TextView neutralText;
    private TextView titleText;
    private Button basicFuncBtn;

    public Disclaimer2(Context context) {

        // It is inflated without a parent, so the layout params of the root element are not
        // applied until the caller attaches the view.
        root = LayoutInflater.from(context).inflate(R.layout.dialog_disclaimer, null);

        //声明所需要的控件
        protocolText = (TextView) root.findViewById(R.id.tv_protocol);
        positiveText = (SuperTextView) root.findViewById(R.id.positiveText);
        neutralText = (TextView) root.findViewById(R.id.neutralText);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        titleText.setText(new StyledText("示例用户协议和隐私政策", new ClickSpanFactory()));

        basicFuncBtn = (Button) root.findViewById(R.id.basicFuncBtn);
        positiveText.setText("同意并使用");
        neutralText.setText("仍不同意，坚持退出 ");
        // Hiding the basic-function button leaves only the agree and quit choices visible.
        basicFuncBtn.setVisibility(View.GONE);
        // Passes the text view's own context, so link taps launch the browser screen from that
        // context.
        applyClickableLinks(protocolText.getContext(), protocolText);
    }


    /**
     * 设置可点击的协议链接
     */
    public static void applyClickableLinks(final Context context, TextView textView) {
        // The span offsets below are character indices into this joined string. Editing any text
        // before the link titles shifts them, and the links would then cover the wrong characters.
        SpannableString spannableString = new SpannableString(
                "根据政策要求，需您同意隐私相关政策后我们才能为您提供直播课、回放课、知识点、刷题、竞赛讲座等功能。"
                        + "我们的竞赛科目已覆盖物理、数学、化学、生物、英语，快来示例在线学习吧！\n"
                        + "请您再认真阅读一下" + "《示例用户协议》" + "和" + "《隐私政策》" + "");
        // The first span covers indices 94 up to but not including 102 and opens the user
        // agreement page.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                BrowerActivity.launch(context, "https://terms.example/terms/agreement/201806/");
                // The click is reported after the page launch is requested.
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, 94, 102, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span covers indices 103 up to but not including 109 and opens the privacy
        // policy page.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                BrowerActivity.launch(context, "https://terms.example/terms/privacy/201806/");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, 103, 109, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans are still drawn, but taps never reach
        // their onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public View getRoot() {
        return root;
    }

    public void setPositiveText(String text) {
        if (positiveText != null) {
            positiveText.setText(text);
        }
    }

    /**
     * Unlike setPositiveText, this wraps the text in StyledText with a ClickSpanFactory, the same
     * way the constructor sets the title.
     */
    public void setPositiveStyledText(String text) {
        if (positiveText != null) {
            positiveText.setText(new StyledText(text, new ClickSpanFactory()));
        }
    }

}
