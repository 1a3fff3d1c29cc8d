/*
 * A bottom dialog built in code with a title, five single-line fields and a submit button. Callers
 * set the order parameters and the listener before the content view is created. createContentView
 * builds the views and, when classId is positive, requests the form data cached on the server,
 * filling only fields still empty when the response arrives. submit trims and validates the input,
 * packs it with the order parameters into a DataBean, passes it to the listener and dismisses.
 * onDestroyView cancels the request and clears nameEdit, which the response callback checks before
 * filling.
 */
package com.melrato.app.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.offline.OfflineOrderResponse;
import com.melrato.app.widget.ZXBottomDialog;
import com.melrato.app.widget.button.StateButton;

import app.api.OrderApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.util.ThemeColorUtil;
import rx.Subscription;

/**
 * 面授课程下单前填写学员资料（姓名、手机号、学校、年级、城市）的底部弹窗。
 * 有课程 id 时先取服务器缓存的上次填写内容回填；提交时校验后回调 {@link OnSubmitListener#onSubmit}
 */
public class OfflineCourseFormDialog extends ZXBottomDialog {

    private String goodsId;
    private boolean groupPay;
    /**
     * activityId is sent both inside the DataBean and as its own listener argument.
     */
    private int activityId;
    private int classId;

    private OnSubmitListener listener;
    /**
     * Kept so that onDestroyView can cancel a request that is still running.
     */
    private Subscription cacheSubscription;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText schoolEdit;
    private EditText gradeEdit;
    private EditText cityEdit;

    /**
     * @param goodsId    商品 id
     * @param groupPay   是否拼团购买
     * @param activityId 拼团 / 活动 id
     * @param classId    课程 id，0 表示没有（不回填）
     */
    public void setOrderParams(String goodsId, boolean groupPay, int activityId, int classId) {
        // Must be called before the content view is created, because loadCachedForm reads classId
        // then; a later call changes what submit sends but starts no prefill.
        this.goodsId = goodsId;
        this.groupPay = groupPay;
        this.activityId = activityId;
        this.classId = classId;
    }

    public void setListener(OnSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        Context context = inflater.getContext();
        // 16dp in pixels, used for the padding and the button's top margin.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText("填写学员信息");
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(ThemeColorUtil.getTextColorTitle(context));
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Fields appear in the order of these calls; the phone field uses the phone input type.
        nameEdit = addField(root, "学员姓名", InputType.TYPE_CLASS_TEXT);
        phoneEdit = addField(root, "手机号", InputType.TYPE_CLASS_PHONE);
        schoolEdit = addField(root, "学校", InputType.TYPE_CLASS_TEXT);
        gradeEdit = addField(root, "年级", InputType.TYPE_CLASS_TEXT);
        cityEdit = addField(root, "城市", InputType.TYPE_CLASS_TEXT);

        StateButton submitButton = new StateButton(context);
        submitButton.setText("提交");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding;
        root.addView(submitButton, lp);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Runs after all five fields exist, because the response fills them.
        loadCachedForm();
        return root;
    }

    private EditText addField(LinearLayout root, String hint, int inputType) {
        EditText editText = new EditText(root.getContext());
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setInputType(inputType);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        root.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /**
     * 取该课程下单时缓存的资料回填；失败时保持空白由用户填写
     */
    private void loadCachedForm() {
        // A class id of 0 or less means there is no course, so nothing is requested and the fields
        // start empty.
        if (classId <= 0) {
            return;
        }
        cacheSubscription = ApiClient.createRetrofit(ServerConfig.getAlphaLapiUrl())
                .create(OrderApi.class)
                .getCacheOfflineOrder(String.valueOf(classId))
                .compose(RxSchedulers.<OfflineOrderResponse>ioToMain())
                .subscribe(new ZXSubscriber<OfflineOrderResponse>() {
                    @Override
                    public void onNext(OfflineOrderResponse response) {
                        // nameEdit is null after onDestroyView, so a response arriving after the
                        // view is gone is dropped; a null response or null data also leaves the
                        // form as it is.
                        if (response == null || response.getData() == null || nameEdit == null) {
                            return;
                        }
                        OfflineOrderResponse.DataBean data = response.getData();
                        fill(nameEdit, data.student_name);
                        fill(phoneEdit, data.phone);
                        fill(schoolEdit, data.school);
                        fill(gradeEdit, data.grade);
                        fill(cityEdit, data.city);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure is only logged, and the form stays as the user left it.
                        e.printStackTrace();
                    }
                });
    }

    private static void fill(EditText editText, String value) {
        // 已经输入的内容不覆盖
        if (!TextUtils.isEmpty(value) && TextUtils.isEmpty(editText.getText())) {
            editText.setText(value);
        }
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String school = schoolEdit.getText().toString().trim();
        String grade = gradeEdit.getText().toString().trim();
        String city = cityEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure with one toast, so the user sees
        // one message at a time.
        if (TextUtils.isEmpty(name)) {
            App.getInstance().showToast("请填写学员姓名");
            return;
        }
        // The trimmed phone must be exactly 11 digits starting with 1; 12345678901 passes, while
        // 10 digits or a leading 0 fails.
        if (!phone.matches("1\\d{10}")) {
            App.getInstance().showToast("请填写正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(school) || TextUtils.isEmpty(grade) || TextUtils.isEmpty(city)) {
            App.getInstance().showToast("请填写完整的学员信息");
            return;
        }

        OfflineOrderResponse.DataBean data = new OfflineOrderResponse.DataBean();
        data.goods_id = goodsId;
        // classId and activityId are copied as given, including 0.
        data.class_id = classId;
        data.activity_id = activityId;
        data.student_name = name;
        data.phone = phone;
        data.school = school;
        data.grade = grade;
        data.city = city;
        if (listener != null) {
            listener.onSubmit(data, groupPay, activityId);
        }
        // The dialog closes even when no listener is set, and the input is then lost.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cacheSubscription != null) {
            // Cancelling the request keeps its result from arriving after the view is destroyed.
            cacheSubscription.unsubscribe();
        }
        // A null nameEdit is what onNext checks to tell that the view is gone.
        nameEdit = null;
    }

    @Override
    public String getDialogTag() {
        return "offline_course_form";
    }

    public interface OnSubmitListener {
        void onSubmit(OfflineOrderResponse.DataBean data, boolean groupPay, int activityId);
    }
}
