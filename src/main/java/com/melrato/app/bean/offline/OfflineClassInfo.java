/*
 * Holds one class listing that Gson decodes from JSON, with @SerializedName mapping the snake_case
 * keys and the nested ActivityInfoBean, GoodsListBean and SubsInfoBean types carrying discount,
 * goods and sub-class rows. Beyond plain accessors, a few methods derive display state from the
 * fields and the device clock. getCourseOrderStatus turns quota, ordered, orderBeginAt and preDays
 * into a label and colour code. getClassState_ and getClassState classify the time against beginAt
 * and endAt. getState combines orderBeginAt, preDays, orderDeadLineAt, realPrice and the latest
 * sub-class start. Every time field these methods read is compared against the clock in epoch
 * seconds, that is, milliseconds divided by 1000.
 */
package com.melrato.app.bean.offline;

import android.text.TextUtils;
import android.util.Log;

import com.melrato.app.bean.cart.Teachers_info;
import com.melrato.app.bean.cart.TimeCycle;
import com.melrato.app.bean.ldl.CourseOrderStatus;

import app.util.PriceFormatter;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class OfflineClassInfo implements Serializable{

	@SerializedName("teachers_info")
	public List<Teachers_info> teachersInfo;

	/**
	 * Never returns null: a missing teachers_info key yields Collections.emptyList(), which is
	 * immutable, so callers must not add to the returned list in that case.
	 */
	public List<Teachers_info> getTeachersInfo() {
		return teachersInfo == null ? Collections.<Teachers_info>emptyList() : teachersInfo;
	}

	public void setTeachersInfo(List<Teachers_info> teachersInfo) {
		this.teachersInfo = teachersInfo;
	}

	@SerializedName("class_id")
	public int classId;
	public String title;
	public String desp;
	@SerializedName("subject_type")
	public String subjectType;
	public String grade;
	public int difficult;
	/**
	 * Epoch seconds; getClassState_ compares this and endAt with System.currentTimeMillis()/1000.
	 */
	@SerializedName("begin_at")
	public int beginAt;
	@SerializedName("end_at")
	public int endAt;
	/**
	 * Epoch seconds when ordering opens; a zero or past value leaves the quota label of
	 * getCourseOrderStatus in place.
	 */
	@SerializedName("order_begin_at")
	public int orderBeginAt;
	public String city;
	public int quota;
	public int ordered;
	public String teacher;
	public String cycle;
	public int price;
	@SerializedName("real_price")
	public int realPrice;
	public int service_type;
	@SerializedName("sub_type")
	public int subType;
	public String season;
	public int online;
	@SerializedName("course_belong")
	public String courseBelong;
	@SerializedName("activity_type")
	public int activityType;
	@SerializedName("activity_info")
	public ActivityInfoBean activityInfo;
	@SerializedName("order_no")
	public String orderNo;
	@SerializedName("order_dead_line_at")
	public int orderDeadLineAt;
	public int buySubCount;

	@SerializedName("time_cycle")
	public String timeCycle;
	@SerializedName("subs_info")
	public List<SubsInfoBean> subsInfo;
	public String module;
	public boolean isBuy;
	public boolean cart_exist;

	@SerializedName("order_state")
	public int orderState;
	@SerializedName("pre_days")
	public int preDays;

	@SerializedName("user_state")
	public int userState;

	@SerializedName("goods_id")
	public String goodsId;

	public int leftSubClassPrice; //当前价格(剩余小课)
	public int leftSubClassGroupPrice; //当前团购价格(剩余小课)
	public List<Integer> leftSubClassIds ; //报名小课ID列表(剩余小课)

	/**
	 * Parses a JSON array into an ArrayList of this class. The TypeToken keeps the element type,
	 * which erasure would otherwise hide from Gson. Malformed JSON makes Gson throw
	 * JsonSyntaxException.
	 */
	public static List<OfflineClassInfo> arrayOfflineClassInfoFromData(String str) {

		Type listType = new TypeToken<ArrayList<OfflineClassInfo>>(){}.getType();

		return new Gson().fromJson(str, listType);
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public String getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public int getDifficult() {
		return difficult;
	}

	public void setDifficult(int difficult) {
		this.difficult = difficult;
	}

	public int getBeginAt() {
		return beginAt;
	}

	public void setBeginAt(int beginAt) {
		this.beginAt = beginAt;
	}

	public int getEndAt() {
		return endAt;
	}

	public void setEndAt(int endAt) {
		this.endAt = endAt;
	}

	public int getOrderBeginAt() {
		return orderBeginAt;
	}

	public void setOrderBeginAt(int orderBeginAt) {
		this.orderBeginAt = orderBeginAt;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getQuota() {
		return quota;
	}

	public void setQuota(int quota) {
		this.quota = quota;
	}

	public int getOrdered() {
		return ordered;
	}

	public void setOrdered(int ordered) {
		this.ordered = ordered;
	}

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getRealPrice() {
		return realPrice;
	}

	public void setRealPrice(int realPrice) {
		this.realPrice = realPrice;
	}

	public int getService_type() {
		return service_type;
	}

	public void setService_type(int service_type) {
		this.service_type = service_type;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public String getSeason() {
		return season;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getCourseBelong() {
		return courseBelong;
	}

	public void setCourseBelong(String courseBelong) {
		this.courseBelong = courseBelong;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	public ActivityInfoBean getActivityInfo() {
		return activityInfo;
	}

	public void setActivityInfo(ActivityInfoBean activityInfo) {
		this.activityInfo = activityInfo;
	}


	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getOrderDeadLineAt() {
		return orderDeadLineAt;
	}

	public void setOrderDeadLineAt(int orderDeadLineAt) {
		this.orderDeadLineAt = orderDeadLineAt;
	}

	public int getBuySubCount() {
		return buySubCount;
	}

	public void setBuySubCount(int buySubCount) {
		this.buySubCount = buySubCount;
	}

	public boolean isBuy() {
		return isBuy;
	}

	public void setBuy(boolean buy) {
		isBuy = buy;
	}


	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public int getPreDays() {
		return preDays;
	}

	public void setPreDays(int preDays) {
		this.preDays = preDays;
	}

	public int getUserState() {
		return userState;
	}

	public void setUserState(int userState) {
		this.userState = userState;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * Builds the label and colorState (0, 1 or 2) in two passes: first from how full the class is,
	 * then, if ordering has not opened yet, by replacing both with the not-started text.
	 */
	public CourseOrderStatus getCourseOrderStatus(){
		CourseOrderStatus status = new CourseOrderStatus();
		long current = Calendar.getInstance().getTimeInMillis();
		// Counts whole days until ordering opens, using long division that truncates: opening 3.5
		// days ahead gives 3, so with preDays 5 pre-registration counts as possible.
		boolean canPreRegist = (orderBeginAt-current/1000)/(24*60*60)<preDays;
		int mQuota = getQuota();
		// The zero check keeps the division from running on an empty quota. The float cast keeps
		// the fraction, so 46 of 50 gives 0.92.
		float percent = mQuota ==0  ? 0 : (float) getOrdered()/getQuota();
		// The class counts as full when there is no quota, when every seat is taken, or when
		// ordered exceeds quota. The last test catches overbooking, where percent goes past 1 and
		// so no longer equals 1.
		if (mQuota==0||percent==1||(mQuota-getOrdered())<0){
			status.text = "名额已满";
			status.colorState = 2;
		}else if (percent>0.9){
			status.text = "剩余名额："+(mQuota-getOrdered());
			status.colorState = 1;
		}
		else if ((mQuota-getOrdered())<10){
			status.text = "剩余名额："+(mQuota-getOrdered());
			status.colorState = 1;
		}else if (percent>0.7){
			status.text = "即将满员";
			status.colorState = 1;
		}else {
			status.text = "正在热报";
			status.colorState = 0;
		}

		// Applied last so it overrides any quota label; an orderBeginAt of zero skips it.
		if(orderBeginAt>0&&orderBeginAt>current/1000){
			status.text = "报名未开始" + (canPreRegist ? "可提前报名" : "");
			status.colorState = canPreRegist ? 0 : 2;
		}
		return status;
	}
	//0:未开始 1:进行中 2:已结束
	public int getClassState_(){
		// Each comparison is strict, so a current time exactly equal to beginAt or endAt falls
		// through to the final return of 0.
		long current = System.currentTimeMillis()/1000;
		if (current<beginAt){
			return 0;
		}else if (current>beginAt&&current<endAt){
			return 1;
		}else if (current>endAt){
			return 2;
		}
		return 0;
	}
	/**
	 * Maps the code from getClassState_ to its label, starting from the not-started text so any
	 * code without a case keeps it.
	 */
	public String getClassState(){
		String state = "未开始";
		switch (getClassState_()){
			case 0:
				state = "未开始";
				break;
			case 1:
				state = "进行中";
				break;
			case 2:
				state = "已结束";
				break;
			case 3:
				state = "已过期";
				break;
		}
		return state;
	}

	public void setLeftSubClassPrice(int leftSubClassPrice) {
		this.leftSubClassPrice = leftSubClassPrice;
	}

	public void setLeftSubClassGroupPrice(int leftSubClassGroupPrice) {
		this.leftSubClassGroupPrice = leftSubClassGroupPrice;
	}

	public void setLeftSubClassIds(List<Integer> leftSubClassIds) {
		this.leftSubClassIds = leftSubClassIds;
	}

	public int getLeftSubClassPrice() {
		return leftSubClassPrice;
	}

	public int getLeftSubClassGroupPrice() {
		return leftSubClassGroupPrice;
	}

	public List<Integer> getLeftSubClassIds() {
		return leftSubClassIds;
	}

	/**
	 * Returns 0, 1 or 2 from the clock and the class fields. subsInfo must be non-null and
	 * non-empty, since Collections.max throws NoSuchElementException on an empty list.
	 */
	public int getState(){
		long current = System.currentTimeMillis() / 1000;
		// The comparator never returns 0, so when several sub-classes share the same beginAt any
		// one of them may be picked. The beginAt read off the result is the same either way.
		int lastSubClassStartTime = Collections.max(getSubsInfo(), new Comparator<SubsInfoBean>() {
			@Override
			public int compare(SubsInfoBean subsInfoBean, SubsInfoBean t1) {
				return (subsInfoBean.getBeginAt()-t1.getBeginAt())>0 ? 1 : -1;
			}
		}).getBeginAt();
		Log.d("livedetail","最大小课开始时间： "+lastSubClassStartTime);
		if (current < orderBeginAt) { //还未开始报名
			// Pre-order window: with preDays 3 and ordering 2 days away, the current time plus 3
			// days reaches orderBeginAt, so 1 is returned. With ordering 4 days away, the result
			// is 0.
			if(preDays>0) {
				Calendar interval = Calendar.getInstance();
				// preDays*24*60*60 is computed in int, added to the long seconds, then scaled to
				// milliseconds for the Date. Reading getTimeInMillis()/1000 back yields that same
				// seconds value.
				interval.setTime(new Date((current+preDays*24*60*60)*1000L));
				Log.d("livedetail", "vip 开始时间" + interval.toString());
				boolean canPreOrder = ((interval.getTimeInMillis()/1000)>=orderBeginAt);
				if(canPreOrder)
					return 1;
			}
			return 0;
		}else if(current >= orderBeginAt && current < lastSubClassStartTime){
			return 1;
		}else if(current<lastSubClassStartTime){
			if(orderDeadLineAt>0&&(current>=orderDeadLineAt)){
				return 2;
			}else{
				if(realPrice==0)
					return 2; //免费
				return 0;
			}
		}
		// Once the current time reaches the latest sub-class start, the result is 2.
		return 2;
	}

	/**
	 * Nested under activity_info; goodsList holds its GoodsListBean rows.
	 */
	public static class ActivityInfoBean implements Serializable {

		public long begin_at;
		public String desp;
		public int discount_type;
		public int discount_val;
		public int end_at;
		public int total_price;
		public String title;

		@SerializedName("group_set_id")
		public int groupSetId;
		public int duration;
		@SerializedName("group_price")
		public int groupPrice;
		@SerializedName("group_end_time")
		public int groupEndTime;
		@SerializedName("can_open")
		public int canOpen;
		@SerializedName("is_drop")
		public int isDrop;
		@SerializedName("group_num")
		public int groupNum;
		@SerializedName("group_set")
		public int groupSet;

		public static List<ActivityInfoBean> arrayActivityInfoBeanFromData(String str) {

			Type listType = new TypeToken<ArrayList<ActivityInfoBean>>(){}.getType();

			return new Gson().fromJson(str, listType);
		}

		@SerializedName("goods_list")
		public List<GoodsListBean> goodsList;

		public int getCanOpen() {
			return canOpen;
		}

		public void setCanOpen(int canOpen) {
			this.canOpen = canOpen;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public int getGroupEndTime() {
			return groupEndTime;
		}

		public void setGroupEndTime(int groupEndTime) {
			this.groupEndTime = groupEndTime;
		}

		public int getDuration() {
			return duration;
		}

		public int getGroupSet() {
			return groupSet;
		}

		public void setGroupSet(int groupSet) {
			this.groupSet = groupSet;
		}

		public int getGroupNum() {
			return groupNum;
		}

		public void setGroupNum(int groupNum) {
			this.groupNum = groupNum;
		}

		public int getIsDrop() {
			return isDrop;
		}

		public void setIsDrop(int openGroup) {
			this.isDrop = openGroup;
		}

		public int getGroupPrice() {
			return groupPrice;
		}

		public void setGroupPrice(int groupPrice) {
			this.groupPrice = groupPrice;
		}

		public int getGroupSetId() {
			return groupSetId;
		}

		public void setGroupSetId(int groupSetId) {
			this.groupSetId = groupSetId;
		}

		public List<GoodsListBean> getGoodsList() {
			return goodsList;
		}

		public void setGoodsList(List<GoodsListBean> goodsList) {
			this.goodsList = goodsList;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * With discount_type 1, discount_val is read in tenths: 80 prints as 8 and 85 as 8.5 via
		 * %.1f. Any other type prints discount_val through PriceFormatter after its currency
		 * symbol.
		 */
		public String getDiscountStr(){
			return discount_type==1 ? (discount_val%10==0 ? "联报"+discount_val/10+"折" :
					"联报"+String.format("%.1f",discount_val*1.0f/10.0f)+"折") : "联报直减"+ PriceFormatter.SYMBOL + PriceFormatter.format(discount_val);
		}

		public static class GoodsListBean implements Serializable {

			@SerializedName("goods_id")
			public long goodsId; //报名单元id
			@SerializedName("goods_type")
			public int goodsType;
			@SerializedName("class_id")
			public int classId; //课程id

			public static List<GoodsListBean> arrayGoodsListBeanFromData(String str) {

				Type listType = new TypeToken<ArrayList<GoodsListBean>>(){}.getType();

				return new Gson().fromJson(str, listType);
			}

			public long getGoodsId() {
				return goodsId;
			}

			public void setGoodsId(long goodsId) {
				this.goodsId = goodsId;
			}

			public int getGoodsType() {
				return goodsType;
			}

			public void setGoodsType(int goodsType) {
				this.goodsType = goodsType;
			}

			public int getClassId() {
				return classId;
			}

			public void setClassId(int classId) {
				this.classId = classId;
			}
		}
	}

	/**
	 * One sub-class row from subs_info; getState reads beginAt from these rows as epoch seconds.
	 */
	public static class SubsInfoBean implements Serializable {
		@SerializedName("begin_at")
		public int beginAt;
		@SerializedName("end_at")
		public int endAt;
		public boolean isBuy;
		@SerializedName("subclass_id")
		public int subclassId;
		@SerializedName("teacher_id")
		public int teacherId;

		/**
		 * Returns the stored array itself, so a caller's changes to it show in this bean.
		 */
		public long[] getOverTimeInterval() {
			return overTimeInterval;
		}

		public void setOverTimeInterval(long[] overTimeInterval) {
			this.overTimeInterval = overTimeInterval;
		}

		public long[] overTimeInterval;

		public static List<SubsInfoBean> arraySubsInfoBeanFromData(String str) {

			Type listType = new TypeToken<ArrayList<SubsInfoBean>>(){}.getType();

			return new Gson().fromJson(str, listType);
		}

		public int getBeginAt() {
			return beginAt;
		}

		public void setBeginAt(int beginAt) {
			this.beginAt = beginAt;
		}

		public int getEndAt() {
			return endAt;
		}

		public void setEndAt(int endAt) {
			this.endAt = endAt;
		}

		public boolean isBuy() {
			return isBuy;
		}

		public void setBuy(boolean buy) {
			isBuy = buy;
		}

		public int getSubclassId() {
			return subclassId;
		}

		public void setSubclassId(int subclassId) {
			this.subclassId = subclassId;
		}

		public int getTeacherId() {
			return teacherId;
		}

		public void setTeacherId(int teacherId) {
			this.teacherId = teacherId;
		}

		public int getSubIndex() {
			return subIndex;
		}

		public void setSubIndex(int subIndex) {
			this.subIndex = subIndex;
		}

		@SerializedName("sub_index")
		public int subIndex; //小课编号
		@SerializedName("teacher_name")
		public String teacherName;
		public boolean cart_exist;
		@SerializedName("price")
		public int price;
		public int getPrice() {
			return price;
		}

		public void setPrice(int price) {
			this.price = price;
		}

		public String getTeacherName() {
			return teacherName;
		}

		public void setTeacherName(String teacherName) {
			this.teacherName = teacherName;
		}
	}



	/**
	 * Parses timeCycle as a JSON list of TimeCycle and joins the first entry's begin_at with the
	 * last entry's end_at, taking the list order as given. An empty field or an empty list gives
	 * an empty string, and malformed JSON makes Gson throw.
	 */
	public String getTimeCycle(){
		if(!TextUtils.isEmpty(timeCycle)) {
			List<TimeCycle> list = new Gson().fromJson(
					timeCycle, new TypeToken<List<TimeCycle>>(){}.getType()
			);
			if(list!=null&&list.size()>0){
				return list.get(0).begin_at+"-"+ list.get(list.size()-1).end_at;
			}
		}
		return "";
	}

	public void setTimeCycle(String timeCycle) {
		this.timeCycle = timeCycle;
	}

	public List<SubsInfoBean> getSubsInfo() {
		return subsInfo;
	}

	public void setSubsInfo(List<SubsInfoBean> subsInfo) {
		this.subsInfo = subsInfo;
	}

	public boolean isCart_exist() {
		return cart_exist;
	}

	public void setCart_exist(boolean cart_exist) {
		this.cart_exist = cart_exist;
	}
}
