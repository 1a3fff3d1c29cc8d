/*
 * Serializable holder for one group of order items, with the group's prices, course labels, union
 * entries, a source value and a sub-class flag. Callers fill it through public fields or setters
 * and read it through getters. Only two getters change what they return: getUnionInfos gives an
 * empty list when no union list is set, and getCourseBelong gives a fixed fallback label when
 * courseBelong is null.
 */
package app.order.detail2;

import com.melrato.app.bean.live.GetUnionResponse;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class OrderGroup implements Serializable {
    /**
     * Starts at -1 and stays there until setGroupId is called, so -1 means no id was given.
     */
    public int groupId = -1;

    public String courseType, courseBelong;

    public int price;

    /**
     * Read and written only through getTotalPrice and setTotalPrice; getPrice and setPrice use the
     * separate price field, and nothing here ties the two values together.
     */
    public int total_price;

    public List<OrderItem> items;

    public List<GetUnionResponse.Data> unionInfos;

    public int from;

    /**
     * False until setStartedOrFinishedSubClass(true); read through isStartedOrFinishedSubClass.
     */
    public boolean hasStartedOrFinishedSubClass = false;

    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getGroupId() {
        return groupId;
    }

    public List<OrderItem> getItems() {
        return items;
    }

    public int getPrice() {
        return price;
    }

    public int getTotalPrice() {
        return total_price;
    }

    public List<GetUnionResponse.Data> getUnionInfos() {
        // When no list was set, callers get an empty immutable list, so they can loop without a
        // null check but cannot add to it. A list that was set is returned as the same reference,
        // so changes through it change this group.
        if (unionInfos == null) {
            return java.util.Collections.emptyList();
        } else {
            return unionInfos;
        }
    }

    public boolean isStartedOrFinishedSubClass() {
        return hasStartedOrFinishedSubClass;
    }

    public void setStartedOrFinishedSubClass(boolean hasStartedOrFinishedSubClass) {
        this.hasStartedOrFinishedSubClass = hasStartedOrFinishedSubClass;
    }

    public void setUnionInfos(List<GetUnionResponse.Data> unionInfos) {
        this.unionInfos = unionInfos;
    }

    public int getFrom() {
        return from;
    }

    public void setTotalPrice(int total_price) {
        this.total_price = total_price;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getCourseType() {
        return courseType;
    }

    public String getCourseBelong() {
        // courseType has no such fallback and can still come back as null.
        return courseBelong == null ? "未知" : courseBelong;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    public void setCourseBelong(String courseBelong) {
        this.courseBelong = courseBelong;
    }
}
