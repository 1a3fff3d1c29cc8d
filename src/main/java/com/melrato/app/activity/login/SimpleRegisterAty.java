/*
 * Collects a role and nickname after a first third-party login and hands them back to the caller
 * as an activity result. startForResult passes the third-party nickname, which pre-fills the name
 * field; the confirm button validates the choice and, on success, sets RESULT_REGISTER with extras
 * "role" and "name" before finishing. Leaving by the title bar or back button calls no setResult,
 * so the caller sees the default RESULT_CANCELED.
 */
package com.melrato.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.widget.TitleBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 第三方账号首次登录、手机号还没有注册时的简易注册：选择身份、填写昵称（默认第三方昵称），
 * 以 RESULT_REGISTER 返回 "role" 与 "name"，由 LoginManager 完成绑定登录。
 */
public class SimpleRegisterAty extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_NICKNAME = "nickname";
    /**
     * -12 stays clear of RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a
     * completed registration from backing out.
     */
    public static final int RESULT_REGISTER = -12;

    public TitleBar titleBar;
    public EditText nameEdit;
    public RadioGroup roleGroup;

    public static void startForResult(Activity activity, String nickname, int requestCode) {
        Intent intent = new Intent(activity, SimpleRegisterAty.class);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_register);
        titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.Mode.TITLE);
        titleBar.setTitle("完善注册信息");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        nameEdit = findViewById(R.id.et_name);
        roleGroup = findViewById(R.id.rg_role);
        String nickname = getIntent().getStringExtra(EXTRA_NICKNAME);
        // Only a non-empty nickname is copied in; otherwise the field keeps its layout content.
        if (!TextUtils.isEmpty(nickname)) {
            nameEdit.setText(nickname);
        }
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * 身份与 NewChooseRoleAty 一致："3" 学生，"2" 老师，"4" 家长
     */
    private String getSelectedRole() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no branch and
        // yields null.
        int checkedId = roleGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_student) {
            return "3";
        } else if (checkedId == R.id.rb_teacher) {
            return "2";
        } else if (checkedId == R.id.rb_parents) {
            return "4";
        }
        return null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            String role = getSelectedRole();
            // Trimmed, so a name of only spaces counts as empty.
            String name = nameEdit.getText().toString().trim();
            // Role is checked before name, so with both missing only the role prompt shows.
            if (role == null) {
                App.getInstance().showToast("请选择身份");
            } else if (TextUtils.isEmpty(name)) {
                App.getInstance().showToast("请填写昵称");
            } else {
                Intent data = new Intent();
                data.putExtra("role", role);
                data.putExtra("name", name);
                setResult(RESULT_REGISTER, data);
                finish();
            }
        }
        // Runs for every click, after setResult and finish() when validation passed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
