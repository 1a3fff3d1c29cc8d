/*
 * Lets a signed-in user pick one of three role tiles and sends the chosen role id to the server.
 * Each tile toggles between a color bitmap when selected and a grayscale copy otherwise, and at
 * most one tile is selected at a time. The confirm button is enabled only while a tile is
 * selected. After the server accepts the role, the "type" extra set by startChooseRole decides
 * whether the user edits their profile or goes to the main screen. Pressing back asks for
 * confirmation, then logs out and returns to the login screen.
 */
package com.melrato.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.user.EditUserInfoActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.user.UserInfo;

import app.api.LoginApi2;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.util.ActivityUtil;
import app.util.GrayscaleUtil;
import app.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 选择身份
 */
public class NewChooseRoleAty extends BaseActivity {
    /**
     * Each entry pairs a clickable container at [0] with its ImageView at [1]; the list position
     * is the role index used by roles, roleBitmaps and the container's tag.
     */
    public List<View[]> roleViews = new ArrayList<>();
    /**
     * Holds six bitmaps: positions 0 to 2 are the originals in tile order, and 3 to 5 are their
     * grayscale copies in the same order, which setRoleImage relies on.
     */
    public List<Bitmap> roleBitmaps = new ArrayList<>();
    /**
     * -1 means nothing is selected; the confirm button's enabled state is kept in step with this
     * value by roleClickListener.
     */
    public int selectedIndex = -1;
    /**
     * Indexed by selectedIndex in tile order, so the first tile (student image) sends "3", the
     * second (teacher image) "2" and the third (parents image) "4".
     */
    public String[] roles = new String[] {"3", "2", "4"};
    public Button confirmButton;

