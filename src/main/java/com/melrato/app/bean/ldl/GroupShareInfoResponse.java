/*
 * Maps a group-share response into two parts: the goods being sold and the state of one group
 * purchase. Data holds one GoodsInfo and one GroupInfo, and each of them carries its lists of
 * chapters, group settings or members. Every nested class is Serializable, so a whole response can
 * be stored or passed on as one object graph.
 */
package com.melrato.app.bean.ldl;

import com.melrato.app.bean.cart.Chapters;
import com.melrato.app.bean.live.LiveGroupShareInfoResponse;

import app.network.response.OfflineCacheResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class GroupShareInfoResponse extends OfflineCacheResponse {
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created and deserialized without an enclosing
     * GroupShareInfoResponse.
     */
    public static class Data implements Serializable {

        public GoodsInfo goods_info;
        public GroupInfo group_info;

        public GoodsInfo getGoods_info() {
            return goods_info;
        }

        public GroupInfo getGroup_info() {
            return group_info;
        }

        public void setGoods_info(GoodsInfo goods_info) {
            this.goods_info = goods_info;
        }

        public void setGroup_info(GroupInfo group_info) {
            this.group_info = group_info;
        }
    }

    /**
     * Inherits all members of LiveGroupShareInfoResponse and adds goods-specific fields;
     * serializing it also writes the inherited state.
     */
    public static class GoodsInfo extends LiveGroupShareInfoResponse {
        public String city;
        public String course_belong;
        public int difficult;
        public String goods_id;

        public int goods_type;
        public String grade;
        public int online;
        public String place;
        public String qq_group_num;
        public int virtual_price;
        public int order_begin_at;
        public long begin_at;
        public List<Chapters> chapters;
        /**
         * One entry per group option that the goods offers, each holding its own price, group
         * setting and end time.
         */
        public List<GroupSetting> group_setting;
        public String time_cycle;

        public List<Chapters> getChapters() {
            return chapters;
        }

        public List<GroupSetting> getGroup_setting() {
            return group_setting;
        }

        public String getTime_cycle() {
            return time_cycle;
        }

        public void setChapters(List<Chapters> chapters) {
            this.chapters = chapters;
        }

        public void setGroup_setting(List<GroupSetting> group_setting) {
            this.group_setting = group_setting;
        }

        public void setTime_cycle(String time_cycle) {
            this.time_cycle = time_cycle;
        }
    }

    public static class GroupSetting implements Serializable {
        public int group_price;
        public int group_set;
        public int group_end_time;

    }


    public static class GroupInfo implements Serializable {

        public long goods_id;
        public String title;
        public int can_open;
        public int can_refund;
        public int goods_type;
        public int price;
        public int create_at;
        public int duration;
        public int group_id;
        public int end_at;
        public int is_drop;
        public int group_set_end_at;
        public int group_set_id;
        public int group_num;
        public int class_id;

        /**
         * Members reuse the MemberInfo type from the live response, so both responses share one
         * member shape.
         */
        public List<LiveGroupShareInfoResponse.MemberInfo> member_info;
        public int state;

        public List<LiveGroupShareInfoResponse.MemberInfo> getMember_info() {
            return member_info;
        }

        public void setMember_info(List<LiveGroupShareInfoResponse.MemberInfo> member_info) {
            // A null list is replaced with the shared immutable empty list, so later reads need no
            // null check but adding to it throws UnsupportedOperationException. The public field
            // can still be set to null directly, which skips this guard.
            this.member_info = member_info == null ? Collections.EMPTY_LIST : member_info;
        }
    }
}
