/*
 * Holds one registration record: a mode and gender code plus ids, token, names, student data,
 * phone and account strings. It can be moved between components as a Parcel. writeToParcel and the
 * Parcel constructor form a pair that must list the fields in the same order. CREATOR is the entry
 * point Android uses to rebuild instances. toString dumps every field, including the token, for
 * logging.
 */
package com.hz.hzlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description: hat注册信息
 */
public class HatRegisterEntity implements Parcelable {
    /**
     * Starts at 0 and keeps that value unless setRegisterMode is called or a Parcel supplies
     * another one.
     */
    private int registerMode = 0;
    private String rsId;
    private String schoolId;
    private String classId;
    private String token;
    private String cityName;
    private String schoolName;
    private String className;
    private String studentName;
    private String studentNumber;
    /**
     * Starts at 0, like registerMode. Both ints are written with writeInt, so any int value
     * survives the round trip.
     */
    private int gender = 0;
    private String rsCode;
    private String phoneNumber;
    private String account;

    /**
     * Leaves every String null and both ints 0. writeString accepts null and readString returns
     * it, so a blank record still parcels.
     */
    public HatRegisterEntity() {
    }

    public int getRegisterMode() {
        return registerMode;
    }

    public void setRegisterMode(int registerMode) {
        this.registerMode = registerMode;
    }

    public String getRsId() {
        return rsId;
    }

    public void setRsId(String rsId) {
        this.rsId = rsId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRsCode() {
        return rsCode;
    }

    public void setRsCode(String rsCode) {
        this.rsCode = rsCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside quotes, for example rsId='null', so it
        // cannot be told apart from the literal string "null".
        return "HatRegisterEntity{" +
                "registerMode=" + registerMode +
                ", rsId='" + rsId + '\'' +
                ", schoolId='" + schoolId + '\'' +
                ", classId='" + classId + '\'' +
                ", token='" + token + '\'' +
                ", cityName='" + cityName + '\'' +
                ", schoolName='" + schoolName + '\'' +
                ", className='" + className + '\'' +
                ", studentName='" + studentName + '\'' +
                ", studentNumber='" + studentNumber + '\'' +
                ", gender=" + gender +
                ", rsCode='" + rsCode + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", account='" + account + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format: one int, nine strings, one int, then three strings. A new
        // field must go in the same position here and in the Parcel constructor.
        dest.writeInt(this.registerMode);
        dest.writeString(this.rsId);
        dest.writeString(this.schoolId);
        dest.writeString(this.classId);
        dest.writeString(this.token);
        dest.writeString(this.cityName);
        dest.writeString(this.schoolName);
        dest.writeString(this.className);
        dest.writeString(this.studentName);
        dest.writeString(this.studentNumber);
        dest.writeInt(this.gender);
        dest.writeString(this.rsCode);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.account);
    }

    /**
     * Reads back in exactly the write order. If one step were moved or dropped, every later field
     * would get its neighbour's value, or the reads would run past the end.
     */
    public HatRegisterEntity(Parcel in) {
        this.registerMode = in.readInt();
        this.rsId = in.readString();
        this.schoolId = in.readString();
        this.classId = in.readString();
        this.token = in.readString();
        this.cityName = in.readString();
        this.schoolName = in.readString();
        this.className = in.readString();
        this.studentName = in.readString();
        this.studentNumber = in.readString();
        this.gender = in.readInt();
        this.rsCode = in.readString();
        this.phoneNumber = in.readString();
        this.account = in.readString();
    }

    /**
     * Android finds this field by its exact name CREATOR when unparcelling. newArray only
     * allocates a typed array of the requested size and leaves every slot null.
     */
    public static final Creator<HatRegisterEntity> CREATOR = new Creator<HatRegisterEntity>() {
        @Override
        public HatRegisterEntity createFromParcel(Parcel source) {
            return new HatRegisterEntity(source);
        }

        @Override
        public HatRegisterEntity[] newArray(int size) {
            return new HatRegisterEntity[size];
        }
    };
}
