/*
 * Tracks opened activities in one static stack, so screens can be finished by identity, from the
 * top, all at once, or down to a given class. The stack is created lazily in pushActivity. Before
 * any push, every pop and current method except popUntil throws.
 */
package app.router;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ScreenManager {
    public static Stack<Activity> activityStack;
    public static ScreenManager instance;

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * 弹出指定的Activity
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            Log.d(ScreenManager.class.getSimpleName(), "pop " + activity);
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * 弹出顶部的Activity
     */
    public void popTopActivity() {
        // lastElement throws on an empty stack; the activity is finished here, but the stack
        // itself is not changed.
        Activity activity = activityStack.lastElement();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 弹出所有的Activity
     */
    public void popAllActivities() {
        int l = activityStack.size();
        for (int i = 0; i < l; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 压入Activity
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        Log.d(ScreenManager.class.getSimpleName(), "push " + activity);
        activityStack.add(activity);
    }

    /**
     * 获取当前的Activity
     */
    public Activity currentActivity() {
        return activityStack.lastElement();
    }

    /**
     * 依次弹出顶部的Activity，直到顶部为指定类
     */
    public void popUntil(Class activityCls) {

        // Stops at the first top activity whose class equals activityCls exactly; a subclass does
        // not match. popActivity removes each activity it finishes, so the loop advances, and if
        // no class matches, the stack ends empty.
        while (true) {
            // 栈已空，没有可弹出的Activity
            if (activityStack == null || activityStack.isEmpty()) {
                break;
            }
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(activityCls)) {
                break;
            } else {
                popActivity(activity);
            }
        }
    }
}
