/*
 * Holds per-user totals from an API response: protons gained and spent, unlocked videos and
 * questions, finished skills and questions with their ranks, an exam count, two camp flags, and a
 * live-session count, hours, rank and price. Each accessor reads or writes its public field with
 * no checks, so a value the response leaves out stays 0, false or null.
 */
package com.melrato.app.bean.user;

import app.network.response.ApiResponse;

public class UserShareInfoResponse extends ApiResponse {

	public int get_proton_number;
	public int spend_proton_number;
	public int unlock_video_number;
	public int unlock_question_number;
	/**
	 * Kept as a String while the other skill values are int, so no numeric work is done on it
	 * here.
	 */
	public String max_skill_tree;
	public int finish_skill_number;
	/**
	 * Ranks are plain ints from the response, and nothing here ties them to the matching counts.
	 */
	public int finish_skill_rank;
	public int finish_question_number;
	public int finish_question_rank;
	public String max_question_tree;
	public int exam_number;
	public boolean is_winter_camp;
	public boolean is_summer_camp;
	public int live_number;
	/**
	 * live_hour is a String, unlike the int live_number, live_rank and live_price, so any
	 * arithmetic on it needs parsing by the caller.
	 */
	public String live_hour;
	public int live_rank;
	public int live_price;

	/**
	 * Accessor names keep the field's underscores, so exam_number pairs with getExam_number and
	 * setExam_number.
	 */
	public int getExam_number() {
		return exam_number;
	}

	public int getFinish_question_number() {
		return finish_question_number;
	}

	public int getFinish_question_rank() {
		return finish_question_rank;
	}

	public int getFinish_skill_number() {
		return finish_skill_number;
	}

	public int getFinish_skill_rank() {
		return finish_skill_rank;
	}

	public int getGet_proton_number() {
		return get_proton_number;
	}

	public String getLive_hour() {
		return live_hour;
	}

	public int getLive_number() {
		return live_number;
	}

	public int getLive_price() {
		return live_price;
	}

	public int getLive_rank() {
		return live_rank;
	}

	public String getMax_question_tree() {
		return max_question_tree;
	}

	public String getMax_skill_tree() {
		return max_skill_tree;
	}

	/**
	 * Spent and gained protons are stored separately, and no balance is computed here.
	 */
	public int getSpend_proton_number() {
		return spend_proton_number;
	}

	public int getUnlock_question_number() {
		return unlock_question_number;
	}

	public int getUnlock_video_number() {
		return unlock_video_number;
	}

	/**
	 * The boolean getters take an isIs_ prefix built from the field name, and both flags read
	 * false when the response lacks them.
	 */
	public boolean isIs_summer_camp() {
		return is_summer_camp;
	}

	public boolean isIs_winter_camp() {
		return is_winter_camp;
	}

	public void setExam_number(int exam_number) {
		this.exam_number = exam_number;
	}

	public void setFinish_question_number(int finish_question_number) {
		this.finish_question_number = finish_question_number;
	}

	public void setFinish_question_rank(int finish_question_rank) {
		this.finish_question_rank = finish_question_rank;
	}

	public void setFinish_skill_number(int finish_skill_number) {
		this.finish_skill_number = finish_skill_number;
	}

	public void setFinish_skill_rank(int finish_skill_rank) {
		this.finish_skill_rank = finish_skill_rank;
	}

	public void setGet_proton_number(int get_proton_number) {
		this.get_proton_number = get_proton_number;
	}

	public void setIs_summer_camp(boolean is_summer_camp) {
		this.is_summer_camp = is_summer_camp;
	}

	public void setIs_winter_camp(boolean is_winter_camp) {
		this.is_winter_camp = is_winter_camp;
	}

	public void setLive_hour(String live_hour) {
		this.live_hour = live_hour;
	}

	public void setLive_number(int live_number) {
		this.live_number = live_number;
	}

	public void setLive_price(int live_price) {
		this.live_price = live_price;
	}

	public void setLive_rank(int live_rank) {
		this.live_rank = live_rank;
	}

	public void setMax_question_tree(String max_question_tree) {
		this.max_question_tree = max_question_tree;
	}

	public void setMax_skill_tree(String max_skill_tree) {
		this.max_skill_tree = max_skill_tree;
	}

	public void setSpend_proton_number(int spend_proton_number) {
		this.spend_proton_number = spend_proton_number;
	}

	public void setUnlock_question_number(int unlock_question_number) {
		this.unlock_question_number = unlock_question_number;
	}

	public void setUnlock_video_number(int unlock_video_number) {
		this.unlock_video_number = unlock_video_number;
	}
}
