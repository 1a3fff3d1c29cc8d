/*
 * Routes deep-link intents by their openType query parameter: live opens a class player and exam
 * opens contest info. isSupportedUri only checks that openType is one of these two values.
 * handleUri then reads the parameters for that type and starts a two-activity stack with
 * MainActivity beneath the target. A missing or unknown openType makes isSupportedUri return false
 * and handleUri start nothing.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.contest.ContestInfoActivity;
import com.melrato.app.activity.live.live_play.LivePlayActivity;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;

import java.util.Objects;

public final class UriRouter {

    public static final String OPEN_TYPE_LIVE = "live";//直播
    public static final String OPEN_TYPE_EXAM = "exam";//考试


    /**
     * 参数 openType 作为区分
     * openType=exam 时带 examId
     * openType=live 时带 classId、subclassId、deadline_at、isLive、price
     */

    public static final UriRouter instance = new UriRouter();
    /**
     * Both names refer to the same instance.
     */
    public static final UriRouter INSTANCE = instance;


    public final boolean isSupportedUri(@NonNull Intent intent) {
        Uri data = intent.getData();
        // A null data URI gives a null openType, which matches neither type.
        String openType = data != null ? data.getQueryParameter("openType") : null;
        Logger2.log("uri----->openType:" + openType);
        return Objects.equals(OPEN_TYPE_LIVE, openType)
                || Objects.equals(OPEN_TYPE_EXAM, openType);
    }

    public final void handleUri(@NonNull Context context, @NonNull Intent intent) {
        Uri data = intent.getData();
        String openType = data != null ? data.getQueryParameter("openType") : null;

        if (Objects.equals(UriRouter.OPEN_TYPE_LIVE, openType)) {
            String classId = data.getQueryParameter("classId");
            String subclassId = data.getQueryParameter("subclassId");
            String deadline_at = data.getQueryParameter("deadline_at");
            // getBooleanQueryParameter gives false when the parameter is absent or is "false" or
            // "0" ignoring case, and true for any other value.
            boolean isLive = data.getBooleanQueryParameter("isLive", false);
            String price = data.getQueryParameter("price");
            Logger2.log("uri------>classId：" + classId + "+subclassId:" + subclassId + "+deadlineAt:" + deadline_at + "+isLive:" + isLive + "+price:" + price);
            // Only an absent price or the exact string "0" counts as free; "0.00" is treated as
            // paid.
            boolean isFree = price == null || Objects.equals("0", price);
            // Without classId nothing is started.
            if (classId != null) {
                // Tablets get the pad player. deadline_at must parse as a long, absent becomes -1,
                // non-numeric text also becomes -1.
                Intent i = DeviceUtils.isTablet(context) ? LivePlayPadActivity.buildLiveIntent(context, classId, subclassId, parseDeadline(deadline_at), isLive, isFree, true)
                        : LivePlayActivity.newIntent(context, classId, subclassId, parseDeadline(deadline_at), isLive, isFree, true);

                // MainActivity comes first in the array, so it sits beneath the target and
                // pressing back from the target lands on it, with action orderlist.
                Intent i2 = new Intent(context, MainActivity.class);
                i2.setAction("orderlist");
                context.startActivities(new Intent[]{i2, i});
            }

        } else if (Objects.equals(UriRouter.OPEN_TYPE_EXAM, openType)) {
            String examId = data.getQueryParameter("examId");
            if (examId != null) {
                // examId must parse as an int, otherwise nothing is started.
                int id;
                try {
                    id = Integer.parseInt(examId);
                } catch (NumberFormatException e) {
                    return;
                }
                Intent i = ContestInfoActivity.createIntent(context, id);

                Intent i2 = new Intent(context, MainActivity.class);
                i2.setAction("orderlist");

                context.startActivities(new Intent[]{i2, i});
            }
        }
    }

    /**
     * Accepts an optional sign followed by decimal digits within long range; an overflowing value
     * also throws NumberFormatException and yields -1.
     */
    private static long parseDeadline(String deadlineAt) {
        if (deadlineAt == null) {
            return -1;
        }
        try {
            return Long.parseLong(deadlineAt);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

}
