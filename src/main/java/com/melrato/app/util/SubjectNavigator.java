package com.melrato.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melrato.app.network.ApiConfig;

/**
 * Opens the forum for a subject, in the forum app when it handles the forum's links, otherwise in
 * the browser. Nothing happens when no app can open it.
 */
public class SubjectNavigator {

    private SubjectNavigator() {
    }

    public static void navigate(Activity activity, String subjectName) {
        String url = UrlParser.appendParam(ApiConfig.getForumUrl(), "subject", subjectName == null ? "" : subjectName);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
