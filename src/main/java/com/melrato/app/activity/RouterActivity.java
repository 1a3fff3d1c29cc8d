/*
 * Turns an incoming URI into a navigation and then closes itself. onCreate takes the intent's data
 * URI. routeUri picks a screen by exact path: a web page, achievements, a course, a live class or
 * messages. Any other path, or any exception, opens the main screen. When MainActivity is not
 * already in the activity stack, the target is started through TaskStackBuilder, so its declared
 * parent screens are placed under it and back leads into the app.
 */
package com.melrato.app.activity;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.study.course.CourseActivity;
import com.melrato.app.activity.user.achievement.AchievementActivity;
import com.melrato.app.activity.user.message.MessageActivity;
import com.melrato.app.bean.course.CourseTransPackage;

import app.util.Logger2;

public class RouterActivity extends BaseActivity {

    /**
     * Paths are compared with equals against the whole path, so a trailing slash or a different
     * case falls through to the main screen.
     */
    public static class RoutePaths {
        public static final String WEBPAGE_PATH = "/webpage";
        public static final String ACHIEVEMENT_PATH = "/achievement";
        public static final String COURSES_PATH = "/courses";
        public static final String LIVECLASS_PATH = "/liveclass";
        public static final String MESSAGES_PATH = "/messages";
    }

    public final String tag = RouterActivity.class.getSimpleName();
    public Context context;
    public Uri uri;

    public void routeUri(Uri uri) {
        try {
            String scheme = uri.getScheme();
            Logger2.log(tag, "uri scheme: " + scheme);
            String path = uri.getPath();
            Logger2.log(tag, "uri path: " + path);
            String query = uri.getQuery();
            Logger2.log(tag, "uri query: " + query);

            // getPath can return null. equals then throws, and the catch opens the main screen.
            if (path.equals(RoutePaths.WEBPAGE_PATH)) {
                String url = uri.getQueryParameter("url");
                // A missing or empty url launches nothing, but the activity still finishes.
                if (!TextUtils.isEmpty(url)) {
                    BrowerActivity.launch(context, url);
                }
            }
            else if (path.equals(RoutePaths.ACHIEVEMENT_PATH)) {
                // If MainActivity is already running, back has somewhere to go, so the screen is
                // started on its own.
                if (app.util.ActivityStack.hasActivity(context, MainActivity.class)) {
                    AchievementActivity.start(context);
                } else {
                    TaskStackBuilder.create(context)
                            .addParentStack(AchievementActivity.class)
                            .addNextIntent(new Intent(this, AchievementActivity.class))
                            .startActivities();
                }
            }
            else if (path.equals(RoutePaths.COURSES_PATH)) {
                CourseTransPackage ctp = new CourseTransPackage();
                // For "/courses?id_1=3&id_2=7&id_3=12" the package gets top parent 3, parent 7 and
                // id 12. A missing or non-numeric parameter throws NumberFormatException, which
                // the catch turns into the main screen.
                ctp.setTop_parent_id(Integer.valueOf(uri.getQueryParameter("id_1")));
                ctp.setParent_id(Integer.valueOf(uri.getQueryParameter("id_2")));
                ctp.setId(Integer.valueOf(uri.getQueryParameter("id_3")));
                Intent intent = CourseActivity.createIntent(context, ctp);
                if (app.util.ActivityStack.hasActivity(context, MainActivity.class)) {
                    startActivity(intent);
                } else {
                    TaskStackBuilder.create(context)
                            .addParentStack(CourseActivity.class)
                            .addNextIntent(intent)
                            .startActivities();
                }
            }
            else if (path.equals(RoutePaths.LIVECLASS_PATH)) {
                String classId = uri.getQueryParameter("id");
                // The id is passed on as a string without checking that it is present.
                Intent intent = LiveClassDetailAty.createDetailIntent(context, classId, "", "直播");
                if (app.util.ActivityStack.hasActivity(context, MainActivity.class)) {
                    startActivity(intent);
                } else {
                    TaskStackBuilder.create(context)
                            .addParentStack(LiveClassDetailAty.class)
                            .addNextIntent(intent)
                            .startActivities();
                }
            }
            else if (path.equals(RoutePaths.MESSAGES_PATH)) {
                if (app.util.ActivityStack.hasActivity(context, MainActivity.class)) {
                    MessageActivity.start(context);
                } else {
                    TaskStackBuilder.create(context)
                            .addParentStack(MessageActivity.class)
                            .addNextIntent(MessageActivity.createIntent(context))
                            .startActivities();
                }
            } else {
                MainActivity.launchMain(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            MainActivity.launchMain(context);
        }

        // Runs after every branch and after the fallback, so this activity closes once routing is
        // done.
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // An exception here leaves uri null, and the check below handles that.
            uri = getIntent().getData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With no data URI there is nothing to route, so the activity closes without showing
        // anything.
        if (uri == null) {
            finish();
            return;
        }

        context = this;
        routeUri(uri);
    }
}
