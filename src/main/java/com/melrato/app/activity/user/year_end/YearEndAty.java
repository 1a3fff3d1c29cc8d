/*
 * Hosts a web page in a BrowerFragment under a title bar whose right icon shares a link through
 * ShareHelper. The page and the shared link each choose between two hosts by App's release flag.
 * Back presses go to the web page first, and activity results are passed to the Umeng share SDK.
 * Opening the screen clears the preference that controls the year-end dialog.
 */
package com.melrato.app.activity.user.year_end;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.melrato.app.BrowerFragment;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.widget.TitleBar;
import com.umeng.socialize.UMShareAPI;

import app.config.PrefKeys;
import app.share.ShareCallback;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.util.SpUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class YearEndAty extends BaseActivity {
    public TitleBar titleBar;
    public BrowerFragment browerFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the Umeng share SDK can complete share flows started from this
        // activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Lets the embedded page go back in its own history; the activity closes only when
        // goBackIfPossible returns false.
        if(browerFragment != null && browerFragment.goBackIfPossible()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_year_end);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle("回顾2019的痕迹");
        titleBar.setRightIcon(R.drawable.btn_share);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
            @Override
            public void onRightClick(View view) {
                // Built on each tap: the description reuses the title, and the thumbnail is
                // decoded again from a bundled drawable.
                ShareParams shareParams = new ShareParams();
                shareParams.url = App.getInstance().isRelease() ? "https://www.main-site.example/user/messageBoard/2019" : "https://www.test-site.example/user/messageBoard/2019";
                // The %s is filled with the value stored under the leader_check preference key.
                shareParams.title = String.format("%s党是一群什么样的人？", SpUtil.get(activity, "leader_check"));
                shareParams.description = shareParams.title;
                shareParams.thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.icon_year_end_share);
                // Both callbacks are empty, so a share's success or failure changes nothing on
                // this screen.
                ShareHelper.share(YearEndAty.this, new ShareCallback() {
                    @Override
                    public void onSuccess(SHARE_MEDIA platform) {
                    }
                    @Override
                    public void onFailure(SHARE_MEDIA platform, Throwable t) {
                    }
                }, new ShareExecutor(shareParams));
            }
        });
        String url = App.getInstance().isRelease() ? "https://www.main-site.example/user/share2019" : "https://www.test-site.example/user/share2019";
        // Kept in a field so onBackPressed can reach the fragment.
        browerFragment = BrowerFragment.newInstance(url);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.container, browerFragment, BrowerFragment.class.getSimpleName());
        fragmentTransaction.show(browerFragment);
        fragmentTransaction.commit();

        // Cleared on every open, so the year-end dialog flag is false once this page has been
        // shown.
        SpUtil.put(this, PrefKeys.KEY_IS_SHOW_YEAR_END_DIALOG, false);
    }

    public static void start(Context context){
        context.startActivity(new Intent(context, YearEndAty.class));
    }
}
