/*
 * Shows a bottom sheet where the user types a note of up to 200 characters for one question and
 * posts it to the wrong-note endpoint. createContentView inflates the layout, and bindViews wires
 * up the cancel and confirm buttons, the input filters, and a text watcher that keeps the counter
 * and the confirm button in step with the typed length. setQuestionId has to be called before
 * confirm is tapped, because submit returns silently while questionId is empty. A submitting flag
 * is set before the request and cleared in both callbacks, so repeated taps cannot send duplicate
 * requests.
 */
package com.melrato.app.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.widget.ZXBottomDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.QuestionApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.util.KeyboardUtil;
import app.util.CodeInputFilter;

public class AddMistakeNoteDialog extends ZXBottomDialog {

    public TextView tipView;
    public EditText inputView;
    public TextView confirmView;
    public String questionId;
    /**
     * True from the moment a request is sent until its onNext or onError runs; submit ignores taps
     * while it is set.
     */
    private boolean submitting;

    public void setQuestionId(String qid) {
        this.questionId = qid;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View root = inflater.inflate(R.layout.layout_add_mistake_note_dialog, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public float getDimAmount() {
        return 0.08f;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    public void bindViews(View root) {
        tipView = (TextView) root.findViewById(R.id.tv_tip);
        inputView = (EditText) root.findViewById(R.id.edittext);
        confirmView = (TextView) root.findViewById(R.id.tv_confirm);

        root.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                submit();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Confirm starts disabled and grey because the field is empty when the sheet opens; the
        // text watcher enables it once the length is above zero.
        updateConfirmState(false);

        // Filters run in array order: CodeInputFilter first, then the 200-character cap that
        // matches the "/200" counter.
        inputView.setFilters(new InputFilter[]{
                new CodeInputFilter(),
                new InputFilter.LengthFilter(200)
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is counted before any trim, so a note of only spaces still enables
                // confirm. For example, three spaces show 3/200, but submit trims them to empty
                // and sends nothing.
                int length = s.toString().length();
                tipView.setText(length + "/200");
                updateConfirmState(length > 0);
            }
        });

        // Opens the keyboard as soon as the views are bound, so the user can type right away.
        KeyboardUtil.showKeyboard(inputView, getContext());
    }

    /**
     * Sets the enabled state and the text colour together so the two never disagree; the first
     * colour is used when enabled, the second when disabled.
     */
    private void updateConfirmState(boolean enabled) {
        confirmView.setEnabled(enabled);
        confirmView.setTextColor(Color.parseColor(enabled ? "#FFAC1B" : "#b2b2b2"));
    }

    private void submit() {
        // Without a question id there is nothing to attach the note to, so the tap is ignored with
        // no message.
        if (TextUtils.isEmpty(questionId)) {
            return;
        }
        String ownerDesc = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(ownerDesc) || submitting) {
            return;
        }
        // Set before subscribing so that a second tap during the request hits the guard above.
        submitting = true;
        ApiClient.getRetrofit()
                .create(QuestionApi.class)
                .addWrongNote(questionId, ownerDesc)
                .compose(RxSchedulers.<ApiResponse>applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>() {

                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        submitting = false;
                        // Code 1 counts as success: the sheet closes, which also hides the
                        // keyboard through the dismiss override, and a confirmation toast is
                        // shown. Any other code keeps the sheet open with the text intact and
                        // shows the server's message.
                        if (response.getCode() == 1) {
                            AddMistakeNoteDialog.this.dismiss();
                            App.getInstance().showToast("添加成功");
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Clearing the flag lets the user tap confirm again to retry; the sheet
                        // stays open with the note.
                        submitting = false;
                    }
                });
    }

    @Override
    public void dismiss() {
        // Runs for both cancel and a successful submit, and hides the keyboard before the sheet
        // goes away; getContext must return an Activity for this cast.
        KeyboardUtil.hideKeyboard((Activity) getContext());
        super.dismiss();
    }
}
