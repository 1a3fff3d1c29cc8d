/*
 * Serves as the base screen for editing a user profile. initViews binds the form views, caps the
 * text fields and wires the avatar button and four picker fields to this class's onClick. The
 * pickers write birthday, gender, graduation year and province into those views, and gender is
 * also stored as a number. The avatar goes through four steps: a choice dialog, a runtime
 * permission request, the gallery or camera, and then ClipImageActivity. onActivityResult shows
 * the clipped file as a circular image and uploads it, and the subclass handles success in
 * onUploadSuccess. cameraImagePath is kept in the saved instance state so a capture result can
 * still find the photo after the activity is recreated.
 */
package com.melrato.app.activity.login;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.clipimage.ClipImageActivity;
import com.melrato.app.bean.Province;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.melrato.app.function.upload_avatar.UploadAvatarUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.ApiErrorHandler;
import app.api.SchoolApi;
import app.camera.CameraHelper;
import app.navigator.ProvinceAdapter;
import app.network.ApiClient;
import app.network.CallbackAdapter;
import app.network.LoginAwareCallback;
import app.ui.address.PermissionRationaleDialog;
import app.util.CodeInputFilter;
import app.util.EmojiFilter;
import app.util.KeyboardUtil;
import app.util.Logger2;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;

/**
 * The activity is its own click listener, so every view passed to setOnClickListener(this) is
 * routed through the switch in onClick.
 */
