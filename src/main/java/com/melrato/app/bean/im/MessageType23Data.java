/*
 * Gathers the payload fields of one message kind: class ids, duration, class items, live
 * questions, links, an id, a message type, a live union block, a type and points. Gson reads
 * liveUnion from the live_union key and each Union field from its snake_case key. List getters
 * never return null, substituting a shared immutable empty list.
 */
package com.melrato.app.bean.im;

import com.melrato.app.bean.ldl.liveroom.LiveQuestion;
import com.melrato.app.bean.live.UnionInfoBean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MessageType23Data {
    public int class_id;
    public int subclass_id;
    public int duration;
    public List<ClassListItem> class_list;
    public List<LiveQuestion> question;
    public List<Link> link;
    public int id;
    public int messageType;
    @SerializedName("live_union")
    public Union liveUnion;

    public int type;
    public int point;  //积分

    public int getClass_id() {
        return class_id;
    }

    /**
     * Returns Collections.EMPTY_LIST when class_list is null; that list is shared and immutable,
     * so callers must not add to it. getLink and getQuestion follow the same rule.
     */
    public List<ClassListItem> getClass_list() {
        return class_list == null ? Collections.EMPTY_LIST : class_list;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public List<Link> getLink() {
        return link == null ? Collections.EMPTY_LIST : link;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getPoint() {
        return point;
    }

    public List<LiveQuestion> getQuestion() {
        return question == null ? Collections.EMPTY_LIST : question;
    }

    public int getSubclass_id() {
        return subclass_id;
    }

    public int getType() {
        return type;
    }


    /**
     * Named getUnion rather than after the field; there is no matching setter, so liveUnion is
     * filled only by Gson or direct field access.
     */
    public Union getUnion() {
        return liveUnion;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setClass_list(List<ClassListItem> class_list) {
        this.class_list = class_list;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(List<Link> link) {
        this.link = link;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * Unlike setClass_list and setLink, normalizes null to the immutable empty list at set time,
     * so question is non-null after this call; later adds to getQuestion() then throw
     * UnsupportedOperationException.
     */
    public void setQuestion(List<LiveQuestion> question) {
        this.question = question == null ? Collections.EMPTY_LIST : question;
    }

    public void setSubclass_id(int subclass_id) {
        this.subclass_id = subclass_id;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Title and url pair for each entry in the link list; values are stored without checks.
     */
    public static class Link {
        public String title;
        public String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One class entry with begin and end times as longs, integer price and virtual price, and a
     * cart_exist flag read through isCart_exist.
     */
    public static class ClassListItem {

        public long begin_at;
        public boolean cart_exist;
        public int class_id;
        public long end_at;
        public String goods_id;
        public int price;
        public String subject;
        public int virtual_price;

        public long getBegin_at() {
            return begin_at;
        }

        public int getClass_id() {
            return class_id;
        }

        public long getEnd_at() {
            return end_at;
        }

        public String getGoods_id() {
            return goods_id;
        }

        public int getPrice() {
            return price;
        }

        public String getSubject() {
            return subject;
        }

        public int getVirtual_price() {
            return virtual_price;
        }

        public boolean isCart_exist() {
            return cart_exist;
        }

        public void setBegin_at(long begin_at) {
            this.begin_at = begin_at;
        }

        public void setCart_exist(boolean cart_exist) {
            this.cart_exist = cart_exist;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public void setEnd_at(long end_at) {
            this.end_at = end_at;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setVirtual_price(int virtual_price) {
            this.virtual_price = virtual_price;
        }
    }


    /**
     * Public-field pair of an answer string and its count, with no accessors; nothing in this
     * class uses it.
     */
    public static class AnswerCount implements Serializable {
        public String answer;
        public int count;
    }

    public static class Union {
        @SerializedName("union_id")
        public int unionId;

        @SerializedName("union_duration")
        public int unionDuration;

        @SerializedName("expire_time")
        public int expireTime;

        @SerializedName("union_info")
        public UnionInfoBean unionInfo;

        @SerializedName("union_quota")
        public int unionQuota;

        public int getExpireTime() {
            return expireTime;
        }

        public int getUnionDuration() {
            return unionDuration;
        }

        public int getUnionId() {
            return unionId;
        }

        public UnionInfoBean getUnionInfo() {
            return unionInfo;
        }

        public int getUnionQuota() {
            return unionQuota;
        }

        public void setUnionQuota(int unionQuota) {
            this.unionQuota = unionQuota;
        }
    }

}
