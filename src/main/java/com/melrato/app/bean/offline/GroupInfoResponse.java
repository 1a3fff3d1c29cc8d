/*
 * Gson-mapped models for group information. Each response holds one DataBean, which carries the
 * user's group record and a list of GroupItem entries. Static helpers parse a JSON array string
 * into typed lists. The collection getters return an empty list when a field is missing, and
 * getRestNum relies on that to count open slots.
 */
package com.melrato.app.bean.offline;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupInfoResponse {

    public DataBean data;

    public static List<GroupInfoResponse> arrayGroupInfoResponseFromData(String str) {
        // The anonymous TypeToken subclass keeps ArrayList<GroupInfoResponse> at runtime. A plain
        // class literal would lose the element type, and Gson would then build untyped maps.
        Type listType = new TypeToken<ArrayList<GroupInfoResponse>>() {
        }.getType();
        // A null or empty input string makes Gson return null, not an empty list.
        return new Gson().fromJson(str, listType);
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean dataBeans) {
        this.data = dataBeans;
    }

    public static class DataBean {

        @SerializedName("user_group")
        public UserGroupBean userGroup;
        public List<GroupItem> items;

        public static List<DataBean> arrayDataBeanFromData(String str) {
            Type listType = new TypeToken<ArrayList<DataBean>>() {
            }.getType();
            // Same approach as the outer helper, except the string must be a JSON array of data
            // objects, not of whole responses.
            return new Gson().fromJson(str, listType);
        }

        public List<GroupItem> getItems() {
            // A missing items field yields an immutable empty list. Callers can iterate it without
            // a null check but cannot add to the result.
            return items == null ? Collections.<GroupItem>emptyList() : items;
        }

        public UserGroupBean getUserGroup() {
            return userGroup;
        }

        public void setItems(List<GroupItem> itemsBeans) {
            this.items = itemsBeans;
        }

        public void setUserGroup(UserGroupBean userGroupBeans) {
            this.userGroup = userGroupBeans;
        }

        public static class UserGroupBean {

            @SerializedName("group_id")
            public int groupId;
            @SerializedName("user_id")
            public int userId;
            @SerializedName("class_id")
            public int classId;
            @SerializedName("from_user_id")
            public int fromUserId;
            @SerializedName("group_set_id")
            public int groupSetId;
            @SerializedName("goods_type")
            public int goodsType;
            /**
             * goodsId is read as a long, while the other ids here are ints.
             */
            @SerializedName("goods_id")
            public long goodsId;
            @SerializedName("order_no")
            public String orderNo;
            @SerializedName("order_state")
            public int orderState;
            @SerializedName("group_state")
            public int groupState;
            @SerializedName("is_leader")
            public int isLeader;
            @SerializedName("group_end_at")
            public int groupEndAt;
            @SerializedName("group_num")
            public int groupNum;
            @SerializedName("group_price")
            public int groupPrice;

            @SerializedName("member_info")
            public List<MemberInfoBean> memberInfo;

            public List<MemberInfoBean> getMemberInfo() {
                return memberInfo == null ? Collections.<MemberInfoBean>emptyList() : memberInfo;
            }

            /**
             * Open slots are groupNum minus the listed members. For example, groupNum 5 with 3
             * members gives 2. With no member_info it returns groupNum, and it goes negative if
             * more members are listed than groupNum.
             */
            public int getRestNum() {
                return this.groupNum - getMemberInfo().size();
            }

            public void setMemberInfo(List<MemberInfoBean> memberInfoBeans) {
                this.memberInfo = memberInfoBeans;
            }
        }

        /**
         * Has the same fields as UserGroupBean, minus group state, end time, group size, price and
         * the member list.
         */
        public static class MemberInfoBean {

            @SerializedName("group_id")
            public int groupId;
            @SerializedName("user_id")
            public int userId;
            @SerializedName("class_id")
            public int classId;
            @SerializedName("from_user_id")
            public int fromUserId;
            @SerializedName("group_set_id")
            public int groupSetId;
            @SerializedName("goods_type")
            public int goodsType;
            @SerializedName("goods_id")
            public long goodsId;
            @SerializedName("order_no")
            public String orderNo;
            @SerializedName("order_state")
            public int orderState;
            @SerializedName("is_leader")
            public int isLeader;

        }
    }


}
