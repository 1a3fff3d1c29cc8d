/*
 * Collects a feedback message and one problem category, then posts them to the feedback endpoint
 * along with the app version, OS release, API level and device model. A text watcher and the
 * category click listener each set an integer flag and call updateConfirmButton, which enables the
 * submit button only while both flags are 1. The click handler checks the trimmed text and the
 * selection again, then disables the button. submitFeedback turns the button back on when the
 * request returns or fails, and a result of 1 shows a toast and closes the screen.
 */
package com.melrato.app.activity.user.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.widget.TitleBar;
import com.google.android.flexbox.FlexboxLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import lib.shared.app.api.ApiService;
import app.net.error.ErrorHandler;
import app.network.ApiClient;
import lib.shared.app.net.ApiListener;
import com.melrato.app.network.ResponseCallback;
import app.network.response.ApiResponse;
import app.util.AnalyticsTracker;
import app.util.AppVersionUtil;
import app.util.DensityUtils;
import app.util.CodeInputFilter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class FeedbackActivity extends BaseActivity {

    /**
     * Character limit shared by the counter text, the watcher's flag logic and the length check at
     * submit time.
     */
    public static final int MAX_LENGTH = 500;
    /**
     * Index i here matches index i in categoryBoxes, which getSelectedCategory relies on to map a
     * checked box back to its label; the last, empty entry is still built as a box but hidden.
     */
    public static final String[] CATEGORIES = new String[]{"知识点", "直播和回放", "题库刷题", "付款和退款", "线下班", "冬/夏令营", "测试和考试", "其他", ""};
    public TitleBar titleBar;
    public EditText contentEdit;
    public TextView countText;
    public Button confirmButton;
    // 1 when the content length is acceptable, otherwise 0
    public int contentFlag;
    // 1 when a category is selected, otherwise 0
    public int categoryFlag = 0;
    public FlexboxLayout categoryContainer;
    public List<CheckBox> categoryBoxes;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setTitle("用户反馈");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        countText = findViewById(R.id.text1);
        countText.setText("还能输入500字");
        contentEdit = findViewById(R.id.tv_content);
        contentEdit.setFilters(new InputFilter[]{new CodeInputFilter()});
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts untrimmed characters, so 3 typed characters leave 497 and 503 leave -3,
                // which the counter shows as is.
                int num = MAX_LENGTH - s.toString().length();
                countText.setText("还能输入" + num + "字");
                // The flag is 1 only for 1 to 500 characters: a negative remainder means too long,
                // and a remainder of exactly MAX_LENGTH means the field is empty.
                if (num < 0) {
                    contentFlag = 0;
                } else if (num < MAX_LENGTH) {
                    contentFlag = 1;
                } else {
                    contentFlag = 0;
                }
                updateConfirmButton();
            }
        });

        confirmButton = findViewById(R.id.btn_confirm);
        // Starts disabled because both flags begin at 0; it is enabled again only by
        // updateConfirmButton and the request callbacks.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Trims before checking, so text made only of whitespace, which passed the
                // watcher, is rejected here as empty.
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    App.getInstance().showToast("请一定留下您宝贵的意见");
                    // Each early return reports the click to the analytics helper itself, because
                    // the call at the end of the method is skipped.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (content.length() > MAX_LENGTH) {
                    App.getInstance().showToast("您输入的内容过长，请限制在" + MAX_LENGTH + "字以内");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                String category = getSelectedCategory();

                if (TextUtils.isEmpty(category)) {
                    App.getInstance().showToast("请选择问题分类");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Disabled before the request so repeated taps do not send duplicates while it is
                // pending; the callbacks turn it back on.
                confirmButton.setEnabled(false);

                AnalyticsTracker.INSTANCE.trackEvent(FeedbackActivity.this, "用户反馈_提交_点击");

                submitFeedback(content, category);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        categoryContainer = findViewById(R.id.category_container);

        categoryBoxes = new ArrayList<>();

        // Each category gets a RelativeLayout wrapper that owns the click listener, while the
        // CheckBox itself is non-clickable, so its checked state changes only through
        // CategoryClickListener.
        for (int i = 0; i < CATEGORIES.length; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            CheckBox checkBox = new CheckBox(this);
            checkBox.setClickable(false);
            checkBox.setText(CATEGORIES[i]);
            checkBox.setBackground(getResources().getDrawable(R.drawable.selector_feedback_category));
            checkBox.setTextColor(Color.parseColor("#3f3f3f"));
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            checkBox.setButtonDrawable(android.R.color.transparent);
            checkBox.setWidth(DensityUtils.dp2px(this, 100));
            int paddingH = DensityUtils.dp2px(this, 4);
            int paddingV = DensityUtils.dp2px(this, 8);
            checkBox.setPadding(paddingH, paddingV, paddingH, paddingV);
            checkBox.setGravity(Gravity.CENTER);
            relativeLayout.setOnClickListener(new CategoryClickListener(checkBox, i));
            relativeLayout.addView(checkBox);
            categoryContainer.addView(relativeLayout);
            // Layout params are read after addView, because the FlexboxLayout assigns them when
            // the child is added; the margins are raw pixels, not dp.
            FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) relativeLayout.getLayoutParams();
            params.setMargins(0, 20, 0, 20);
            if (i == CATEGORIES.length - 1) {
                // INVISIBLE hides the box but keeps its space in the flex rows.
                checkBox.setVisibility(View.INVISIBLE);
            }
            categoryBoxes.add(checkBox);
        }
    }

    private void updateConfirmButton() {
        // The product of the two flags is positive only when both are 1.
        confirmButton.setEnabled(contentFlag * categoryFlag > 0);
    }

    /**
     * Returns the label of the first checked box, or an empty string when none is checked, which
     * the submit handler treats as no selection.
     */
    private String getSelectedCategory() {
        for (int i = 0; i < categoryBoxes.size(); i++) {
            if (categoryBoxes.get(i).isChecked()) {
                return CATEGORIES[i];
            }
        }
        return "";
    }

    private void submitFeedback(String content, String category) {
        // Sends the version as v plus the version name, the OS as Android, the release string, a
        // hyphen and the API level, and the device as model then manufacturer.
        ApiClient.getInstance().create(ApiService.class).submitFeedback(content, category, "v" + AppVersionUtil.getVersionName(this), "Android " + Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT, Build.MODEL + " " + Build.MANUFACTURER)
                .enqueue(new ResponseCallback<>(new ApiListener<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, ApiResponse response) {
                        // Re-enabled on every response so that a failed submission can be retried.
                        confirmButton.setEnabled(true);
                        // Result 1 means success; otherwise the server message is shown, or a
                        // generic failure text when that message is empty.
                        if (response.getResult() == 1) {
                            App.getInstance().showToast("提交成功");
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                App.getInstance().showToast(response.getMsg());
                            } else {
                                App.getInstance().showToast("提交失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                        confirmButton.setEnabled(true);
                        new ErrorHandler().handle(context, throwable);
                    }
                }));
    }

    /**
     * Handles a tap on one category wrapper, toggling its box and keeping at most one box checked
     * across the list.
     */
    public class CategoryClickListener implements View.OnClickListener {

        public CheckBox checkBox;

        public int categoryIndex;

        public CategoryClickListener(CheckBox checkBox, int categoryIndex) {
            this.checkBox = checkBox;
            this.categoryIndex = categoryIndex;
        }

        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            // Unchecking resets the text colour and clears categoryFlag; checking sets white text,
            // sets the flag and logs a selection event.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                checkBox.setTextColor(Color.parseColor("#3f3f3f"));
                categoryFlag = 0;
                updateConfirmButton();
            } else {
                checkBox.setChecked(true);
                checkBox.setTextColor(Color.parseColor("#ffffff"));
                categoryFlag = 1;
                updateConfirmButton();
                AnalyticsTracker.INSTANCE.trackEvent(FeedbackActivity.this, "用户反馈_问题分类_选择");
            }
            // keep only one category selected
            for (int i = 0; i < categoryBoxes.size(); i++) {
                // Unchecks every other box, so choosing B after A leaves only B checked with
                // categoryFlag still 1.
                if (i != categoryIndex && categoryBoxes.get(i).isChecked()) {
                    categoryBoxes.get(i).setChecked(false);
                    categoryBoxes.get(i).setTextColor(Color.parseColor("#3f3f3f"));
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

}
