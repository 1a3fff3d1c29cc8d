package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

/**
 * Starting several screens at once, and finding the activity behind a context.
 */
public class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Starts the intents as one back stack: the last is shown, Back returns through the earlier
     * ones in order.
     */
    public static void startActivities(Context context, Intent... intents) {
        if (!(context instanceof Activity)) {
            // A stack started from outside an activity needs a new task for its first screen.
            intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivities(intents);
    }

    /**
     * The activity a (possibly wrapped) context belongs to, or null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
