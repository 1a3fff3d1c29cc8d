/*
 * Shows a bottom dialog where the user ticks one or more problem categories for a question,
 * optionally types a note, and sends the result as feedback. The categories and the optional note
 * are joined onto a question label built from the fields set by setQuestionInfo. That call must
 * come before confirm is pressed, or the label holds nulls and zero. createContentView inflates
 * the layout and calls initViews, which wires eight checkboxes to checkedListener so that the
 * confirm button is enabled only while something is ticked. Confirm builds the report string and
 * passes it to submitContent, which posts it through UserApi. The submitting flag stops repeat
 * posts while a request is in flight.
 */
package com.melrato.app.widget.dialog;

import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.widget.ZXBottomFullDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.ApiErrorHandler;
import app.api.UserApi;
import app.network.ApiClient;
import app.network.CallbackAdapter;
import app.network.LoginAwareCallback;
import app.network.response.ApiResponse;
import app.subject.SubjectRepository;
import app.util.AppVersionUtil;
import app.util.CodeInputFilter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class QuesReportProblemDialog extends ZXBottomFullDialog {

    /**
     * Filled in initViews in layout order, so list position i matches problemTypes[i] and the
     * checkbox's tag.
     */
    public List<CheckBox> checkBoxes = new ArrayList<>();
    public EditText inputEditText;
    public TextView countText;
    public Button confirmButton;

    /**
     * Used both as the EditText length cap and as the denominator of the "n/200" counter.
     */
    public final int maxLength = 200;

    /**
     * Label for each checkbox by index; its length must be at least the number of checkboxes,
     * since initViews indexes it by checkbox position.
     */
    public final String[] problemTypes = new String[]{"单位错误","错别字","答案错误","缺少参数","参数不合题意","解析有误","缺少图片","其它"};

    public String questionId;
    public String sourceName;
    public int questionIndex;

    /**
     * Checked flag per checkbox index; initViews seeds every index with false so the loops that
     * unbox get(i) never see a missing key.
     */
    public SparseArray<Boolean> checkedStates = new SparseArray<>();
    public ZXProgressDialog progressDialog;
    /**
     * Set when a request starts and cleared after it ends, so taps in between are ignored.
     */
    public boolean submitting = false;

    /**
     * Supplies the parts of the report label; the values are read only when confirm is tapped.
     */
    public void setQuestionInfo(String questionId, String sourceName, int questionIndex){
        this.questionId = questionId;
        this.sourceName = sourceName;
        this.questionIndex = questionIndex;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.layout_question_report_problem,container,false);
        initViews(view);
        return view;
    }

    /**
     * Shared by all checkboxes; recounts every stored state on each change rather than keeping a
     * running total.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            // The tag is the Integer index set in initViews, so the cast relies on that setup.
            int index = (int) buttonView.getTag();
            checkedStates.put(index, checked);
            // For example, ticking boxes 0 and 3 gives count 2 and enables confirm; unticking both
            // brings it back to 0 and disables it.
            int count = 0;
            for(int i = 0; i < checkedStates.size(); i++){
                if(checkedStates.get(i)){
                    count++;
                }
            }
            if(count > 0){
                confirmButton.setEnabled(true);
            }else{
                confirmButton.setEnabled(false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * Must run before any listener fires, because the listeners use confirmButton, progressDialog
     * and the seeded checkedStates.
     */
    public void initViews(View view){

        progressDialog = new ZXProgressDialog(getContext());

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                QuesReportProblemDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        checkBoxes.add((CheckBox) view.findViewById(R.id.checkBox_1));
        checkBoxes.add((CheckBox) view.findViewById(R.id.checkBox_2));
        checkBoxes.add((CheckBox) view.findViewById(R.id.checkBox_3));
        checkBoxes.add((CheckBox) view.findViewById(R.id.checkBox_4));
        checkBoxes.add((CheckBox) view.findViewById(R.id.checkBox_5));
        checkBoxes.add((CheckBox) view.findViewById(R.id.checkBox_6));
        checkBoxes.add((CheckBox) view.findViewById(R.id.checkBox_7));
        checkBoxes.add((CheckBox) view.findViewById(R.id.checkBox_8));
        // The loop binds label, tag and listener together by index, so reordering the views
        // changes which category each box reports.
        for(int i = 0; i < checkBoxes.size(); i++){
            checkBoxes.get(i).setText(problemTypes[i]);
            checkBoxes.get(i).setTag(i);
            checkBoxes.get(i).setOnCheckedChangeListener(checkedListener);
            // The listener is attached before the seeding put, but setOnCheckedChangeListener does
            // not fire a change itself, so no callback runs here.
            checkedStates.put(i, false);
        }
        inputEditText = view.findViewById(R.id.edittext);
        confirmButton = view.findViewById(R.id.btn_confirm);
        // Starts disabled because no box is ticked yet; only checkedListener enables it.
        confirmButton.setEnabled(false);
        countText = view.findViewById(R.id.tv_right);
        countText.setText("0/" + maxLength);
        // The LengthFilter caps the input at maxLength characters; CodeInputFilter is applied to
        // the same input as well.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new CodeInputFilter()});
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Updated after each edit, for example 37 typed characters show "37/200".
                countText.setText(content.length() + "/" + maxLength);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A tap during an unfinished submission is still tracked but sends nothing.
                if (submitting) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Label of the form 题目ID{id}_{subject}_{source}_第{index}题, taking the subject name
                // from SubjectRepository at the moment of the tap.
                String text = "题目ID" + questionId + "_" + SubjectRepository.getCurrentSubject().getName() + "_" + sourceName + "_第" + questionIndex + "题";
                String content = "";
                // Appends each ticked category followed by a comma in index order; ticking boxes 0
                // and 2 gives "单位错误,答案错误,".
                for(int i = 0; i < checkedStates.size(); i++){
                    if(checkedStates.get(i)){
                        content += problemTypes[i] + ",";
                    }
                }
                // Nothing is sent when no category is ticked, even if the note has text.
                if(!TextUtils.isEmpty(content)){
                    String other = inputEditText.getText().toString().trim();
                    // The underscore is added only to a non-empty note, so a blank note leaves no
                    // trailing separator.
                    if(!TextUtils.isEmpty(other)){
                        other = "_" + other;
                    }
                    // drop the trailing comma of the problem type list
                    submitContent(text + "_" + content.substring(0, content.length() - 1) + other);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Sends the report with the app version, the OS release and SDK level, and the device model
     * and maker; the progress dialog stays up until a callback runs.
     */
    private void submitContent(String content){

        // Raised before the network call so a second tap arriving meanwhile is ignored by the
        // click handler.
        submitting = true;
        progressDialog.show();
        // For example a version name of 3.2.1 is sent as "v3.2.1".
        String version = "v" + AppVersionUtil.getVersionName(getContext());
        String systemVersion = "Android " + Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT;
        String deviceName = Build.MODEL + " " + Build.MANUFACTURER;
        ApiClient.getRetrofit()
                .create(UserApi.class)
                .createFeedback(content, "题库刷题", version, systemVersion, deviceName)
                .enqueue(new LoginAwareCallback<>(new CallbackAdapter<ApiResponse>() {
                    @Override
                    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                        progressDialog.dismiss();
                        // keep blocking resubmission briefly after a response
                        confirmButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                submitting = false;
                            }
                        }, 500);
                        // A result of 1 means success, which closes the dialog; otherwise the
                        // server message is shown, or a generic failure text when that message is
                        // empty.
                        if (response.getResult() == 1) {
                            App.getInstance().showToast("提交成功");
                            QuesReportProblemDialog.this.dismiss();
                        } else if (!TextUtils.isEmpty(response.getMsg())) {
                            App.getInstance().showToast(response.getMsg());
                        } else {
                            App.getInstance().showToast("提交失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        // On failure the flag is cleared at once, unlike the delayed reset after a
                        // response, so the user can retry immediately.
                        submitting = false;
                        ApiErrorHandler handler = new ApiErrorHandler();
                        handler.handleError(QuesReportProblemDialog.this.getContext(), t);
                    }
                }));
    }
}
