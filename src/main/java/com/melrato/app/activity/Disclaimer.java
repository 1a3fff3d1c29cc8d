/*
 * Builds the content view of the terms and privacy consent dialog from a layout and fills in its
 * texts. The title and the positive button get styled text. The protocol paragraph gets two
 * clickable spans, and each one opens one terms page in BrowerActivity. getRootView returns the
 * inflated view for a dialog to show. No click listeners are set on the buttons here.
 */
package com.melrato.app.activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.ClickSpanFactory;
import app.util.StyledText;

public class Disclaimer {

    public TextView titleView;
    public TextView protocolView;
    public TextView positiveView;
    public TextView neutralView;

    public View rootView;

    public Disclaimer(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // The layout is inflated with a null parent, so layout_ attributes on its root are not
        // applied until the view is added to a container.
        rootView = inflater.inflate(R.layout.dialog_disclaimer, null);

        protocolView = (TextView) rootView.findViewById(R.id.tv_protocol);
        positiveView = (TextView) rootView.findViewById(R.id.positiveText);
        neutralView = (TextView) rootView.findViewById(R.id.neutralText);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        CharSequence title = new StyledText("星禾用户协议和隐私政策", new ClickSpanFactory());
        titleView.setText(title);

        CharSequence positiveText = new StyledText("同意", new ClickSpanFactory());
        positiveView.setText(positiveText);

        setAgreementText(protocolView.getContext(), protocolView);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Styles the text the same way as the constructor's default. setPositiveTextPlain sets the
     * string without styling.
     */
    public void setPositiveText(String text) {
        if (positiveView != null) {
            CharSequence positiveText = new StyledText(text, new ClickSpanFactory());
            positiveView.setText(positiveText);
        }
    }

    public void setPositiveTextPlain(String text) {
        if (positiveView != null) {
            positiveView.setText(text);
        }
    }

    /**
     * Static, so it can fill any TextView with the agreement paragraph.
     */
    public static void setAgreementText(final Context context, TextView tv_protocol) {
        String text = "欢迎使用星禾在线APP！\n" +
                "星禾珍视用户的个人隐私信息，为了您的个人权益，请在使用APP之前仔细阅读" +
                "《星禾用户协议》" +
                "和" +
                "《隐私政策》" +
                "，了解星禾如何处理用户的个人信息以及您使用APP时需要遵守的规则。";
        StringBuilder sb = new StringBuilder(text);
        SpannableString spannableString = new SpannableString(sb.toString());
        String url_1 = "https://zt.course-app.example/terms/agreement/201806/";
        String url_2 = "https://zt.course-app.example/terms/privacy/201806/";
        // These are fixed character positions in text. The greeting line is 13 characters
        // including the newline, and the next sentence up to the first bracketed title is 36,
        // which puts the first title at 49 to 57 (8 characters). The single joining character sits
        // at 57, and the second title runs from 58 to 64. If the wording changes, these numbers
        // must be recomputed.
        int start_1 = 49;
        int end_1 = 57;
        int start_2 = 58;
        int end_2 = 64;

        // Each span opens its page in the in-app browser and then reports the click to analytics.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                BrowerActivity.launch(context, url_1);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, start_1, end_1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                BrowerActivity.launch(context, url_2);
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, start_2, end_2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_protocol.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
