/*
 * Carries the shared view of one group purchase: the class and group details, the joined members
 * in MemberInfo and per sub class group prices in SubclassInfo.
 */
package com.melrato.app.bean.live;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class LiveGroupShareInfoResponse extends ApiResponse {

    public int group_id;
    public long create_at;
    public int state;
    public long price;
    public long original_price;
    public String desp;
    public String cover;
    public String title;
    public String subject_type;
    public int is_drop;
    public String template;
    public int group_num;
    public String short_desp;
    public String qr_code;
    public int qq_group;
    public int duration;
    public List<MemberInfo> member_info;
    public List<SubclassInfo> subclasses_info;
    public int class_id;
    public int can_open;
    public long end_at;

    public List<MemberInfo> getMember_info() {
        // Both list getters return the immutable Collections.EMPTY_LIST when the field is null, so
        // callers may loop over the result but must not add to it; the setters store the given
        // list as is.
        return member_info == null ? Collections.EMPTY_LIST : member_info;
    }

    public List<SubclassInfo> getSubclasses_info() {
        return subclasses_info == null ? Collections.EMPTY_LIST : subclasses_info;
    }

    public void setMember_info(List<MemberInfo> member_info) {
        this.member_info = member_info;
    }

    public void setSubclasses_info(List<SubclassInfo> subclasses_info) {
        this.subclasses_info = subclasses_info;
    }

    /**
     * One entry per member listed in member_info; is_leader and state are plain ints as sent.
     */
    public static class MemberInfo {
        public String order_no;
        public String avatar;
        public int user_id;
        public int is_leader;
        public int state;
    }

    public static class SubclassInfo {
        public int subclass_id;
        public long group_price;
    }
}
