/*
 * Serializable record of one ordered item: class and goods ids, title, teachers, time range,
 * material list, remaining sub-classes, three prices, union fields, a group marker, a cart
 * timestamp and a refund value. Every getter returns its field as stored, except
 * getMaterialInfoList, which swaps a null list for an empty one. No setter checks its input, so
 * every range and consistency rule is up to the code that fills the item.
 */
package app.order.detail2;

import com.melrato.app.bean.order.Order3;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class OrderItem implements Serializable {

    public String classId;
    public String goodsId;

    public String title;
    public String teachers;
    public String timeCycle;

    /**
     * Stored as raw longs; nothing here checks that the start comes before classEndTime.
     */
    public long classStartTime;
    public long classEndTime;

    public List<Order3.MaterialInfo> materialInfoList;

    /**
     * Set separately from leftSubCount; nothing keeps leftSubCount equal to this list's size.
     */
    public List<Integer> leftSubClassIds;

    /**
     * Held as an int, not a boolean. The meaning of each value is not defined here.
     */
    public int needAddress;
    public int leftSubCount;
    public int totalSubCount;
    /**
     * A long, kept apart from the int union_sort below; each has its own getter and setter.
     */
    public long unionGroupSort;
    public int activityType;

    /**
     * groupPrice, originalPrice and realPrice are independent ints; no code here derives one from
     * another or checks their order.
     */
    public int groupPrice;

    public int originalPrice;

    public int realPrice;

    public int goodsType;

    /**
     * Accessed through getUnionId and setUnionId, even though the field is named with an
     * underscore.
     */
    public String union_id;
    public int union_sort;

    public int isGroup;

    /**
     * Accessed through getInCartAt and setInCartAt.
     */
    public long in_cart_at;

    public int canRefund;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public long getClassEndTime() {
        return classEndTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLeftSubCount(int leftSubCount) {
        this.leftSubCount = leftSubCount;
    }

    public void setNeedAddress(int needAddress) {
        this.needAddress = needAddress;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setRealPrice(int realPrice) {
        this.realPrice = realPrice;
    }

    public void setClassEndTime(long classEndTime) {
        this.classEndTime = classEndTime;
    }

    /**
     * Unlike getMaterialInfoList, this can return null when no list was set.
     */
    public List<Integer> getLeftSubClassIds() {
        return leftSubClassIds;
    }

    public int getLeftSubCount() {
        return leftSubCount;
    }

    public List<Order3.MaterialInfo> getMaterialInfoList() {
        // The explicit type argument makes the empty list match the declared element type. The
        // empty list is immutable, while a list that was set is returned as the same reference.
        return materialInfoList == null ? Collections.<Order3.MaterialInfo>emptyList() : materialInfoList;
    }

    public int getNeedAddress() {
        return needAddress;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public String getTeachers() {
        return teachers;
    }

    public String getTimeCycle() {
        return timeCycle;
    }

    public int getTotalSubCount() {
        return totalSubCount;
    }

    public long getUnionGroupSort() {
        return unionGroupSort;
    }

    public String getUnionId() {
        return union_id;
    }

    public int getUnionSort() {
        return union_sort;
    }

    public void setTeachers(String teachers) {
        this.teachers = teachers;
    }

    public void setGroupPrice(int groupPrice) {
        this.groupPrice = groupPrice;
    }

    public long getClassStartTime() {
        return classStartTime;
    }

    public void setClassStartTime(long classStartTime) {
        this.classStartTime = classStartTime;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public int getGroupPrice() {
        return groupPrice;
    }

    public long getInCartAt() {
        return this.in_cart_at;
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setTotalSubCount(int totalSubCount) {
        this.totalSubCount = totalSubCount;
    }

    public void setUnionSort(int union_sort) {
        this.union_sort = union_sort;
    }

    public void setLeftSubClassIds(List<Integer> leftSubClassIds) {
        this.leftSubClassIds = leftSubClassIds;
    }

    public int getCanRefund() {
        return canRefund;
    }

    public void setInCartAt(long in_cart_at) {
        this.in_cart_at = in_cart_at;
    }

    public void setTimeCycle(String timeCycle) {
        this.timeCycle = timeCycle;
    }

    public void setUnionId(String union_id) {
        this.union_id = union_id;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setCanRefund(int canRefund) {
        this.canRefund = canRefund;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setUnionGroupSort(long unionGroupSort) {
        this.unionGroupSort = unionGroupSort;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setMaterialInfoList(List<Order3.MaterialInfo> materialInfoList) {
        this.materialInfoList = materialInfoList;
    }
}
