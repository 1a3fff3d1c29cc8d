/*
 * Links a tappable view to the note of one question. setNote shows the text or a placeholder, a
 * tap opens an input dialog, and the input is sent to the server. Only a success code updates the
 * display and notifies the listener. bindQuestion must come first, since taps do nothing without a
 * question id. At most one save request is in flight, and release cancels it and removes the click
 * handler.
 */
package com.melrato.exercise.question;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;

import app.api.QuestionApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import rx.Subscription;

/**
 * 错题详情页的笔记区域：显示当前题目的笔记，点击后编辑，保存到服务器成功后更新显示并回调
 */
public class NoteControl {

    private final Activity activity;
    private final View container;
    private final TextView noteView;
    private String questionId;
    private String note = "";
    private OnNoteChangedListener listener;
    private Subscription saveSubscription;

    public NoteControl(Activity activity, View container) {
        this.activity = activity;
        this.container = container;
        // The note text may be a child with id note or the container itself; if it is neither,
        // noteView stays null and setNote only stores the text.
        TextView textView = container.findViewById(R.id.note);
        if (textView == null && container instanceof TextView) {
            textView = (TextView) container;
        }
        this.noteView = textView;
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog();
            }
        });
    }

    public void bindQuestion(String questionId) {
        this.questionId = questionId;
    }

    public void setNote(String note) {
        // null becomes an empty string, so note is never null for the comparison in saveNote.
        this.note = note == null ? "" : note;
        if (noteView != null) {
            noteView.setText(TextUtils.isEmpty(this.note) ? "添加笔记" : this.note);
        }
    }

    public void setOnNoteChangedListener(OnNoteChangedListener listener) {
        this.listener = listener;
    }

    private void showEditDialog() {
        // Does nothing when no question is bound or when the activity is closing.
        if (TextUtils.isEmpty(questionId) || activity.isFinishing()) {
            return;
        }
        // The input accepts 1 to 200 characters, is prefilled with the current note, and is not
        // allowed to be empty.
        new MaterialDialog.Builder(activity)
                .title("笔记")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .inputRange(1, 200)
                .input("写下你的笔记", note, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // Trimmed, so input of only spaces becomes empty and saveNote drops it.
                        saveNote(questionId, input.toString().trim());
                    }
                })
                .positiveText("保存")
                .negativeText("取消")
                .show();
    }

    private void saveNote(final String id, final String newNote) {
        // Skips the request when nothing would change: with a current note of abc, an input of "
        // abc " trims to abc and nothing is sent.
        if (TextUtils.isEmpty(newNote) || newNote.equals(note)) {
            return;
        }
        // A newer save cancels the older subscription, so only the latest response can update the
        // view.
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
        }
        // questionId is captured as id, so the reply is matched to the question it was sent for.
        saveSubscription = ApiClient.getRetrofit()
                .create(QuestionApi.class)
                .addWrongNote(id, newNote)
                .compose(RxSchedulers.<ApiResponse>applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        // Code 1 counts as success; any other code shows the server's message and
                        // leaves the note unchanged.
                        if (response.getCode() == 1) {
                            // 期间切换到别的题目时只回调，不改当前显示
                            if (id.equals(questionId)) {
                                setNote(newNote);
                            }
                            if (listener != null) {
                                listener.onNoteChanged(id, newNote);
                            }
                            App.getInstance().showToast("保存成功");
                        } else {
                            App.getInstance().showToast(response.getMsg());
                        }
                    }
                });
    }

    /**
     * Call when the host goes away; after this, no response, listener callback or new dialog can
     * reach it.
     */
    public void release() {
        if (saveSubscription != null) {
            saveSubscription.unsubscribe();
            saveSubscription = null;
        }
        listener = null;
        container.setOnClickListener(null);
    }

    public interface OnNoteChangedListener {
        void onNoteChanged(String id, String note);
    }
}
