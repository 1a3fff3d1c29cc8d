/*
 * Carries a course id, its two ancestor ids and names, and a progress value between Android
 * components through Parcelable. writeToParcel and the Parcel constructor handle the same six
 * fields in the same order, and CREATOR is what Android calls to rebuild an instance. The empty
 * constructor and setters let a caller fill the object before sending it.
 */
package com.melrato.app.bean.course;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开课程页时传递的课程信息：课程 id 及其上两级知识点。
 */
public class CourseTransPackage implements Parcelable {

    public int id;
    public int parent_id;
    public int top_parent_id;
    public String course_name;
    public String parent_name;
    public int progress;

    public CourseTransPackage() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getTop_parent_id() {
        return top_parent_id;
    }

    public void setTop_parent_id(int top_parent_id) {
        this.top_parent_id = top_parent_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the ints id, parent_id and
     * top_parent_id, then both strings, then progress. Adding or reordering a field on only one
     * side shifts the values into the wrong fields.
     */
    protected CourseTransPackage(Parcel in) {
        id = in.readInt();
        parent_id = in.readInt();
        top_parent_id = in.readInt();
        course_name = in.readString();
        parent_name = in.readString();
        progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(parent_id);
        dest.writeInt(top_parent_id);
        dest.writeString(course_name);
        dest.writeString(parent_name);
        dest.writeInt(progress);
    }

    @Override
    public int describeContents() {
        // Nothing here holds file descriptors, so no content flags are set.
        return 0;
    }

    public static final Creator<CourseTransPackage> CREATOR = new Creator<CourseTransPackage>() {
        @Override
        public CourseTransPackage createFromParcel(Parcel in) {
            return new CourseTransPackage(in);
        }

        @Override
        public CourseTransPackage[] newArray(int size) {
            // Android uses this to create typed arrays, and each slot starts as null.
            return new CourseTransPackage[size];
        }
    };
}