public abstract class BaseUserInfoAty extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to ClipImageActivity and matched in onActivityResult, where it shares one switch with
     * CameraHelper's gallery and capture codes, so the three values must be distinct constants.
     */
    public static final int REQUEST_CODE_CLIP_IMAGE = 22;

    public TextView birthdate, sex, graduate, province, birthdayLabel, graduateLabel,
            sloganLimit;
    public EditText realName, nickName, school, slogan;
    public ImageView avatar;
    public View birthdayRow;
    public View graduateRow;

    /**
     * Set only by showSexPicker: 1 for the first choice and 2 for the second; it stays 0 until the
     * user picks one.
     */
    public int gender;
    public int userType;

    public String cameraImagePath;//拍照后的图片地址
    public String avatarPath;//修剪后的图片地址

    /**
     * Must run after the subclass has set a layout containing every id looked up here, because a
     * missing id returns null and the following listener and filter calls would throw.
     */
    public void initViews() {
        findViewById(R.id.btn_choose_avatar).setOnClickListener(this);
        birthdayRow = findViewById(R.id.birthday_row);
        graduateRow = findViewById(R.id.graduate_row);
        birthdayLabel = (TextView) findViewById(R.id.tv_birthday);
        graduateLabel = (TextView) findViewById(R.id.tv_graduate);
        birthdate = (TextView) findViewById(R.id.et_birthdate);
        sex = (TextView) findViewById(R.id.et_sex);
        graduate = (TextView) findViewById(R.id.et_graduate);
        province = (TextView) findViewById(R.id.et_province);
        realName = (EditText) findViewById(R.id.et_realname);
        nickName = (EditText) findViewById(R.id.et_nick);
        school = (EditText) findViewById(R.id.et_school);
        school.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a real Enter key-down hides the keyboard and consumes the event; IME
                // actions with a null event return false so default editor handling still runs.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    KeyboardUtil.hideKeyboard(school, activity);
                    return true;
                }
                return false;
            }
        });
        sloganLimit = (TextView) findViewById(R.id.tv_slogan_limit);
        slogan = (EditText) findViewById(R.id.et_slogan);
        avatar = (ImageView) findViewById(R.id.iv_avatar);
        // Filters run in array order: emoji are removed, then CodeInputFilter applies, and only
        // then is the result cut to 16 characters.
        nickName.setFilters(new InputFilter[]{new EmojiFilter(), new CodeInputFilter(), new InputFilter.LengthFilter(16)});
        realName.setFilters(new InputFilter[]{new EmojiFilter(), new CodeInputFilter(), new InputFilter.LengthFilter(16)});
        school.setFilters(new InputFilter[]{new EmojiFilter(), new CodeInputFilter(), new InputFilter.LengthFilter(32)});
        // The slogan has no EmojiFilter, and its 64-character cap matches the "/64" shown by the
        // counter below.
        slogan.setFilters(new InputFilter[]{new CodeInputFilter(), new InputFilter.LengthFilter(64)});
        slogan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts UTF-16 chars after every edit, so typing "hi" shows "2/64"; the counter
                // also updates when text is set in code.
                int size = s.toString().length();
                sloganLimit.setText(size + "/64");
            }
        });

        birthdate.setOnClickListener(this);
        sex.setOnClickListener(this);
        graduate.setOnClickListener(this);
        province.setOnClickListener(this);
    }

    /**
     * Choosing index 0 starts the gallery permission request and any other index starts the camera
     * request; the dialog is dismissed after the request begins.
     */
    private void showAvatarChoiceDialog() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 从相册选择
                            requestGalleryPermission();
                        } else {// 拍照
                            requestCameraPermission();
                        }
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).show();
    }

    private void showBirthdayPicker() {
        // Starts at today's date, but a non-empty field in yyyy/MM/dd overrides it; for example
        // "2001/03/09" gives year 2001, month 2 (Calendar months start at 0) and day 9.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String age = birthdate.getText().toString().trim();
        // If parsing throws, setTime is never reached and the picker opens on today's date.
        try {
            if (!TextUtils.isEmpty(age)) {
                calendar.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(age));
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is zero-based, so +1 is added and the month and day are
                // padded to two digits: 2001, 2, 9 becomes "2001/03/09", the same pattern
                // showBirthdayPicker parses back.
                birthdate.setText(String.format("%1$d/%2$02d/%3$02d", year, month + 1, day));
            }
        }, year, month, day).show();
    }

    private void showGraduateYearPicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Offers five consecutive years starting at the current one: a current year Y lists Y,
        // Y+1, Y+2, Y+3 and Y+4.
        final String[] years = new String[5];
        for (int i = 0; i < years.length; i++) {
            years[i] = year + "";
            year++;
        }
        new AlertDialog
                .Builder(this)
                .setItems(years, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        graduate.setText(years[which]);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .show();
    }

    /**
     * Cache for the province list, filled by the first non-empty server response; a subclass that
     * sets it in advance skips the network call.
     */
    public List<Province> provinces;

    /**
     * Works in two passes: with a cached list it shows the dialog at once; otherwise it fetches
     * the list and calls itself again, and that second call takes the cached branch.
     */
    private void showProvincePicker() {
        if (provinces != null) {
            final ProvinceAdapter adapter = new ProvinceAdapter(provinces);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    province.setText(adapter.getItem(which).getName());
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            // The fetch callback can arrive after the activity has begun finishing, and showing a
            // dialog then is skipped.
            if (!isFinishing()) {
                builder.show();
            }
            return;
        }
        ApiClient.createRetrofit("https://static.example/").create(SchoolApi.class).getProvinces().enqueue(
                new LoginAwareCallback<>(new CallbackAdapter<List<Province>>() {
                    @Override
                    public void onSuccess(Call<List<Province>> call, List<Province> data) {
                        // A null or empty response leaves the cache null and shows nothing, so the
                        // next tap fetches again.
                        if (data != null && data.size() > 0) {
                            provinces = data;
                            showProvincePicker();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Province>> call, Throwable t) {
                        new ApiErrorHandler().handleError(BaseUserInfoAty.this, t);
                    }
                }));
    }

    private void showSexPicker() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the label and the numeric gender together so the two always
                        // match.
                        if (which == 0) {
                            sex.setText("男");
                            gender = 1;
                        } else {
                            sex.setText("女");
                            gender = 2;
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).show();
    }


    /**
     * Asks for storage read permission with PermissionX. The explain and forward-to-settings
     * callbacks build the rationale dialogs, and only a granted result opens the gallery; a denial
     * does nothing further.
     */
    private void requestGalleryPermission() {
        com.permissionx.guolindev.PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onExplainRequestReason(new com.permissionx.guolindev.callback.ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(com.permissionx.guolindev.request.ExplainScope ctx, List<String> list) {
                        // Only the negative button gets a listener here, and it just dismisses;
                        // the dialog is then handed to the scope to show the request-reason step.
                        final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", list);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        // The storage description text is set only when the library passes a
                        // non-empty list of permissions.
                        if (list.size() != 0) {
                            dialog.setContent(getString(R.string.permission_storage_icon));
                        }
                        ctx.showRequestReasonDialog(dialog);
                    }
                }).onForwardToSettings(new com.permissionx.guolindev.callback.ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(com.permissionx.guolindev.request.ForwardScope ctx, List<String> list) {
                final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", list);
                dialog.show();
                dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                if (list.size() != 0) {
                    dialog.setContent(getString(R.string.permission_storage_icon));
                }
                ctx.showForwardToSettingsDialog(dialog);
            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean granted, List<String> list, List<String> list1) {
                if (granted) {
                    CameraHelper.openGallery(BaseUserInfoAty.this);
                }
            }
        });
    }

    /**
     * Same flow as requestGalleryPermission, but for the camera permission and using the camera
     * description text.
     */
    private void requestCameraPermission() {
        com.permissionx.guolindev.PermissionX.init(this).permissions(Manifest.permission.CAMERA)
                .onExplainRequestReason(new com.permissionx.guolindev.callback.ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(com.permissionx.guolindev.request.ExplainScope ctx, List<String> list) {
                        final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", list);
                        dialog.show();
                        dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        if (list.size() != 0) {
                            dialog.setContent(getString(R.string.permission_camera_icon));
                        }
                        ctx.showRequestReasonDialog(dialog);
                    }
                }).onForwardToSettings(new com.permissionx.guolindev.callback.ForwardToSettingsCallback() {
            @Override
            public void onForwardToSettings(com.permissionx.guolindev.request.ForwardScope ctx, List<String> list) {
                final PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", list);
                dialog.show();
                dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                if (list.size() != 0) {
                    dialog.setContent(getString(R.string.permission_camera_icon));
                }
                ctx.showForwardToSettingsDialog(dialog);
            }
        }).request(new RequestCallback() {
            @Override
            public void onResult(boolean granted, List<String> list, List<String> list1) {
                if (granted) {
                    // The target path is created and stored in the field before the camera opens,
                    // because the capture result in onActivityResult reads it from this field.
                    cameraImagePath = CameraHelper.createImagePath(BaseUserInfoAty.this);
                    CameraHelper.openCamera(BaseUserInfoAty.this, cameraImagePath);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity may be destroyed while the camera app is in front; without this line
        // cameraImagePath would be null when the capture result arrives.
        outState.putString("camera_image_path", cameraImagePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraImagePath = savedInstanceState.getString("camera_image_path");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled pick, capture or clip, is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri;
        switch (requestCode) {
            case CameraHelper.REQUEST_CODE_GALLERY:// 相册返回
                String path;
                // The gallery Uri is resolved to a file path when possible; an empty path means it
                // could not be resolved, so the raw Uri is passed to the clipper instead.
                uri = data.getData();
                path = CameraHelper.getPathFromUri(activity, uri);
                if (path.equals("")) {
                    ClipImageActivity.start(this, data.getData(), REQUEST_CODE_CLIP_IMAGE);
                } else {
                    ClipImageActivity.start(this, path, REQUEST_CODE_CLIP_IMAGE);
                }
                break;

            case CameraHelper.REQUEST_CODE_CAPTURE:// 拍照返回
                // The capture result carries no usable data here, so the path chosen before
                // opening the camera is used.
                ClipImageActivity.start(this, cameraImagePath, REQUEST_CODE_CLIP_IMAGE);
                break;

            case REQUEST_CODE_CLIP_IMAGE:
                // Glide's memory and disk caches are both skipped, so the image is read from the
                // clipped file each time rather than from a cached copy.
                avatarPath = data.getStringExtra("crop_image");
                com.bumptech.glide.Glide.with(this)
                        .load(new File(avatarPath))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new CropCircleTransformation(activity))
                        .error(R.drawable.img_avantar_default)
                        .placeholder(R.drawable.img_avantar_default)
                        .into(avatar);
                // The upload starts right after the preview is shown, and its outcome arrives
                // through uploadCallback.
                new UploadAvatarUtil(activity).uploadAvatar(avatarPath, uploadCallback);
                break;
        }
    }

    /**
     * On success it hands control to the subclass's onUploadSuccess; on failure it logs the
     * message and shows a toast, leaving the local preview in place.
     */
    public UploadAvatarUtil.UploadCallback uploadCallback = new UploadAvatarUtil.UploadCallback() {
        @Override
        public void onSuccess() {
            onUploadSuccess();
        }

        @Override
        public void onFailure(Throwable t) {
            Logger2.logError(t.getMessage());
            App.getInstance().showToast("上传头像失败");
        }
    };

    /**
     * Dispatches by view id to the matching dialog; unknown ids fall through, and the tracking
     * call runs for every click.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose_avatar:
                showAvatarChoiceDialog();
                break;
            case R.id.et_birthdate:
                showBirthdayPicker();
                break;
            case R.id.et_graduate:
                showGraduateYearPicker();
                break;
            case R.id.et_province:
                showProvincePicker();
                break;
            case R.id.et_sex:
                showSexPicker();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called from uploadCallback once the avatar upload reports success.
     */
    public abstract void onUploadSuccess();
}
