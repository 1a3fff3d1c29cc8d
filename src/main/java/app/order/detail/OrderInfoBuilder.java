/*
 * Builds an order information list in code by appending views to a container the caller supplies,
 * starting from an empty one because the constructor removes existing children. Each add method
 * creates its views and adds them to the container first; only then does it read and adjust their
 * layout params, since addView is what gives a child without params a default set. Rows appear in
 * call order, so callers arrange headers, rows, dividers and gaps by the order of their calls.
 */
package app.order.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrato.app.R;
import com.melrato.app.widget.dialog.QuarkSupportDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.DensityUtils;

@Deprecated
public class OrderInfoBuilder {

    public Context context;

    public ViewGroup container;

    public OrderInfoBuilder(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        // Clearing here means one builder instance rebuilds the whole list, and any views already
        // in the container are discarded.
        container.removeAllViews();
    }

    public void addDividerLine() {
        View view = new View(context);
        // The view must be added before getLayoutParams; otherwise the params would still be null
        // and the next line would fail.
        container.addView(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A hairline of half a density-independent pixel, converted to pixels for the current
        // screen.
        params.height = DensityUtils.dp2px(context, 0.5f);
        view.setLayoutParams(params);
        view.setBackgroundColor(context.getResources().getColor(R.color.item_divider));
    }

    public void addSectionGap() {
        // Adds two views in sequence: a hairline divider, then below it an 8 dp block in the main
        // background colour that separates sections.
        View divider = new View(context), bottomPadding = new View(context);
        container.addView(divider);
        container.addView(bottomPadding);

        ViewGroup.LayoutParams dividerLayoutParams = divider.getLayoutParams();
        dividerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dividerLayoutParams.height = DensityUtils.dp2px(context, 0.5f);

        divider.setLayoutParams(dividerLayoutParams);
        divider.setBackgroundColor(context.getResources().getColor(R.color.item_divider));
        bottomPadding.setBackgroundColor(context.getResources().getColor(R.color.main_bg));

        // These params are edited in place without a setLayoutParams call; the new size is used
        // when the container next lays out its children.
        bottomPadding.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomPadding.getLayoutParams().height = DensityUtils.dp2px(context, 8);
    }

    public void addQuarkHelp() {
        TextView helpText = new TextView(context);
        container.addView(helpText);
        ViewGroup.LayoutParams params = helpText.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        helpText.setLayoutParams(params);
        helpText.setPadding(
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 15),
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 15)
        );
        helpText.setTextColor(Color.parseColor("#91a4c2"));
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The support icon sits to the left of the label, with 5 dp of padding between them.
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_support_kk_24);
        helpText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        helpText.setCompoundDrawablePadding(DensityUtils.dp2px(context, 5));
        helpText.setText("夸克是什么?");
        // Tapping the help text opens a QuarkSupportDialog and then reports the tap to analytics.
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                new QuarkSupportDialog(context).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Adds a row with the icon and text on the left and a smaller right-aligned text view,
     * followed by a divider and an 8 dp coloured spacer, so each such row also closes its own
     * section.
     */
    public void addRowWithIcon(String info, Drawable icon) {
        RelativeLayout row = new RelativeLayout(context);
        container.addView(row);
        row.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        row.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        row.setPadding(
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 18),
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 18)
        );
        TextView leftText = new TextView(context);
        row.addView(leftText);
        ((RelativeLayout.LayoutParams) leftText.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftText.setTextColor(Color.parseColor("#5a5a5a"));
        leftText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        leftText.setCompoundDrawablePadding(DensityUtils.dp2px(context, 9));
        leftText.setText(info);

        TextView rightText = new TextView(context);
        row.addView(rightText);
        // The right text is vertically centred and pinned to the row's right edge.
        RelativeLayout.LayoutParams rParams = ((RelativeLayout.LayoutParams) rightText.getLayoutParams());
        rParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        rightText.setTextColor(Color.parseColor("#979dac"));

        addDividerLine();
        View bold = new View(context);
        container.addView(bold);
        bold.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        bold.getLayoutParams().height = DensityUtils.dp2px(context, 8);
        bold.setBackgroundColor(Color.parseColor("#f7f9fc"));
    }

    /**
     * Section title row: full width, 12 dp side padding, 15 dp vertical padding and 15 sp text.
     */
    public void addSectionHeader(String title) {
        TextView textView = new TextView(context);
        container.addView(textView);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.setLayoutParams(params);
        textView.setPadding(
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 15),
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 15)
        );
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#5a5a5a"));
        textView.setText(title);
    }

    /**
     * Adds a horizontal row of two 12 sp labels in the given colour.
     */
    public void addTwoColumnRow(String msg1, String msg2, int textColor) {
        LinearLayout line = new LinearLayout(context);
        container.addView(line);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setPadding(
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 5),
                DensityUtils.dp2px(context, 12), DensityUtils.dp2px(context, 5)
        );
        ViewGroup.LayoutParams attap = line.getLayoutParams();
        attap.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attap.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        line.setLayoutParams(attap);

        TextView firstColumn = new TextView(context);
        line.addView(firstColumn);
        firstColumn.setTextColor(textColor);
        firstColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams first = (LinearLayout.LayoutParams) firstColumn.getLayoutParams();
        // Weight 1 lets the first column take the width left over after the second column measures
        // its own content.
        first.weight = 1;

        TextView secondColumn = new TextView(context);
        line.addView(secondColumn);
        secondColumn.setTextColor(textColor);
        secondColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The second column uses 1.3 times line spacing and centres its text within its own width.
        secondColumn.setLineSpacing(0, 1.3f);
        secondColumn.setGravity(Gravity.CENTER);

        firstColumn.setText(msg1);
        secondColumn.setText(msg2);
    }

}
