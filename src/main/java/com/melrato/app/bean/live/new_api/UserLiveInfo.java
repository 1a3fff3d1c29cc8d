/*
 * Pairs the user's class list with a separate sub-class list in one Serializable object. Both
 * getters return the immutable empty list for a null field, so a fresh instance reads as two empty
 * lists.
 */
package com.melrato.app.bean.live.new_api;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 用户直播信息
 * 包括购买的课程和资格
 */
public class UserLiveInfo implements Serializable{
    public List<UserLiveClass> userLiveClassList;//用户所有购买的课程和资格
    /**
     * Each entry is a LiveSubClassLight, so its getState and getAppointment work on these records
     * too.
     */
    public List<LiveSubClassLight> userLiveSubClassList;//用户小课堂的权限
    public List<UserLiveClass> getUserLiveClassList() {
        return userLiveClassList==null?Collections.EMPTY_LIST:userLiveClassList;
    }

    public void setUserLiveClassList(List<UserLiveClass> userLiveClassList) {
        this.userLiveClassList = userLiveClassList;
    }

    public List<LiveSubClassLight> getUserLiveSubClassList() {
        return userLiveSubClassList==null?Collections.EMPTY_LIST:userLiveSubClassList;
    }

    public void setUserLiveSubClassList(List<LiveSubClassLight> userLiveSubClassList) {
        this.userLiveSubClassList = userLiveSubClassList;
    }
}