    /**
     * super is not called, so back only leaves this screen through the dialog's positive button.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(this)
                .content((CharSequence) "是否退回到登录页？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        //退出账号
                        SpUtil.putBoolean(NewChooseRoleAty.this.context, PrefKeys.KEY_IS_LOGIN, false);
                        // The logout response and any error are ignored, and the navigation below
                        // runs without waiting for the request.
                        ApiClient.getRetrofit().create(LoginApi2.class).logout()
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(String s) {

                                    }
                                });
                        NewLoginActivity.launch(NewChooseRoleAty.this);
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_role);

        confirmButton = findViewById(R.id.btn_confirm);
        // Starts disabled because no tile is selected yet.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns null when nothing is selected; the isEmpty check below also stops the
                // request in that case.
                String roleId = getSelectedRole();

                // Defaults to 0 when the extra is missing; a type other than 0 or 1 does nothing
                // after a successful response.
                int type = getIntent().getIntExtra("type", 0);
                // Can be null, since startChooseRole accepts a null user.
                UserInfo user = (UserInfo) getIntent().getSerializableExtra("userInfo");

                if (!TextUtils.isEmpty(roleId)) {
                    // bindToLifecycle ties the request to this activity's lifecycle, and io_main
                    // runs it off the main thread while delivering callbacks on the main thread.
                    ApiClient.getRetrofit().create(UserApi.class).chooseRole(roleId)
                            .compose(bindToLifecycle())
                            .compose(RxSchedulers.io_main())
                            .subscribe(new ZXSubscriber<ApiResponse>(NewChooseRoleAty.this) {
                                @Override
                                public void onNext(ApiResponse response) {
                                    super.onNext(response);
                                    if (response.getResult() == 1) {
                                        // With type 0 the role id is parsed back to an int for the
                                        // profile editor, for example "2" becomes 2.
                                        if(type==0){
                                            EditUserInfoActivity.start(NewChooseRoleAty.this, user, Integer.valueOf(roleId));
                                            finish();
                                        }else if(type==1){
                                            // A null user is treated as complete and goes straight
                                            // to the main screen.
                                            if(user == null || user.is_complete()){
                                                MainActivity.launchMain(NewChooseRoleAty.this.context);
                                                finish();
                                            }else{
                                                Intent mainIntent = new Intent(NewChooseRoleAty.this.context,MainActivity.class);
                                                // With SINGLE_TOP and CLEAR_TOP, an existing main
                                                // activity is reused and the activities above it are
                                                // cleared; the tip page is passed after it so that
                                                // it opens on top of the main screen.
                                                mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                //判断是否完善专属信息 未完善则跳到完善提示页面
                                                Intent infoIntent = PerfectInfoTipActivity.createWelcomeIntent(NewChooseRoleAty.this.context, user);
                                                ActivityUtil.startActivities(NewChooseRoleAty.this.context, mainIntent,infoIntent);
                                                finish();
                                            }
                                        }
                                    } else {
                                        // This is an exact, case-sensitive match on the server
                                        // message; a user who already has a role is sent to the
                                        // main screen.
                                        if (response.getMsg() != null && response.getMsg().equals("you cannt choose role again")) {
                                            App.getInstance().showToast("你已选择过身份", 0);
                                            MainActivity.launchMain(NewChooseRoleAty.this.context);
                                            finish();
                                            return;
                                        }
                                        // An expired session also goes to the main screen, not the
                                        // login screen.
                                        if (response.getMsg() != null && response.getMsg().equals("NotLogin")) {
                                            App.getInstance().showToast("登录过期，需重新登录", 0);
                                            MainActivity.launchMain(NewChooseRoleAty.this.context);
                                            finish();
                                            return;
                                        }
                                        // Any other failure keeps the user on this screen so they
                                        // can retry.
                                        App.getInstance().showToast("选择身份失败", 0);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                }
                            });
                }
            }
        });

        Resources res = getResources();
        Bitmap student = BitmapFactory.decodeResource(res, R.drawable.img_role_student);
        Bitmap teacher = BitmapFactory.decodeResource(res, R.drawable.img_role_teacher);
        Bitmap parents = BitmapFactory.decodeResource(res, R.drawable.img_role_parents);

        roleBitmaps.add(student);
        roleBitmaps.add(teacher);
        roleBitmaps.add(parents);
        // The grayscale copies are appended after all three originals, which makes each one sit
        // exactly three places after its source.
        roleBitmaps.add(GrayscaleUtil.toGrayscale(student));
        roleBitmaps.add(GrayscaleUtil.toGrayscale(teacher));
        roleBitmaps.add(GrayscaleUtil.toGrayscale(parents));

        roleViews.add(new View[]{findViewById(R.id.container1), findViewById(R.id.iv_student)});
        roleViews.add(new View[]{findViewById(R.id.container2), findViewById(R.id.iv_teacher)});
        roleViews.add(new View[]{findViewById(R.id.container3), findViewById(R.id.iv_parents)});

        for (int i = 0; i < roleViews.size(); i++) {
            // The index stored as the tag is read back by roleClickListener to find the tile's
            // bitmaps and role id.
            roleViews.get(i)[0].setTag(i);
            roleViews.get(i)[0].setOnClickListener(roleClickListener);
            // Every tile starts in its grayscale, unselected state.
            setRoleImage((ImageView) roleViews.get(i)[1], i, false);
        }

    }

    public View.OnClickListener roleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            // There are three cases: with no selection, the tapped tile becomes selected; tapping
            // the selected tile clears the selection; tapping another tile moves the selection.
            // For example, with tile 0 selected, tapping tile 2 turns tile 0 gray and tile 2
            // color, and sets selectedIndex to 2.
            if (selectedIndex == -1) {
                setRoleImage((ImageView) roleViews.get(index)[1], index, true);
                selectedIndex = index;
                confirmButton.setEnabled(true);
            } else if (index == selectedIndex) {
                setRoleImage((ImageView) roleViews.get(index)[1], index, false);
                selectedIndex = -1;
                confirmButton.setEnabled(false);
            } else {
                setRoleImage((ImageView) roleViews.get(selectedIndex)[1], selectedIndex, false);
                setRoleImage((ImageView) roleViews.get(index)[1], index, true);
                selectedIndex = index;
                confirmButton.setEnabled(true);
            }
        }
    };

    private String getSelectedRole() {
        if (selectedIndex == -1) {
            return null;
        }
        // For example, selectedIndex 1 returns "2".
        return roles[selectedIndex];
    }

    /**
     * Recycles all six bitmaps; a recycled bitmap cannot be drawn, so this is only for when the
     * tiles are no longer shown.
     */
    public void recycleBitmaps() {
        for (Bitmap bitmap : roleBitmaps) {
            bitmap.recycle();
        }
    }

    /**
     * flag is stored as the "type" extra that the confirm handler reads: 0 opens the profile
     * editor and 1 goes to the main screen.
     */
    public static void startChooseRole(Activity activity, @Nullable UserInfo userinfo, int flag) {
        Intent intent = new Intent(activity, NewChooseRoleAty.class);
        intent.putExtra("userInfo", userinfo);
        intent.putExtra("type", flag);
        activity.startActivity(intent);
    }

    // Selected roles show the original image, the others the grayscale copy stored 3 places later
    private void setRoleImage(ImageView iv, int role, boolean selected) {
        if (selected) {
            iv.setImageBitmap(roleBitmaps.get(role));
        } else {
            // For example, role 2 uses the grayscale bitmap at position 5.
            iv.setImageBitmap(roleBitmaps.get(role + 3));
        }
    }
}
