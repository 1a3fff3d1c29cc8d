/*
 * Drives a bottom input bar in one of two modes, chat text in commentInput or a gift number in
 * numberInput, and isGiftMode decides which field setHint, getText, resetInputs and hide act on.
 * showChat and showGift set that mode before they toggle and clear fields, slide the bar to
 * translationY 0, focus the active field and open the keyboard. hide slides it down 100 pixels and
 * closes the keyboard. The send button hands the trimmed text of the active field to the listener.
 */
package app.view.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.CodeInputFilter;
import app.util.KeyboardUtil;

public class ChatInputBar {

    public Context context;
    public View rootView;
    public EditText commentInput;
    public EditText numberInput;
    public ImageButton sendButton;

    /**
     * Set as soon as a show or hide animation starts, not when it ends; it makes a repeated show
     * or hide do nothing.
     */
    public boolean isShown;
    public boolean isGiftMode;

    public OnSendListener sendListener;

    public interface OnSendListener {
        void send(String text);
    }

    public ChatInputBar(View root, Context ctx) {
        context = ctx;
        rootView = root;
        commentInput = rootView.findViewById(R.id.et_comment);
        // Only the chat field gets CodeInputFilter; the number field accepts input unfiltered.
        commentInput.setFilters(new InputFilter[]{new CodeInputFilter()});
        numberInput = rootView.findViewById(R.id.et_number);
        sendButton = rootView.findViewById(R.id.btn_send);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The listener is optional; with none set, a tap is only tracked.
                if (sendListener != null) {
                    sendListener.send(getText());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Touching the bar's background hides it
        rootView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hide();
            }
            // Returning true consumes the touch from ACTION_DOWN onward, which is needed to
            // receive the ACTION_UP that hides the bar.
            return true;
        });
    }

    public void showChat() {
        // A call while the bar is shown is ignored, so showGift during chat mode leaves the bar in
        // chat mode.
        if (isShown) return;
        isGiftMode = false;
        toggleInputMode("chat");

        // The bar becomes VISIBLE only when this 50 ms slide ends, moving back from the offset
        // that hide left.
        rootView.animate().translationY(0)
                .setDuration(50)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rootView.setVisibility(View.VISIBLE);
                    }
                })
                .start();
        // This clears the chat field's hint and text, so a hint set before showChat is wiped; call
        // setHint afterwards, and it returns this for chaining.
        resetInputs();
        commentInput.requestFocus();
        KeyboardUtil.showKeyboard(commentInput, context);
        isShown = true;
    }

    public void setSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    public void showGift(String gift_id) {
        if (isShown) return;
        isGiftMode = true;
        toggleInputMode(gift_id);

        rootView.animate().translationY(0)
                .setDuration(50)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rootView.setVisibility(View.VISIBLE);
                    }
                })
                .start();
        resetInputs();
        numberInput.requestFocus();
        KeyboardUtil.showKeyboard(numberInput, context);
        isShown = true;
    }

    /**
     * Sets the hint only on the field of the current mode; the hidden field keeps its hint.
     */
    public ChatInputBar setHint(String hint) {
        if (isGiftMode) {
            numberInput.setHint(hint);
        } else {
            commentInput.setHint(hint);
        }
        return this;
    }

    /**
     * Whitespace-only input yields an empty string, and the listener still receives it.
     */
    public String getText() {
        if (isGiftMode) {
            return numberInput.getText().toString().trim();
        } else {
            return commentInput.getText().toString().trim();
        }
    }

    /**
     * Exactly one field is visible at a time, chosen by isGiftMode, which callers must set first.
     */
    private void toggleInputMode(String pattern) {
        if (isGiftMode) {
            commentInput.setVisibility(View.GONE);
            numberInput.setVisibility(View.VISIBLE);
        } else {
            commentInput.setVisibility(View.VISIBLE);
            numberInput.setVisibility(View.GONE);
        }
    }

    public void hide() {
        if (!isShown) return;
        // Slides down 100 pixels over 300 ms and sets GONE only when the slide ends.
        rootView.animate().translationY(100)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rootView.setVisibility(View.GONE);
                    }
                })
                .start();
        // The active field is cleared before the keyboard closes, so hidden text is not kept for
        // the next show.
        resetInputs();
        if (isGiftMode) {
            KeyboardUtil.hideKeyboard(numberInput, context);
        } else {
            KeyboardUtil.hideKeyboard(commentInput, context);
        }
        isShown = false;
    }

    private void resetInputs() {
        if (isGiftMode) {
            numberInput.setHint("");
            numberInput.setText("");
        } else {
            commentInput.setHint("");
            commentInput.setText("");
        }
    }
}
