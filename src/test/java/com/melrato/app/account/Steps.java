package com.melrato.app.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melrato.app.AppHost;
import com.melrato.app.R;
import com.melrato.app.activity.login.NewLoginActivity;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** What the account tests do again and again, as a user would: type, tap, read the SMS the server sent, log in. */
final class Steps {

    private Steps() {
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        AppHost.idleUntil(() -> true, 0);
    }

    /** Taps a button that sends an SMS code to the mobile and answers the code the server delivered. */
    static String sendCode(StubServer server, String mobile, Runnable tap) {
        int before = server.store.where("sms_outbox", "mobile", mobile).size();
        tap.run();
        AppHost.idleUntil(() -> server.store.where("sms_outbox", "mobile", mobile).size() > before, 10000);
        List<Map<String, Object>> sent = server.store.where("sms_outbox", "mobile", mobile);
        return String.valueOf(sent.get(sent.size() - 1).get("code"));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void awaitToast(String text) {
        AppHost.idleUntil(() -> text.equals(toast()), 10000);
    }

    static Map<String, Object> user(StubServer server, String mobile) {
        return server.store.find("users", "mobile", mobile);
    }

    /** Logs in on the login screen with mobile and password and waits until it is done. */
    static NewLoginActivity logIn(String mobile, String password) {
        NewLoginActivity login = AppHost.launch(new Intent(AppHost.app(), NewLoginActivity.class));
        View root = login.getWindow().getDecorView();
        type(root, R.id.et_mobile, mobile);
        type(root, R.id.et_password, password);
        tap(root, R.id.btn_login);
        // a login that succeeds ends by closing the screen (after storing the user, or opening the role choice)
        AppHost.idleUntil(login::isFinishing, 10000);
        return login;
    }

    /** The activity the screen started next (waiting for it), by class. */
    static Intent started(Activity from, Class<?> type) {
        Intent next = AppHost.awaitStarted(from, 10000);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return next;
    }

    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
