/*
 * Sets up hot patching before the real application starts. The nested stub names App as the
 * application that runs after this one. attachBaseContext installs multidex and then configures
 * SophixManager with the installed version name, a credential set chosen by the release flag, and
 * a listener for patch loading. It then calls initialize.
 */
package com.melrato.app.activity;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import app.util.SpUtil;

public class SophixStubApplication extends SophixApplication {

    public final String TAG = "SophixStubApplication";

    /**
     * Empty marker class: the annotation points the patch loader at App, and Keep stops code
     * shrinking from removing it.
     */
    @Keep
    @SophixEntry(App.class)
    public static class RealApplicationStub {
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed before initSophix so classes in secondary dex files can be loaded while
        // patching is set up.
        MultiDex.install(this);
        initSophix();
    }

    private void initSophix() {
        // Used only if the package manager lookup throws; otherwise the installed versionName is
        // passed to setAppVersion.
        String appVersion = "3.21.0";
        try {
            appVersion = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // keep the default version
        }

        String appid, appsecret, rsaSecret;
        // The one flag chooses between the release and debug credential sets and turns debug mode
        // on only for non-release builds.
        boolean isRelease = App.getInstance().isRelease();
        appid = isRelease ? "YOUR_RELEASE_APP_ID" : "YOUR_DEBUG_APP_ID";
        appsecret = isRelease ? "YOUR_RELEASE_APP_SECRET" : "YOUR_DEBUG_APP_SECRET";
        rsaSecret = isRelease ?
                "YOUR_RELEASE_RSA_SECRET"
                : "YOUR_DEBUG_RSA_SECRET";
        SophixManager.getInstance().setContext(this)
                .setAppVersion(appVersion)
                .setSecretMetaData(appid, appsecret, rsaSecret)
                .setEnableDebug(isRelease ? false : true)
                .setEnableFullLog()
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    @Override
                    public void onLoad(final int mode, final int code, final String info, final int handlePatchVersion) {
                        // 补丁加载回调通知
                        if (code == 1) {
                            // 表明补丁加载成功
                            Log.i(TAG, "sophix load patch success!");
                        } else if (code == 12) {
                            // 表明新补丁生效需要重启
                            Log.i(TAG, "sophix preload patch success. restart app to make effect.");
                            // Stores 1 under the key patch_relaunch in preferences so that a
                            // pending restart is recorded; no other code in the listener writes
                            // this key.
                            SpUtil.putInt(getApplicationContext(), "patch_relaunch", 1);
                        }
                    }
                }).initialize();
    }
}
