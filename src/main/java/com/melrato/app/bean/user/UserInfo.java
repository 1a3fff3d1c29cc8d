/*
 * Holds a user profile returned by the API that is also stored by ORMLite in the user_info table
 * keyed by user_id; only fields marked @DatabaseField are persisted, so counters, lists, VIP+ data
 * and the rest live only on the in-memory object. Several getters normalize on read: three list
 * getters turn null into an empty list, birthdate swaps dashes for slashes, school drops line
 * feeds, graduation_year turns empty or "0" into "", and the gender and role codes map to Chinese
 * labels. Each nested VipPlus entry is judged valid by comparing its end_at with the current time
 * in epoch seconds.
 */
package com.melrato.app.bean.user;

import android.text.TextUtils;

import com.melrato.app.bean.Award;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import app.network.response.ApiResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = "user_info")
public class UserInfo extends ApiResponse {

	/**
	 * user_id is the primary key of user_info, so two objects with the same id map to one row.
	 */
	@DatabaseField(id = true, columnName = "user_id")
	public String user_id;
	@DatabaseField(columnName = "nick_name")
	public String nickname;
	@DatabaseField(columnName = "signature")
	public String signature;
	@DatabaseField(columnName = "birthdate")
	public String birthdate;
	@DatabaseField(columnName = "province")
	public String province;
	@DatabaseField(columnName = "school")
	public String school;
	@DatabaseField(columnName = "target_university")
	public String target_university;
	@DatabaseField(columnName = "avatar")
	public String avatar;
	@DatabaseField(columnName = "gender")
	public int gender;
	@DatabaseField(columnName = "graduation_year")
	public String graduation_year;
	public int question_answed;
	public int question_total;
	public int video_total;
	public int video_watched;
	public int neutron;
	public int proton;
	public long modify_mobile_at;
	public Exam_result[] exam_result;
	public List<Award> awards;

	@DatabaseField(columnName = "real_name")
	public String real_name;
	@DatabaseField(columnName = "mobile")
	public String mobile;
	/**
	 * The annotation sits above the doc comment, but it still applies to the role field below it.
	 */
	@DatabaseField(columnName = "role")
	/** 1管理员 2老师 3学生 4家长*/
	public int role;
	public String subject_type;
	public int withdraw_num;
	/** 1:完成 0:未完成*/
	public int is_complete;
	public String state_record;
	public String server_time;
	public String UnreadMessageCount;
	public List<Task> task;
	public List<GetAllAchievement> getAllAchievement;
	public String skill_count;
	public String can_notify;
	public String is_tester;
	public List<AuthItem> auths;
	public String[] achievements_notify;
	public int quark;
	//是否是 VIP+ 会员
	public boolean is_vip_plus;
	//VIP+ 的各科
	public List<VipPlus> vip_plus;

	public static class VipPlus implements Serializable{
		public String subject;
		public long begin_at;
		public long end_at;

		/**
		 * Compares the current epoch seconds with end_at only, so an entry counts as valid before
		 * begin_at too; with end_at 1000 it is valid while now is 1000 and invalid from 1001.
		 */
		public boolean isValidityForUI() {
			long now = System.currentTimeMillis() / 1000L;
			if (now <= end_at) {
				return true;
			} else {
				return false;
			}
		}
	}

	public String[] getAchievements_notify() {
		return achievements_notify;
	}

	public List<AuthItem> getAuths() {
		// A null auths becomes the shared immutable empty list, so callers can iterate without a
		// null check but must not add to the result.
		return auths == null ? Collections.EMPTY_LIST : auths;
	}

	public String getAvatar() {
		return avatar;
	}

	public List<Award> getAwards() {
		return awards;
	}

	public String getBirthdate() {
		// Null gives "", otherwise every "-" becomes "/", so X-Y-Z reads X/Y/Z; replaceAll takes a
		// regex, but "-" has no special meaning there.
		return birthdate == null ? "" : birthdate.replaceAll("-", "/");
	}

	public String getCan_notify() {
		return can_notify;
	}

	public Exam_result[] getExam_result() {
		return exam_result;
	}

	public int getGender() {
		return gender;
	}

	public String getGenderStr() {
		// 0 gives an empty label, 1 gives the male label, and any other value, negatives included,
		// gives the female label.
		if (gender == 0) {
			return "";
		} else if (gender == 1) {
			return "男";
		} else {
			return "女";
		}
	}

	public List<GetAllAchievement> getGetAllAchievement() {
		// Same null-to-empty-list rule as getAuths; getAwards and getTask, by contrast, can return
		// null.
		return getAllAchievement == null ? Collections.EMPTY_LIST : getAllAchievement;
	}

	public String getGraduation_year() {
		// Empty or "0" is rewritten to "" in the field itself, so after the first call later reads
		// of the public field also see "".
		if (TextUtils.isEmpty(graduation_year)) {
			graduation_year = "";
		} else if (graduation_year.equals("0")) {
			graduation_year = "";
		}
		return graduation_year;
	}

