/*
 * Creates and shows Android toasts from string resources or plain text. The make methods build a
 * new toast on every call. The update methods reuse one cached toast and replace its text on later
 * calls.
 */
package com.melrato.app.util;

import android.content.Context;
import android.widget.Toast;

public class Toastor {

    public Context context;
    public Toast toast;

    public Toastor(Context context) {
        // Keeps the application context rather than the one passed in, so the helper does not hold
        // on to the caller's context.
        this.context = context.getApplicationContext();
    }

    public Toast makeLongText(int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_LONG);
    }

    public Toast updateShortToast(int resId) {
        // The cached toast is shared by the resource and string variants, and it keeps the short
        // duration set when it is first created.
        if(toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }

        return toast;
    }



    public Toast makeShortText(int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }

    public void showLongText(int resId) {
        makeLongText(resId).show();
    }

    public void showUpdatedText(int resId) {
        updateShortToast(resId).show();
    }

    public void showShortText(int resId) {
        makeShortText(resId).show();
    }

    public Toast makeLongText(String s) {
        return Toast.makeText(context, s, Toast.LENGTH_LONG);
    }

    public Toast makeShortText(String s) {
        return Toast.makeText(context, s, Toast.LENGTH_SHORT);
    }

    public void showLongText(String s) {
        makeLongText(s).show();
    }

    public void showUpdatedText(String s) {
        updateShortToast(s).show();
    }

    public void showShortText(String s) {
        makeShortText(s).show();
    }

    public Toast updateShortToast(String s) {
        if(toast == null) {
            toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
        }

        return toast;
    }


}
