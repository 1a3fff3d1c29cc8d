/*
 * Replaces the system keyboard with a numeric keypad shown in a bottom PopupWindow, for entering
 * digits, a decimal point, a minus sign and an exponent mark. Construction builds the popup.
 * Attaching to a window looks up the host Activity's window and content view and turns off the
 * soft keyboard on focus. Each touch release focuses the field and shows the popup, which then
 * scrolls the content up if the field would sit under the keypad. Key presses edit the text at the
 * cursor, and holding delete repeats; dismissing the popup scrolls the content back.
 */
package com.melrato.app.widget.question;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatEditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ZXEditText extends AppCompatEditText {
    public PopupWindow popupWindow;
    /**
     * How far, in pixels, the content was scrolled up to clear the keypad; it starts at -1, and
     * the dismiss listener undoes a positive value and then resets it to 0.
     */
    public int keyboardTop = -1;
    /**
     * Display height minus status bar height, measured once at construction.
     */
    public int screenHeight;
    /**
     * Set on attach and cleared on detach; showPopup does nothing while this is null.
     */
    public Window window;
    public View contentView;


    public ZXEditText(Context context) {
        this(context, null);
    }

    public ZXEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View.OnClickListener keyClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            // The selection start is also the insert position; when start and end differ, the key
            // replaces the selected text.
            int index = getSelectionStart();
            int selectedIndex = getSelectionEnd();
            Editable editable = getEditableText();

            // Example: text "12345" with 1 to 3 selected and key 9 pressed removes "23" to give
            // "145", then inserts "9" at 1 to give "1945". Fold is excluded so that hiding the
            // keypad keeps the selection.
            if (selectedIndex > index && view.getId() != R.id.btn_fold) {
                editable.delete(index, selectedIndex);
            }

            switch (view.getId()) {
                case R.id.btn_0:
                    editable.insert(index, "0");
                    break;
                case R.id.btn_1:
                    editable.insert(index, "1");
                    break;
                case R.id.btn_2:
                    editable.insert(index, "2");
                    break;
                case R.id.btn_3:
                    editable.insert(index, "3");
                    break;
                case R.id.btn_4:
                    editable.insert(index, "4");
                    break;
                case R.id.btn_5:
                    editable.insert(index, "5");
                    break;
                case R.id.btn_6:
                    editable.insert(index, "6");
                    break;
                case R.id.btn_7:
                    editable.insert(index, "7");
                    break;
                case R.id.btn_8:
                    editable.insert(index, "8");
                    break;
                case R.id.btn_9:
                    editable.insert(index, "9");
                    break;
                case R.id.btn_del: {
                    // This runs after the selection was removed; only without a selection does it
                    // delete the character just before the cursor.
                    if (selectedIndex == index && !TextUtils.isEmpty(editable) && index > 0) {
                        editable.delete(index - 1, index);
                    }
                    break;
                }

                case R.id.btn_dot:
                    editable.insert(index, ".");
                    break;
                case R.id.btn_middle_line:
                    editable.insert(index, "-");
                    break;
                case R.id.btn_fold:
                    dismissPopup();
                    break;
                case R.id.btn_e:
                    editable.insert(index, "e");
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * Repeats the delete key: each message removes any selection and then the character before the
     * cursor, then reposts itself every 50 ms until the touch listener or onDetachedFromWindow
     * removes the pending messages. It is built with the no-argument constructor, so it runs on
     * the looper of the thread that creates the view.
     */
    public Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int index = getSelectionStart();
                int selectedIndex = getSelectionEnd();
                Editable editable = getEditableText();

                if (selectedIndex > index) {
                    editable.delete(index, selectedIndex);
                }
                // Unlike the single-press path, this also runs after a selection was removed, so
                // one tick can remove both the selection and the character before it.
                if (!TextUtils.isEmpty(editable) && index > 0) {
                    editable.delete(index - 1, index);
                }
                deleteHandler.sendEmptyMessageDelayed(1, 50);
            }
        }
    };

    /**
     * Unwraps ContextWrapper layers until an Activity is found; a context chain without one throws
     * IllegalStateException, which surfaces from onAttachedToWindow.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("The ZXEditText's Context is not an Activity.");
    }

    private View getPopupView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.zx_keyboard_view2, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getContext())
                        .content(R.string.question_scientific_notation_rule)
                        .positiveText("确定")
                        .show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // Both rule labels share one listener that opens a dialog showing the
        // question_scientific_notation_rule text.
        contentView.findViewById(R.id.tv_rule).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_rule_tip).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.btn_1).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_2).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_3).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_4).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_5).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_6).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_7).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_8).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_9).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_0).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_del).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_dot).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_middle_line).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_fold).setOnClickListener(keyClickListener);
        contentView.findViewById(R.id.btn_e).setOnClickListener(keyClickListener);

        // Returning true consumes the long press, so no normal click fires on release.
        contentView.findViewById(R.id.btn_del).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteHandler.obtainMessage(1).sendToTarget();
                return true;
            }
        });
        // Returning false leaves the event to the button, so clicks and long clicks still fire;
        // release or cancel stops the repeat that the long click started.
        contentView.findViewById(R.id.btn_del).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deleteHandler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        });
        return contentView;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The content view found here is the one scrolled to keep the field above the keypad.
        window = getActivity().getWindow();
        contentView = window.getDecorView().findViewById(android.R.id.content);
        // Stops the system soft keyboard from opening when this field takes focus, so only the
        // popup keypad is used.
        disableSoftInput(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending repeats are cleared first, and the popup is dismissed while contentView is still
        // set, so the dismiss listener can scroll the content back.
        deleteHandler.removeCallbacksAndMessages(null);
        dismissPopup();
        window = null;
        contentView = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super still runs so the cursor moves to the touch point; returning true in every case
        // keeps all events of the gesture here.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            showPopup();
        }
        return true;
    }

    private void init(Context context) {
        // Long presses on the field are not handled as long clicks.
        setLongClickable(false);

        screenHeight = getDisplayHeight(context);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Losing focus hides the keypad.
                    popupWindow.dismiss();
                }
            }
        });

        popupWindow = new PopupWindow(getPopupView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.BottomDialog_AnimationStyle);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Not focusable, so the popup does not take input focus from the host window while it is
        // shown.
        popupWindow.setFocusable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the scroll applied in showPopup; resetting to 0 keeps a second dismiss
                // from scrolling again.
                if (keyboardTop > 0) {
                    int realOffset = keyboardTop;
                    if (contentView != null) {
                        contentView.scrollBy(0, -realOffset);
                    }
                }
                keyboardTop = 0;
            }
        });
    }

    public void showPopup() {
        // Skips when the view is not attached or the popup is already showing, so repeated taps do
        // not stack scrolls.
        if (popupWindow == null || window == null || popupWindow.isShowing()) return;
        popupWindow.showAtLocation(window.getDecorView(), Gravity.BOTTOM, 0, 0);

        if (window != null) {
            final View content = popupWindow.getContentView();
            // The 200 ms delay gives the popup time to lay out so its measured height is known
            // before the overlap is computed. The runnable rechecks that the view is still
            // attached and the popup is still showing.
            content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (window == null || !popupWindow.isShowing()) return;
                    View rootView = window.getDecorView();
                    int[] location = new int[2];
                    getLocationOnScreen(location);

                    float popupHeight = content.getMeasuredHeight();
                    int rootInvisibleHeight = 0;
                    Rect visibleFrame = new Rect();
                    rootView.getWindowVisibleDisplayFrame(visibleFrame);
                    rootInvisibleHeight = visibleFrame.top;

                    // Overlap of the field's bottom edge with the keypad's top. For example, field
                    // top 1500, field height 100, frame top 60, screenHeight 1860 and popup height
                    // 600 give 1500 + 100 - 60 - 1260 = 280 px, which becomes 300 after the margin
                    // and is scrolled away. A zero or negative result means the field is already
                    // clear, and nothing scrolls.
                    keyboardTop = (int) (location[1] + getMeasuredHeight() - rootInvisibleHeight - (screenHeight - popupHeight));
                    if (keyboardTop > 0) {
                        keyboardTop += 20;  // 额外间距
                        int realOffset = keyboardTop;
                        contentView.scrollBy(0, realOffset);
                    }
                }
            }, 200);
        }
    }

    public void dismissPopup() {
        // Dismissing runs the listener set in init, which scrolls the content back.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private float dp2px(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dp * scale + 0.5f);

    }

    public int getDisplayHeight(Context context) {
        int height = 0;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager  = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Starts from DisplayMetrics.heightPixels. At exactly HONEYCOMB_MR2 it tries getRealHeight
        // by reflection, and above that getRawHeight; heightPixels is kept if the lookup or the
        // call throws.
        if (manager != null) {
            Display display = manager.getDefaultDisplay();
            display.getMetrics(dm);
            height = dm.heightPixels;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
                try {
                    Method mt = display.getClass().getMethod("getRealHeight");
                    height = (Integer) mt.invoke(display);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                try {
                    Method mt = display.getClass().getMethod("getRawHeight");
                    height = (Integer) mt.invoke(display);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The status bar height is subtracted: a height of 1920 with a 60 px bar returns 1860.
        return height - getStatusBarHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        Class<?> dimenClass = null;
        Object dimen = null;
        Field field = null;
        int resourceId = 0, statusBarHeight = 0;
        // Reads the framework's internal status_bar_height resource id by reflection and converts
        // it to pixels; any exception is printed and 0 is returned.
        try {
            dimenClass = Class.forName("com.android.internal.R$dimen");
            dimen = dimenClass.newInstance();
            field = dimenClass.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(dimen).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    private void hideSoftInput() {
        IBinder token = getWindowToken();
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public static void disableSoftInput(EditText edit) {
        try {
            // setShowSoftInputOnFocus is looked up by reflection; if the lookup or the call fails,
            // the exception is printed and the soft keyboard keeps its default behaviour.
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(edit, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