	public String getIs_tester() {
		return is_tester;
	}

	public String getMobile() {
		return mobile;
	}

	public long getModify_mobile_at() {
		return modify_mobile_at;
	}

	@Override
	public String getMsg() {
		return msg;
	}

	public int getNeutron() {
		return neutron;
	}

	public String getNickname() {
		return nickname;
	}

	public int getProton() {
		return proton;
	}

	public String getProvince() {
		return province;
	}

	public int getQuark() {
		return quark;
	}

	public int getQuestion_answed() {
		return question_answed;
	}

	public int getQuestion_total() {
		return question_total;
	}

	public String getReal_name() {
		return real_name;
	}

	public int getRole() {
		return role;
	}

	public String getRoleStr() {

		// Codes 1 to 4 map to labels, and 0 or any other value falls through to the visitor label.
		if(role == 2) {
			return "老师";
		} else if(role == 3) {
			return "学生";
		} else if(role == 4) {
			return "家长";
		} else if(role == 1) {
			return "管理员";
		} else {
			return "游客";
		}
	}

	public String getSchool() {
		// Line feeds are stripped only when school is non-empty; null or "" is returned unchanged,
		// and carriage returns are kept.
		if (!TextUtils.isEmpty(school))
			return school.replaceAll("\n", "");
		else
			return school;
	}


	public String getServer_time() {
		return server_time;
	}

	public String getSignature() {
		return signature;
	}

	public String getSkill_count() {
		return skill_count;
	}

	public String getState_record() {
		return state_record;
	}

	public String getSubject_type() {
		return subject_type;
	}

	public String getTarget_university() {
		return target_university;
	}

	public List<Task> getTask() {
		return task;
	}

	public String getUnreadMessageCount() {
		return UnreadMessageCount;
	}

	public String getUser_id() {
		return user_id;
	}

	public int getVideo_total() {
		return video_total;
	}

	public int getVideo_watched() {
		return video_watched;
	}

	public List<UserInfo.VipPlus> getVip_plus() {
		// Same null-to-empty-list rule as getAuths.
		return vip_plus == null ? Collections.EMPTY_LIST : vip_plus;
	}

	public int getWithdraw_num() {
		return withdraw_num;
	}

	public boolean isIs_vip_plus() {
		return is_vip_plus;
	}

	public boolean is_complete() {
		// Only the value 1 counts as complete, so any other number, not just 0, returns false.
		return is_complete == 1;
	}

	public void setAchievements_notify(String[] achievements_notify) {
		this.achievements_notify = achievements_notify;
	}

	public void setAuths(List<AuthItem> auths) {
		this.auths = auths;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAwards(List<Award> awards) {
		this.awards = awards;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public void setCan_notify(String can_notify) {
		this.can_notify = can_notify;
	}

	public void setExam_result(Exam_result[] exam_result) {
		this.exam_result = exam_result;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setGetAllAchievement(List<GetAllAchievement> getAllAchievement) {
		this.getAllAchievement = getAllAchievement;
	}

	public void setGraduation_year(String graduation_year) {
		this.graduation_year = graduation_year;
	}

	public void setIs_complete(int is_complete) {
		this.is_complete = is_complete;
	}

	public void setIs_tester(String is_tester) {
		this.is_tester = is_tester;
	}

	public void setIs_vip_plus(boolean is_vip_plus) {
		this.is_vip_plus = is_vip_plus;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setModify_mobile_at(long modify_mobile_at) {
		this.modify_mobile_at = modify_mobile_at;
	}

	@Override
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setNeutron(int neutron) {
		this.neutron = neutron;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setProton(int proton) {
		this.proton = proton;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setQuark(int quark) {
		this.quark = quark;
	}

	public void setQuestion_answed(int question_answed) {
		this.question_answed = question_answed;
	}

	public void setQuestion_total(int question_total) {
		this.question_total = question_total;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setServer_time(String server_time) {
		this.server_time = server_time;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSkill_count(String skill_count) {
		this.skill_count = skill_count;
	}

	public void setState_record(String state_record) {
		this.state_record = state_record;
	}

	public void setSubject_type(String subject_type) {
		this.subject_type = subject_type;
	}

	public void setTarget_university(String target_university) {
		this.target_university = target_university;
	}

	public void setTask(List<Task> task) {
		this.task = task;
	}

	public void setUnreadMessageCount(String unreadMessageCount) {
		// Assigns the capitalized field UnreadMessageCount; the parameter name differs from it
		// only in case.
		UnreadMessageCount = unreadMessageCount;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setVideo_total(int video_total) {
		this.video_total = video_total;
	}

	public void setVideo_watched(int video_watched) {
		this.video_watched = video_watched;
	}

	public void setVip_plus(List<UserInfo.VipPlus> vip_plus) {
		this.vip_plus = vip_plus;
	}

	public void setWithdraw_num(int withdraw_num) {
		this.withdraw_num = withdraw_num;
	}

}
