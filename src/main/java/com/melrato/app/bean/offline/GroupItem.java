/*
 * Serializable group entry that mixes raw snake_case fields with camelCase fields mapped through
 * @SerializedName. Its member list comes from one of two JSON fields, chosen by goodsType.
 */
package com.melrato.app.bean.offline;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class GroupItem implements Serializable {

    public int class_id;
    @SerializedName("goods_id")
    public long goodsId;
    public long duration;
    public int price;
    public long group_end_time;
    public int state;
    public int group_num;
    public List<MemberInfo> member_info;

    // Goods type 5 reads member_info, every other type reads members_info
    public List<MemberInfo> getMembers_info() {
        if (goodsType == 5) {
            // Both branches return an immutable empty list when their field is absent; the other
            // list is never used as a fallback.
            return member_info == null ? Collections.<MemberInfo>emptyList() : member_info;
        } else {
            return members_info == null ? Collections.<MemberInfo>emptyList() : members_info;
        }
    }

    /**
     * Writes members_info only, so when goodsType is 5 the getter reads member_info and ignores
     * this value.
     */
    public void setMembers_info(List<MemberInfo> members_info) {
        this.members_info = members_info;
    }

    /**
     * Gson fills this from the members_info key.
     */
    public List<MemberInfo> members_info;
    @SerializedName("create_at")
    public int createAt;
    public String template;
    @SerializedName("group_set_id")
    public int groupSetId;
    public int can_refund;
    @SerializedName("group_set_end_at")
    public int groupSetEndAt;
    public int group_id;

    @SerializedName("goods_type")
    public int goodsType;
    @SerializedName("end_at")
    public int endAt;

    @SerializedName("is_drop")
    public int isDrop;
    public String title;

    /**
     * MemberInfo must be Serializable too, because GroupItem's lists hold it and serializing a
     * GroupItem serializes those lists.
     */
    public static class MemberInfo implements Serializable {
        public String avatar;
        public long create_at;
        public int is_leader;
        public String name;
        public String order_no;
        public int state;
        public int user_id;
    }
}
