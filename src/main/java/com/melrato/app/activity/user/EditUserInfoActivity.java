/*
 * Lets the user edit profile fields that start out filled from a UserInfo passed in the launching
 * Intent, then saves them through UserApi.saveUserInfo. showUserInfo fills the inherited views and
 * keeps the starting values as originalData, while collectEditedData rebuilds editedData from the
 * views; hasChanges compares the two as Gson JSON. The back arrow, the system back key and the
 * right-hand button all end in submit or finish, and submit skips the request when nothing
 * changed. On a reply with code 1 the result is stored through UserInfoDao and posted on EventBus,
 * awards are queued on the handler as timed toasts, analytics is updated and the activity
 * finishes.
 */
package com.melrato.app.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.login.BaseUserInfoAty;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.edit_user.PostData;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.database.UserInfoDao;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;

import com.bumptech.glide.Glide;
import app.api.UserApi;
import app.network.ApiClient;
import app.net.error.RxSchedulers;
import app.util.AnalyticsTracker;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class EditUserInfoActivity extends BaseUserInfoAty {

	public static final String EXTRA_USER_INFO = "userinfo";
	public static final String EXTRA_ROLE = "role";
	public static final int REQUEST_CODE_EDIT = 10;

	/**
	 * Built once per activity instance from the shared Retrofit client.
	 */
	public UserApi userApi = ApiClient.getRetrofit().create(UserApi.class);
	/**
	 * originalData is set only by showUserInfo, when both extras are present. editedData is
	 * replaced on every collectEditedData call, so it holds the view contents as of the last call.
	 */
	public PostData originalData, editedData;
	/**
	 * On save, role 2 makes the graduation year go out as an empty string whatever the view shows.
	 */
	public int role;
	public UserInfoDao userInfoDao;

	public static final int MSG_SHOW_AWARD = 1;
	/**
	 * Created with no Looper argument, so it uses the Looper of the thread that builds the
	 * activity. MSG_SHOW_AWARD messages carry the award text in msg.obj, which is cast to String
	 * and shown as a short toast.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_AWARD:
					App.getInstance().showZhixinToastIcon((String) msg.obj, Toast.LENGTH_SHORT);
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// hasChanges rebuilds editedData from the views as a side effect.
		if (hasChanges()) {
			new AlertDialog.Builder(this)
					.setTitle("是否保存修改?")
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Saving goes through submit, so an empty nickname only shows a toast
							// and the activity stays open.
							submit();
						}
					})
					.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					})
					.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_userinfo);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
		// showUserInfo writes into the views, so it runs after initViews.
		initViews();
		showUserInfo();
		// userInfoDao is used only in the save callback, so creating it after the views are filled
		// is enough.
		userInfoDao = new UserInfoDao(activity);
	}

	@Override
	public void onUploadSuccess() {
		// Posts code 10001 with an empty payload, which is separate from the code 10000 event that
		// carries the saved UserInfo.
		EventBus.getDefault().post(new Event<>(10001, ""));
	}

	/**
	 * 如果有修改，返回true
	 */
	private boolean hasChanges() {
		collectEditedData();
		Gson gson = new Gson();
		// Both sides are PostData, so Gson writes their fields in the same order. If the extras
		// were missing, originalData is null and serializes as "null", so any edited data counts
		// as a change.
		return !gson.toJson(originalData).equals(gson.toJson(editedData));
	}

	private void collectEditedData() {

		String nickname = nickName.getText().toString().trim();
		String realNameText = realName.getText().toString().trim();
		String birthday = birthdate.getText().toString().trim();
		String graduateTime = graduate.getText().toString().trim();
		String provinceText = province.getText().toString().trim();
		// Newlines inside the school text are removed after trimming, so " No.1\nHigh " becomes
		// "No.1High".
		String schoolText = school.getText().toString().trim().replaceAll("\n", "");
		String sloganText = slogan.getText().toString().trim();

		editedData = new PostData();
		editedData.real_name = realNameText;
		editedData.nickname = nickname;
		// Gender is taken from the inherited gender field and not from a text view. showUserInfo
		// seeds that field from the incoming UserInfo.
		editedData.gender = gender;
		editedData.birthdate = birthday;
		editedData.graduation_year = graduateTime;
		editedData.province = provinceText;
		editedData.school = schoolText;
		editedData.signature = sloganText;
	}

	private void showUserInfo() {
		if (getIntent().hasExtra(EXTRA_USER_INFO) && getIntent().hasExtra(EXTRA_ROLE)) {
			// The role extra is read into role. The default -10 matches no case below,
			// leaving both rows as the layout sets them.
			role = getIntent().getIntExtra(EXTRA_ROLE, -10);
			UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra(EXTRA_USER_INFO);
			// The snapshot is taken from the UserInfo itself, before any view is filled.
			originalData = PostData.create(userInfo);

			String avatarUrl = userInfo.getAvatar();
			String nickNameText = userInfo.getNickname();
			String realNameText = userInfo.getReal_name();
			String sexText = userInfo.getGenderStr();
			String birthday = userInfo.getBirthdate();
			String graduateText = userInfo.getGraduation_year();
			String provinceText = userInfo.getProvince();
			String schoolText = userInfo.getSchool();
			String sloganText = userInfo.getSignature();
			gender = userInfo.getGender();

			// A null or empty avatar URL shows the default image. Otherwise Glide crops the image
			// to a circle and shows the default image while loading and on error.
			if (TextUtils.isEmpty(avatarUrl)) {
				avatar.setImageResource(R.drawable.img_avantar_default);
			} else {
				Glide.with(this)
						.load(avatarUrl)
						.transform(new CropCircleTransformation(this))
						.placeholder(R.drawable.img_avantar_default)
						.error(R.drawable.img_avantar_default)
						.into(avatar);
			}
			nickName.setText(nickNameText);
			realName.setText(realNameText);
			sex.setText(sexText);
			birthdate.setText(birthday);
			province.setText(provinceText);
			school.setText(schoolText);
			slogan.setText(sloganText);

			switch (role) {
				case 1:
				case 3:
					// Roles 1 and 3 show both rows with the user's own labels and fill the
					// graduation year.
					birthdayLabel.setText("生日");
					birthdayRow.setVisibility(View.VISIBLE);
					graduateLabel.setText("高中毕业时间");
					graduateRow.setVisibility(View.VISIBLE);
					graduate.setText(graduateText);
					break;
				case 2:
					// role 2 has no graduation year
					birthdayLabel.setText("生日");
					birthdayRow.setVisibility(View.VISIBLE);
					graduateRow.setVisibility(View.GONE);
					break;
				case 4:
					// Role 4 shows the same two rows relabelled for the user's child.
					birthdayLabel.setText("孩子生日");
					birthdayRow.setVisibility(View.VISIBLE);
					graduateLabel.setText("孩子高中毕业时间");
					graduateRow.setVisibility(View.VISIBLE);
					graduate.setText(graduateText);
					break;
			}
		}
	}

	/**
	 * 提交修改
	 */
	private void submit() {
		//是否具有修改内容
		if (!hasChanges()) {
			finish();
			return;
		}
		collectEditedData();

		// The check runs on trimmed text, so a nickname made only of spaces is rejected too.
		if (TextUtils.isEmpty(editedData.nickname)) {
			App.getInstance().showZhixinToastIcon("昵称不能为空，请填写昵称", Toast.LENGTH_SHORT);
			return;
		}

		// The button is disabled only after the early returns above, and both onNext and onError
		// enable it again. This blocks repeated taps while a request is in flight.
		findViewById(R.id.tv_right).setEnabled(false);
		// The last two arguments are always sent as empty strings.
		userApi.saveUserInfo(
				editedData.real_name,
				editedData.nickname,
				editedData.signature,
				editedData.gender,
				editedData.birthdate,
				role == 2 ? "" : editedData.graduation_year,
				editedData.province,
				editedData.school,
				"",
				""
		)
				.compose(this.<UserInfo>bindToLifecycle())
				.compose(RxSchedulers.<UserInfo>applySchedulers())
				.subscribe(new ZXSubscriber<UserInfo>(this) {
					@Override
					public void onNext(UserInfo userInfo) {
						super.onNext(userInfo);
						findViewById(R.id.tv_right).setEnabled(true);
						if (userInfo != null) {
							// Only code 1 counts as success. Any other code, or a null reply,
							// shows "提交失败" and leaves the activity open with the user's edits in
							// place.
							if (userInfo.getCode() == 1) {
								App.getInstance().showZhixinToastIcon("个人信息修改成功", Toast.LENGTH_SHORT);
								App.getInstance().setInfoComplete(userInfo.is_complete());
								userInfoDao.insertOrUpdate(userInfo);
								EventBus.getDefault().post(new Event<>(10000, userInfo));
								// Awards show only once the profile is complete. The first toast
								// is posted now, and each later one is posted 3000 ms after the
								// one before it.
								if (userInfo.is_complete() && userInfo.getAwards() != null && userInfo.getAwards().size() > 0) {
									// With three awards, the toasts are posted at 0, 3000 and 6000
									// ms.
									for (int i = 0; i < userInfo.getAwards().size(); i++) {
										Message message = handler.obtainMessage(MSG_SHOW_AWARD, userInfo.getAwards().get(i).getDes());
										if (i > 0) {
											handler.sendMessageDelayed(message, 3000L * i);
										} else {
											handler.sendMessage(message);
										}
									}
								}

								HashMap<String, Object> properties = new HashMap<>();
								properties.put("id", userInfo.getUser_id());
								properties.put("角色", userInfo.getRoleStr());
								// Empty strings become "<null>" in the analytics properties.
								// Graduation time reports "<null>" for role 2, judged by the
								// returned role rather than the role extra.
								properties.put("性别", "".equals(userInfo.getGenderStr()) ? "<null>" : userInfo.getGenderStr());
								properties.put("省份", "".equals(userInfo.getProvince()) ? "<null>" : userInfo.getProvince());
								properties.put("学校", "".equals(userInfo.getSchool()) ? "<null>" : userInfo.getSchool());
								properties.put("毕业时间", userInfo.getRole() == 2 ? "<null>" : userInfo.getGraduation_year());
								AnalyticsTracker.instance.identifyUser(EditUserInfoActivity.this, userInfo.getUser_id(), properties);
								AnalyticsTracker.instance.login2(userInfo.getUser_id());

								finish();
							} else {
								App.getInstance().showZhixinToastIcon("提交失败", Toast.LENGTH_SHORT);
							}
						} else {
							App.getInstance().showZhixinToastIcon("提交失败", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						// Apart from super.onError, this only re-enables the submit button. The
						// activity stays open.
						findViewById(R.id.tv_right).setEnabled(true);
					}
				});
	}

	/**
	 * role is stored under EXTRA_ROLE and read back in onCreate.
	 */
	public static void start(Context context, UserInfo userInfo, int role) {
		Intent intent = new Intent(context, EditUserInfoActivity.class);
		intent.putExtra(EXTRA_USER_INFO, userInfo);
		intent.putExtra(EXTRA_ROLE, role);
		context.startActivity(intent);
	}

	/**
	 * Start activity to fill bio for result.
	 */
	public static void startForResult(Context context, Fragment fragment, UserInfo userInfo, int role) {
		// The result goes to the fragment's onActivityResult under REQUEST_CODE_EDIT, which is 10.
		Intent intent = new Intent(context, EditUserInfoActivity.class);
		intent.putExtra(EXTRA_USER_INFO, userInfo);
		intent.putExtra(EXTRA_ROLE, role);
		fragment.startActivityForResult(intent, REQUEST_CODE_EDIT);
	}

}
