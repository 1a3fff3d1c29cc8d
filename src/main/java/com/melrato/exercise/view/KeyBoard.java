/*
 * A custom numeric keypad, shown in a PopupWindow at the bottom of an activity's window, that
 * reports each key to a KeyBoardListener. Call show() first: it builds the key view and the popup
 * but does not display them. showKeyboard(activity) then puts that popup on screen. Closing it,
 * either by the hide key or by dismiss(), triggers the popup's dismiss listener, which reports
 * onDismiss. Each callback reads the listener field when it fires, so setListener may be called
 * before or after show().
 */
package com.melrato.exercise.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.MaterialDialog;
import app.util.Logger2;
import com.melrato.libbase.R;

public class KeyBoard {
    /**
     * onInput gets one single-character string per key press. The keypad checks nothing, so the
     * listener gets digits, "e", "-" and "." in whatever order they are pressed.
     */
    public interface KeyBoardListener {
        void onDelete();
        void onInput(String content);
        void onDismiss();
    }

    private PopupWindow popup;
    private KeyBoardListener listener;
    private Context context;
    private Window window;
    private View contentView;


    /**
     * One shared handler serves every key and dispatches on the view id. An id with no branch here
     * does nothing.
     */
    private final View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The key with id key_confirm calls onDelete, not onInput.
            if (id == R.id.key_confirm) {
                if (listener != null) {
                    listener.onDelete();
                }
            } else if (id == R.id.key_hide) {
                // Dismissing fires the popup's dismiss listener, which calls onDismiss().
                KeyBoard.this.dismiss();
            } else if (id == R.id.key_0) {
                KeyBoard.this.inputKey("0");

            } else if (id == R.id.key_1) {
                KeyBoard.this.inputKey("1");

            } else if (id == R.id.key_2) {
                KeyBoard.this.inputKey("2");

            } else if (id == R.id.key_3) {
                KeyBoard.this.inputKey("3");

            } else if (id == R.id.key_4) {
                KeyBoard.this.inputKey("4");

            } else if (id == R.id.key_5) {
                KeyBoard.this.inputKey("5");

            } else if (id == R.id.key_6) {
                KeyBoard.this.inputKey("6");

            } else if (id == R.id.key_7) {
                KeyBoard.this.inputKey("7");

            } else if (id == R.id.key_8) {
                KeyBoard.this.inputKey("8");

            } else if (id == R.id.key_9) {
                KeyBoard.this.inputKey("9");
            } else if (id == R.id.key_e) {
                KeyBoard.this.inputKey("e");
            } else if (id == R.id.key_minus) {
                KeyBoard.this.inputKey("-");
            } else if (id == R.id.key_dot) {
                KeyBoard.this.inputKey(".");
            }
        }
    };

    public KeyBoard(Context context) {
        this.context = context;
    }

    private View createKeyboardView() {
        // The view is inflated with a null root, so the layout root's own size params are dropped.
        // The popup sets the size instead: full width, height wrapping the content.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_keyboard, null);
        // The tip button and the tip label share this handler. Each tap opens a dialog with the
        // tip text and one positive button that only closes it.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(context)
                        .content(R.string.keyboard_tip)
                        .positiveText("确定")
                        .show();
            }
        };
        v.findViewById(R.id.tip_button).setOnClickListener(l);
        v.findViewById(R.id.tip_label).setOnClickListener(l);
        v.findViewById(R.id.key_1).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_2).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_3).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_4).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_5).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_6).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_7).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_8).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_9).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_0).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_confirm).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_dot).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_minus).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_hide).setOnClickListener(keyClickListener);
        v.findViewById(R.id.key_e).setOnClickListener(keyClickListener);
        // Returning false leaves the long press unconsumed, so releasing the key still produces a
        // normal click, and with it onDelete.
        v.findViewById(R.id.key_confirm).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Every branch is empty and the method returns false for every event, so the view's own
        // press and click handling runs as usual.
        v.findViewById(R.id.key_confirm).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                }else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                }
                return false;
            }
        });
        return v;
    }

    /**
     * Before show() has run there is no popup, and this does nothing.
     */
    public void dismiss(){
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void show() {
        // Each call builds a fresh key view and a new PopupWindow and overwrites the popup field.
        View v = createKeyboardView();
        popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.KeyboardPopupAnimation);

        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The popup does not take focus, so the activity's views keep keyboard focus while the
        // keypad is open.
        popup.setFocusable(false);
        // onDismiss is reported from here, so it fires however the popup closes, whether by the
        // hide key, by dismiss(), or by the system.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * This is public, so code outside the popup can feed input through the same listener path as a
     * key press.
     */
    public void inputKey(String content) {
        if (listener != null) {
            listener.onInput(content);
        }
    }

    public void setListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    /**
     * This needs a prior show(). If the popup is null, or is already showing, it only logs and
     * returns. Otherwise it anchors the popup to the decor view at the bottom with zero offsets.
     */
    public void showKeyboard(Activity activity){
        window=activity.getWindow();
        contentView = window.getDecorView().findViewById(android.R.id.content);
        Logger2.debug("showKeyBoard ：" + popup +",window:"+window);
        if(popup==null || window==null){
        }else{
            if(popup.isShowing()){
            }else{
                popup.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);
                Logger2.info("showKeyBoard");
            }
        }
    }
}
