/*
 * Shows a titled card from a string array, rendering the second element as HTML and rewiring its
 * links so a tap opens the URL through BrowerActivity. bind hides the card for null input;
 * otherwise it always shows the content and shows the title only when non-empty. linkify runs
 * after the HTML is set, because it rewrites the spans already held by the TextView.
 */
package app.ranking.view;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.melrato.app.R;
import com.melrato.app.activity.BrowerActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 简易的半结构化数据卡片
 */
public class RichTextHolder {

    public TextView title;
    public TextView content;
    public View root;

    public RichTextHolder(View view) {
        this.root = view;
        title = (TextView) view.findViewById(R.id.tv_title);
        content = (TextView) view.findViewById(R.id.tv_content);
        view.setVisibility(View.GONE);
    }


    public View getView() {
        return root;
    }

    /**
     * message needs at least two elements: index 0 is the title, index 1 the HTML body.
     */
    public void bind(String[] message) {
        if(message == null) {
            root.setVisibility(View.GONE);
        } else {
            //更新标题
            if (TextUtils.isEmpty(message[0])) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(message[0]);
            }
            //更新内容
            content.setText(Html.fromHtml(message[1]));
            content.setVisibility(View.VISIBLE);
            Context context = content.getContext();
            linkify(context, content);
            root.setVisibility(View.VISIBLE);
        }
    }

    private void setContentVisible(boolean visible) {
        content.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * 将文本中的URL链接替换为点击后在内置浏览器中打开的链接
     */
    public static void linkify(Context context, TextView textView) {

        // Set before the text is read so taps reach the link spans; if the text is not Spannable,
        // only this line takes effect and the links stay as they were.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int len = text.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] spans = spannable.getSpans(0, len, URLSpan.class);
            //清除原有样式，再为每个链接重新设置跳转
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Every span is dropped, formatting ones included, so only the links re-added below
            // survive; a URLSpan over characters 0 to 5 becomes a BrowserLinkSpan over the same 0
            // to 5.
            style.clearSpans();

            for (URLSpan span : spans) {
                BrowserLinkSpan newSpan = new BrowserLinkSpan(span.getURL(), context);
                // EXCLUSIVE_INCLUSIVE makes text inserted at a link's end join the link, while
                // text inserted at its start does not.
                style.setSpan(newSpan, spannable.getSpanStart(span),
                        spannable.getSpanEnd(span),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            textView.setText(style);
        }
    }

    /**
     * 实现链接跳转
     */
    public static class BrowserLinkSpan extends ClickableSpan {

        public String url;
        public Context context;

        public BrowserLinkSpan(String url, Context context) {
            this.context = context;
            this.url = url;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The browser is launched with the clicked view's context, then the click is tracked.
            BrowerActivity.launch(view.getContext(), url);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
