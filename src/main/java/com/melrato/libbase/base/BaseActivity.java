/*
 * Base activity that subclasses extend to get a stored theme, a status-bar style, registration
 * with ActivityStack and ScreenManager, optional Umeng analytics hooks and a list of Retrofit
 * calls they can cancel. The theme mode is read from preferences in the constructor and applied in
 * onCreate, which then calls initData as the subclass hook. Every setContentView overload
 * reapplies the default bar: transparent with dark icons. A subclass that wants another color must
 * call setStatusBarColor2 after setting its content.
 */
package com.melrato.libbase.base;

import app.config.PrefKeys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import app.router.ScreenManager;
import app.util.ActivityStack;
import com.melrato.app.util.AppContext;
import app.util.SpUtil;
import com.melrato.libbase.R;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BaseActivity extends RxAppCompatActivity {
    public String className = this.getClass().getSimpleName();
    public Context context;
    private int themeMode;
    private ScreenManager activityManager;
    /**
     * Read once in onCreate, so changing the preference affects only activities created
     * afterwards.
     */
    private boolean analyticsEnabled = false;//是否启动友盟分析
    /**
     * Subclasses add their calls here. cancelRequests cancels them but never clears the list, and
     * nothing in this class calls it.
     */
    public List<Call> requests = new ArrayList<>();

    /**
     * A color of -1 means transparent. For example, applyStatusBarDefault passes -1, which becomes
     * Color.TRANSPARENT. Since -1 is also opaque white as an ARGB int, opaque white cannot be
     * asked for through this method.
     */
    public void setStatusBarStyle(int color, boolean darkText) {
        try {
            // Below API 23 it returns before touching anything, since the light-status-bar flag
            // needs Marshmallow.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // FLAG_TRANSLUCENT_STATUS cleared.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color == -1 ? Color.TRANSPARENT : color);
            View decor = getWindow().getDecorView();
            // Only the light-status-bar bit is toggled, so the other system UI flags already on
            // the decor view survive.
            int ui = decor.getSystemUiVisibility();
            if (darkText) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);
            try {
                ViewGroup contentView = findViewById(android.R.id.content);
                View childView;
                if (contentView != null) {
                    // The first child of the content view fits system windows, so it is padded
                    // below the status bar. clipToPadding keeps its children drawing inside that
                    // padding.
                    childView = contentView.getChildAt(0);
                    if (childView instanceof ViewGroup) {
                        ((ViewGroup) childView).setFitsSystemWindows(true);
                        ((ViewGroup) childView).setClipToPadding(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public BaseActivity() {
        // This runs before onCreate, so it reads through the application context. When no theme is
        // stored, the mode defaults to 100.
        themeMode = SpUtil.getInt(AppContext.get(), PrefKeys.KEY_CURRENT_THEME, 100);
        activityManager = ScreenManager.getInstance();
    }

    // 100: default theme, 101: dark theme
    public void applyTheme() {
        // Any mode other than 100 or 101 leaves the theme from the manifest in place.
        switch (themeMode) {
            case 100:
                setTheme(R.style.AppTheme);
                break;
            case 101:
                setTheme(R.style.AppThemeDark);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        analyticsEnabled = SpUtil.getBoolean(this, PrefKeys.ANALYTICS_ENABLED, false);

        ActivityStack.add(this);

        // A launch that only brought an existing task to front finishes at once. It is never added
        // to the activity manager, themed, or given initData(). ActivityStack.add has
        // already run, and onDestroy still pairs with it.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
            return;
        }
        activityManager.pushActivity(this);
        applyTheme();
        // initData runs last, after the activity is registered and themed. A subclass that calls
        // setContentView inside it also gets the default status bar.
        initData();
    }

    public void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (analyticsEnabled) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (analyticsEnabled) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        applyStatusBarDefault();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        applyStatusBarDefault();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);

        applyStatusBarDefault();
    }

    /**
     * Cancels every call in the list. The list is left as it was, so a second call cancels the
     * same calls again.
     */
    public void cancelRequests() {
        if (requests != null) {
            for (Call call : requests) {
                call.cancel();
            }
        }
    }

    public void setLayoutNoLimits(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(//表示当前Activity在屏幕上所占的范围 会延伸到屏幕外，可以和布局文件中的fitSystemWindow属性一起使用
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void applyStatusBarDefault() {
        setStatusBarColor2(-1);
    }

    public void setStatusBarColor2(int color) {
        setStatusBarStyle(color, true);
    }
}
