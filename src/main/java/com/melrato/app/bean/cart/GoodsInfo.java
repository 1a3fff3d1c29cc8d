/*
 * Models one cart or catalog goods entry as a Serializable bean of public fields, mostly read and
 * written through plain getter and setter pairs. A few methods add logic. canBuy applies a quota
 * and remaining-price rule only to goods_type 5, and CartResponse.Data.getCanBuyCount counts
 * entries with the same rule. The list getters swap a null field for an empty list. getTimeCycle
 * parses the JSON in time_cycle with Gson into TimeCycle entries and joins the first begin with
 * the last end. Only the setters change state; every other method just reads fields.
 */
package com.melrato.app.bean.cart;

import android.text.TextUtils;

import com.melrato.app.bean.order.Order3;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoodsInfo implements Serializable{

    public int id;//商品表id，唯一标识
    public String cover;
    public int need_address;
    public int type;
    public String city;
    public int order_deadline_at;
    public String module_name;
    public List<Chapters> chapters;
    public long deadline_at;//截止购买时间戳
    public long sort;//排序用
    public int exam_id;//考试 id
    public int boarding_price;
    public long begin_at;
    public int begin_mail_at;
    public long end_at;
    public String teachers;
    public String short_desp;
    public int is_allot_ap;//是否分配 ap
    public int subclass_count;//子课程数
    public int is_activity;
    public int coupon_type;
    public String place;
    /**
     * Compared with ordered in canBuy, where the int ordered is widened to long. Example: quota 10
     * with ordered 10 fails the test, while quota 11 with ordered 10 passes.
     */
    public long quota;
    public long order_begin_at;
    public String subject_type;
    public int can_refund; //能否退款
    /**
     * Each list element maps Integer to Integer; getMaterial returns an empty list when this field
     * is null.
     */
    public List<Map<Integer, Integer>> material;
    public long update_cart_at;
    public int live_class_id;
    public String desp;
    public int term_of_validity;
    public String voice_intro;
    public String subject;
    public int clasno_id;
    public String grade;
    public int adCid;
    public int class_group_id;
    public long in_cart_at;//加入购物车时间戳

    public int limit_score;


    public String qr_code;
    public String goods_id;
    /**
     * Compared against quota in canBuy and in CartResponse.Data.getCanBuyCount for goods_type 5;
     * an entry stays buyable only while ordered is below quota.
     */
    public int ordered;
    public int price;
    public int order_state;
    public String intro_text;
    public int periods;
    public String qq_group_num;
    public String ad_pic;
    public String intro_link;
    public String camp_detail_link;
    /**
     * getMaterials_info turns a null here into an empty list, so callers can iterate without a
     * null check.
     */
    public List<Order3.MaterialInfo> materials_info;
    public int if_overdue;
    public String detail_link;
    public String virtual_price;
    /**
     * getTimeCycle skips parsing and returns an empty string when this equals the literal 无周期; a
     * null value does not match, so parsing goes on.
     */
    public String cycle;
    public int left_sub_count;//剩余子课程数
    /**
     * Must be above 0 for a goods_type 5 entry to pass canBuy; 0 or a negative value fails it.
     */
    public int left_sub_price;//剩余子课程价格
    /**
     * JSON array text of objects with begin_at and end_at strings, parsed again on every
     * getTimeCycle call rather than cached.
     */
    public String time_cycle;
    public String cntype;
    public int semester;
    public int online;


    public String union_id;
    public int tuition_service_charge;
    public int discount_number;
    public int discount_end;    //折扣截至时间



    /**
     * The value 5 selects the stricter rule in canBuy and CartResponse.Data.getCanBuyCount. Every
     * other value takes the lenient path, including 0 when the field was never set.
     */
    public int goods_type;
    public String class_id;
    public String title;

    /**
     * 0 counts as valid in the goods_type 5 rule and in the general count of
     * CartResponse.Data.getCanBuyCount; any nonzero value excludes the entry there.
     */
    public int is_invalid;


    /**
     * Returns true for every goods_type except 5 without looking at is_invalid, quota or price. So
     * an invalid entry of another type still reports true here, even though
     * CartResponse.Data.getCanBuyCount skips it.
     */
    public boolean canBuy(){
        if (goods_type == 5 ){
            // All three conditions must hold. Example: quota 20, ordered 19, left_sub_price 300
            // gives true, but ordered 20 or left_sub_price 0 gives false. When quota and ordered
            // are both 0, as when neither was set, 0 > 0 fails.
            return   is_invalid == 0 && quota > ordered && left_sub_price>0;
        } else {
            return true;
        }
    }



    /**
     * The plain getters below return the stored field as is; only the list getters replace null
     * with an empty list.
     */
    public int getAdCid() {
        return adCid;
    }

    public String getAd_pic() {
        return ad_pic;
    }

    public long getBegin_at() {
        return begin_at;
    }

    public int getBegin_mail_at() {
        return begin_mail_at;
    }

    public int getBoarding_price() {
        return boarding_price;
    }

    public String getCamp_detail_link() {
        return camp_detail_link;
    }

    public int getCan_refund() {
        return can_refund;
    }

    public List<Chapters> getChapters() {
        // Collections.EMPTY_LIST is a shared immutable list, so adding to the result when chapters
        // is null throws UnsupportedOperationException; assign a new list through setChapters
        // instead.
        return chapters == null ? Collections.EMPTY_LIST : chapters;
    }

    public String getCity() {
        return city;
    }

    public int getClasno_id() {
        return clasno_id;
    }

    public int getClass_group_id() {
        return class_group_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public String getCntype() {
        return cntype;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public String getCover() {
        return cover;
    }

    public String getCycle() {
        return cycle;
    }

    public long getDeadline_at() {
        return deadline_at;
    }

    public String getDesp() {
        return desp;
    }

    public String getDetail_link() {
        return detail_link;
    }

    public int getDiscount_end() {
        return discount_end;
    }

    public int getDiscount_number() {
        return discount_number;
    }

    public long getEnd_at() {
        return end_at;
    }

    public int getExam_id() {
        return exam_id;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public int getGoods_type() {
        return goods_type;
    }

    public String getGrade() {
        return grade;
    }

    public int getId() {
        return id;
    }

    public int getIf_overdue() {
        return if_overdue;
    }

    public long getIn_cart_at() {
        return in_cart_at;
    }

    public String getIntro_link() {
        return intro_link;
    }

    public String getIntro_text() {
        return intro_text;
    }

    public int getIs_activity() {
        return is_activity;
    }

    public int getIs_allot_ap() {
        return is_allot_ap;
    }

    public int getIs_invalid() {
        return is_invalid;
    }

    public int getLeft_sub_count() {
        return left_sub_count;
    }

    public int getLeft_sub_price() {
        return left_sub_price;
    }
    public int getLimit_score() {
        return limit_score;
    }

    public int getLive_class_id() {
        return live_class_id;
    }

    public List<Map<Integer, Integer>> getMaterial() {
        // Same empty-list rule as getChapters: the fallback is the shared raw immutable list, so
        // it is for reading only.
        return material == null ? Collections.EMPTY_LIST : material;
    }

    public List<Order3.MaterialInfo> getMaterials_info() {
        return materials_info == null ? Collections.EMPTY_LIST : materials_info;
    }

    public String getModule_name() {
        return module_name;
    }

    public int getNeed_address() {
        return need_address;
    }

    public int getOnline() {
        return online;
    }

    public long getOrder_begin_at() {
        return order_begin_at;
    }

    public int getOrder_deadline_at() {
        return order_deadline_at;
    }

    public int getOrder_state() {
        return order_state;
    }

    public int getOrdered() {
        return ordered;
    }

    public int getPeriods() {
        return periods;
    }

    public String getPlace() {
        return place;
    }

    public int getPrice() {
        return price;
    }

    public String getQq_group_num() {
        return qq_group_num;
    }

    public String getQr_code() {
        return qr_code;
    }

    public long getQuota() {
        return quota;
    }

    public int getSemester() {
        return semester;
    }

    public String getShort_desp() {
        return short_desp;
    }

    public long getSort() {
        return sort;
    }

    public int getSubclass_count() {
        return subclass_count;
    }

    public String getSubject() {
        return subject;
    }

    public String getSubject_type() {
        return subject_type;
    }

    public String getTeachers() {
        return teachers;
    }

    public int getTerm_of_validity() {
        return term_of_validity;
    }

    public String getTime_cycle() {
        return time_cycle;
    }

    /**
     * Builds a span string from time_cycle. When entries parse, it returns the first entry's
     * begin_at, a hyphen and the last entry's end_at; otherwise it returns an empty string.
     * Example: [{"begin_at":"08:00","end_at":"09:00"},{"begin_at":"14:00","end_at":"16:00"}] gives
     * 08:00-16:00.
     */
    public String getTimeCycle(){
        // Both conditions gate parsing. If time_cycle is null or empty, or cycle equals the
        // literal, the method returns the empty string at the end without touching Gson.
        if (!"无周期".equals(cycle) && !TextUtils.isEmpty(time_cycle)){
            // A new Gson parses the text into a List of TimeCycle. Text that is not valid JSON for
            // that shape makes fromJson throw, and this method does not catch it.
            List<TimeCycle> cycles = new Gson().fromJson(time_cycle,new TypeToken<List<TimeCycle>>(){}.getType());
            if (cycles != null && cycles.size() > 0){
                // Entries between the first and last are ignored, and the list order is taken as
                // given, not sorted. A missing begin_at or end_at reads as null, which string
                // concatenation writes out as null, for example null-16:00.
                return cycles.get(0).begin_at + "-" + cycles.get(cycles.size() -1).end_at;
            }
            // Reached when the JSON text is the literal null, which Gson maps to a null list, or
            // when it is an empty array.
            return "";
        }
        return "";
    }

    public String getTitle() {
        return title;
    }

    public int getTuition_service_charge() {
        return tuition_service_charge;
    }

    public int getType() {
        return type;
    }

    public String getUnion_id() {
        return union_id;
    }

    public long getUpdate_cart_at() {
        return update_cart_at;
    }

    public String getVirtual_price() {
        return virtual_price;
    }

    public String getVoice_intro() {
        return voice_intro;
    }

    public void setAdCid(int adCid) {
        this.adCid = adCid;
    }

    public void setAd_pic(String ad_pic) {
        this.ad_pic = ad_pic;
    }

    public void setBegin_at(long begin_at) {
        this.begin_at = begin_at;
    }

    public void setBegin_mail_at(int begin_mail_at) {
        this.begin_mail_at = begin_mail_at;
    }

    public void setBoarding_price(int boarding_price) {
        this.boarding_price = boarding_price;
    }

    public void setCamp_detail_link(String camp_detail_link) {
        this.camp_detail_link = camp_detail_link;
    }

    public void setCan_refund(int can_refund) {
        this.can_refund = can_refund;
    }

    public void setChapters(List<Chapters> chapters) {
        this.chapters = chapters;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClasno_id(int clasno_id) {
        this.clasno_id = clasno_id;
    }

    public void setClass_group_id(int class_group_id) {
        this.class_group_id = class_group_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setCntype(String cntype) {
        this.cntype = cntype;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setDeadline_at(long deadline_at) {
        this.deadline_at = deadline_at;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public void setDetail_link(String detail_link) {
        this.detail_link = detail_link;
    }

    public void setDiscount_end(int discount_end) {
        this.discount_end = discount_end;
    }

    public void setDiscount_number(int discount_number) {
        this.discount_number = discount_number;
    }

    public void setEnd_at(long end_at) {
        this.end_at = end_at;
    }

    public void setExam_id(int exam_id) {
        this.exam_id = exam_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setGoods_type(int goods_type) {
        this.goods_type = goods_type;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIf_overdue(int if_overdue) {
        this.if_overdue = if_overdue;
    }

    public void setIn_cart_at(long in_cart_at) {
        this.in_cart_at = in_cart_at;
    }

    public void setIntro_link(String intro_link) {
        this.intro_link = intro_link;
    }

    public void setIntro_text(String intro_text) {
        this.intro_text = intro_text;
    }

    public void setIs_activity(int is_activity) {
        this.is_activity = is_activity;
    }

    public void setIs_allot_ap(int is_allot_ap) {
        this.is_allot_ap = is_allot_ap;
    }

    public void setIs_invalid(int is_invalid) {
        this.is_invalid = is_invalid;
    }

    public void setLeft_sub_count(int left_sub_count) {
        this.left_sub_count = left_sub_count;
    }

    public void setLeft_sub_price(int left_sub_price) {
        this.left_sub_price = left_sub_price;
    }

    public void setLimit_score(int limit_score) {
        this.limit_score = limit_score;
    }

    public void setLive_class_id(int live_class_id) {
        this.live_class_id = live_class_id;
    }

    public void setMaterial(List<Map<Integer, Integer>> material) {
        this.material = material;
    }

    public void setMaterials_info(List<Order3.MaterialInfo> materials_info) {
        this.materials_info = materials_info;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }

    public void setNeed_address(int need_address) {
        this.need_address = need_address;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setOrder_begin_at(long order_begin_at) {
        this.order_begin_at = order_begin_at;
    }

    public void setOrder_deadline_at(int order_deadline_at) {
        this.order_deadline_at = order_deadline_at;
    }

    public void setOrder_state(int order_state) {
        this.order_state = order_state;
    }

    public void setOrdered(int ordered) {
        this.ordered = ordered;
    }

    public void setPeriods(int periods) {
        this.periods = periods;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setQq_group_num(String qq_group_num) {
        this.qq_group_num = qq_group_num;
    }

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public void setSemester(int semester) {
        this.semester = semester;
    }

    public void setShort_desp(String short_desp) {
        this.short_desp = short_desp;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setSubclass_count(int subclass_count) {
        this.subclass_count = subclass_count;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setSubject_type(String subject_type) {
        this.subject_type = subject_type;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public void setTerm_of_validity(int term_of_validity) {
        this.term_of_validity = term_of_validity;
    }

    public void setTime_cycle(String time_cycle) {
        this.time_cycle = time_cycle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTuition_service_charge(int tuition_service_charge) {
        this.tuition_service_charge = tuition_service_charge;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnion_id(String union_id) {
        this.union_id = union_id;
    }

    public void setUpdate_cart_at(long update_cart_at) {
        this.update_cart_at = update_cart_at;
    }

    public void setVirtual_price(String virtual_price) {
        this.virtual_price = virtual_price;
    }

    public void setVoice_intro(String voice_intro) {
        this.voice_intro = voice_intro;
    }
}
