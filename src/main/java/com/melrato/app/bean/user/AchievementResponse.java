/*
 * Holds a user's achievement summary as read from an API response: profile strings, proton and
 * neutron totals with their ranks, question and skill counts with their day and month peaks,
 * sign-in figures and the achievements already earned. Each getter and setter reads or writes one
 * public field directly, so callers may use the accessors and the fields interchangeably. No value
 * is checked or defaulted here, so numbers the response leaves out read as zero and strings and
 * the list read as null.
 */
package com.melrato.app.bean.user;

import app.network.response.ApiResponse;

import java.util.List;

/**
 * Inherits ApiResponse, whose msg field UserInfo also reads and writes, so the shared response
 * fields sit beside these.
 */
public class AchievementResponse extends ApiResponse{
	/**头像*/
	public String head_icon;
	/**昵称*/
	public String nickname;
	/**性别*/
	public String gender;
	/**学校*/
	public String school;
	/**身份*/
	public String role;
	/**质子*/
	public int proton;
	/**质子排行*/
	public int proton_rank;
	/**中子*/
	public int neutron;
	/**中子排行*/
	public int neutron_rank;
	/**难题*/
	public int questionNum;
	/**难题排行*/
	public int question_rank;
	/**最难一天*/
	public int questionPerDay;
	/**最难一月*/
	public int questionPerMonth;
	/**技能*/
	public int skillNum;
	/**技能排行*/
	public int skill_rank;
	/**最多一天*/
	public int skillPerDay;
	/**最多一月*/
	public int skillPerMonth;
	/**签到一月*/
	public int signinOfMonth;
	/**签到连续*/
	public int signinContinuous;
	/**已拥有的成就*/
	public List<GetAllAchievement> getDoneAchievement;


	/**
	 * gender is a String here while UserInfo keeps gender as an int code, so the two cannot be
	 * compared directly.
	 */
	public String getGender() {
		return gender;
	}

	/**
	 * Unlike UserInfo.getGetAllAchievement, this returns the field as is, so it is null when the
	 * response omits the list and must be checked before iterating.
	 */
	public List<GetAllAchievement> getGetDoneAchievement() {
		return getDoneAchievement;
	}

	public String getHead_icon() {
		return head_icon;
	}

	public int getNeutron() {
		return neutron;
	}

	public int getNeutron_rank() {
		return neutron_rank;
	}

	public String getNickname() {
		return nickname;
	}

	public int getProton() {
		return proton;
	}

	/**
	 * The rank comes straight from the response; nothing here derives it from proton, so the two
	 * can disagree if only one is set.
	 */
	public int getProton_rank() {
		return proton_rank;
	}

	public int getQuestionNum() {
		return questionNum;
	}

	public int getQuestionPerDay() {
		return questionPerDay;
	}

	public int getQuestionPerMonth() {
		return questionPerMonth;
	}

	public int getQuestion_rank() {
		return question_rank;
	}

	public String getRole() {
		return role;
	}

	public String getSchool() {
		return school;
	}

	public int getSigninContinuous() {
		return signinContinuous;
	}

	public int getSigninOfMonth() {
		return signinOfMonth;
	}

	public int getSkillNum() {
		return skillNum;
	}

	public int getSkillPerDay() {
		return skillPerDay;
	}

	public int getSkillPerMonth() {
		return skillPerMonth;
	}

	public int getSkill_rank() {
		return skill_rank;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getGetDoneAchievement.
	 */
	public void setGetDoneAchievement(List<GetAllAchievement> getDoneAchievement) {
		this.getDoneAchievement = getDoneAchievement;
	}

	public void setHead_icon(String head_icon) {
		this.head_icon = head_icon;
	}

	public void setNeutron(int neutron) {
		this.neutron = neutron;
	}

	public void setNeutron_rank(int neutron_rank) {
		this.neutron_rank = neutron_rank;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setProton(int proton) {
		this.proton = proton;
	}

	public void setProton_rank(int proton_rank) {
		this.proton_rank = proton_rank;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public void setQuestionPerDay(int questionPerDay) {
		this.questionPerDay = questionPerDay;
	}

	public void setQuestionPerMonth(int questionPerMonth) {
		this.questionPerMonth = questionPerMonth;
	}

	public void setQuestion_rank(int question_rank) {
		this.question_rank = question_rank;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setSigninContinuous(int signinContinuous) {
		this.signinContinuous = signinContinuous;
	}

	public void setSigninOfMonth(int signinOfMonth) {
		this.signinOfMonth = signinOfMonth;
	}

	public void setSkillNum(int skillNum) {
		this.skillNum = skillNum;
	}

	public void setSkillPerDay(int skillPerDay) {
		this.skillPerDay = skillPerDay;
	}

	public void setSkillPerMonth(int skillPerMonth) {
		this.skillPerMonth = skillPerMonth;
	}

	public void setSkill_rank(int skill_rank) {
		this.skill_rank = skill_rank;
	}
}
