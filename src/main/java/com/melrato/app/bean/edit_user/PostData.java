/*
 * Carries a user's editable profile fields. create fills a new instance by calling each matching
 * UserInfo getter once, so later changes to that UserInfo's fields do not reach the copy.
 */
package com.melrato.app.bean.edit_user;

import com.melrato.app.bean.user.UserInfo;

public class PostData {
    public String   real_name;
    public String   nickname;
    public int gender;
    public String   birthdate;
    public String   graduation_year;
    public String   province;
    public String   school;
    public String   signature;

    /**
     * userInfo must not be null, or the first getter call throws NullPointerException; gender is
     * copied as an int, the rest as String references.
     */
    public static PostData create(UserInfo userInfo) {
        PostData postData = new PostData();
        postData.real_name = userInfo.getReal_name();
        postData.nickname = userInfo.getNickname();
        postData.gender = userInfo.getGender();
        postData.birthdate = userInfo.getBirthdate();
        postData.graduation_year = userInfo.getGraduation_year();
        postData.province = userInfo.getProvince();
        postData.school = userInfo.getSchool();
        postData.signature = userInfo.getSignature();
        return postData;
    }
}
