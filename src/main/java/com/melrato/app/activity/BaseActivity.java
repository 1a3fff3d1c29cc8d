/*
 * Gives the activities that extend it a shared setup. The constructor reads the saved theme code.
 * onCreate registers the instance with two trackers, applies that theme and then calls the onInit
 * hook. Each setContentView overload reapplies the default status bar after the content is
 * attached, because applyStatusBar looks for the first child of the content frame. Resume and
 * pause report page start and end to the analytics config. Rx streams and Retrofit calls can be
 * tied to the screen through bindLifecycle and pendingTasks.
 */
package com.melrato.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import app.analytics.DebugConfig;
import app.config.PrefKeys;
import app.router.ScreenManager;
import app.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePalApplication;

import rx.Observable;

import retrofit2.Call;

public class BaseActivity extends RxAppCompatActivity {
    public Context activity;
    public Context context;

    public String className = getClass().getSimpleName();
    public ScreenManager lifecycleManager;

    /**
     * Theme code read once, at construction. applyTheme treats 101 as dark and any other value,
     * including the default 100, as light.
     */
    public int currentTheme;
    /**
     * Calls placed here are cancelled together by cancelPendingTasks.
     */
    public List<Call> pendingTasks;

    public BaseActivity() {
        // This runs before onCreate, so it uses the application context from LitePal rather than
        // this activity. The value is not read again later, so a changed preference only reaches
        // activities created afterwards.
        currentTheme = SpUtil.getInt(LitePalApplication.getContext(), PrefKeys.KEY_CURRENT_THEME, 100);
        lifecycleManager = ScreenManager.getInstance();
        pendingTasks = new ArrayList<>();
    }

    /**
     * Below API 23 this does nothing. From API 23 on, the window draws its own status bar
     * background in the given color, and white is turned into 0, a fully transparent color. When
     * dark is true, the light-status-bar flag is set so the icons are drawn dark; false clears
     * that flag. The root layout is then given fitsSystemWindows so the content is padded below
     * the status bar instead of drawn under it. Any exception is only printed.
     */
    public void applyStatusBar(int color, boolean dark) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(color == Color.WHITE ? 0 : color);

                View v = getWindow().getDecorView();
                int visibility = v.getSystemUiVisibility();
                if (dark) {
                    visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                v.setSystemUiVisibility(visibility);

                // The root is the first child of the content frame, so this only takes effect
                // after setContentView. Before that, getChildAt(0) returns null and the instanceof
                // check skips it.
                ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                if (contentView != null) {
                    View rootView = contentView.getChildAt(0);
                    if (rootView instanceof ViewGroup) {
                        ((ViewGroup) rootView).setFitsSystemWindows(true);
                        ((ViewGroup) rootView).setClipToPadding(true);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always asks for dark status bar icons.
     */
    public void setStatusBarColor2(@ColorInt int color) {
        applyStatusBar(color, true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is added here before the brought-to-front check, so an instance that
        // finishes at once is still added, and onDestroy removes it later.
        app.util.ActivityStack.add(this);

        int flags = getIntent().getFlags();
        //以 FLAG_ACTIVITY_BROUGHT_TO_FRONT 启动的实例直接结束
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning here skips pushActivity, applyTheme and onInit for this instance.
            this.finish();
            return;
        }
        lifecycleManager.pushActivity(this);
        // The theme has to be set before a subclass inflates its layout, which happens after
        // super.onCreate returns.
        applyTheme();

        activity = this;
        context = this;
        // onInit runs last, after activity and context point at this instance, so overrides can
        // use them.
        onInit();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        app.util.ActivityStack.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page end and page start are reported in pairs, once for each pause and resume cycle.
        DebugConfig.onPageEnd(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugConfig.onPageStart(this);
    }

    @Override
    public void setContentView(@LayoutRes int id) {
        super.setContentView(id);
        applyDefaultStatusBar();
    }

    /**
     * Empty hook for subclasses. It is not called for an instance finished by the brought-to-front
     * check.
     */
    public void onInit() {
    }

    /**
     * 请求随页面销毁而取消
     */
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        // Use it as observable.compose(bindLifecycle()).
        return bindToLifecycle();
    }

    /**
     * 取消所有异步任务
     */
    public void cancelPendingTasks() {
        if (pendingTasks != null) {
            // Each call is cancelled but stays in the list.
            for (Call call : pendingTasks) {
                call.cancel();
            }
        }
    }

    public void applyDefaultStatusBar() {
        // Through applyStatusBar, white gives a transparent status bar with dark icons.
        setStatusBarColor2(Color.WHITE);
    }

    public void applyTheme() {
        if (currentTheme != 101) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppThemeDark);
        }
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        applyDefaultStatusBar();
    }

    @Override
    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        super.setContentView(contentView, params);
        applyDefaultStatusBar();
    }
}
