/*
 * Bundles the exercise to open so it can travel in an Intent as a Parcelable: the parent and child
 * knowledge-point ids, their titles and the starting question index. writeToParcel and the reading
 * constructor must handle the five fields in the same order.
 */
package com.melrato.app.bean.exercise;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 打开做题页时传递的练习信息：知识点、标题和开始的题号。
 */
public class ExerciseTransPackage implements Parcelable {

    public int parent_id;
    public int child_id;
    public String title;
    public String parentTitle;
    public int question_index;

    /**
     * Empty constructor for building a package field by field with the setters.
     */
    public ExerciseTransPackage() {
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public int getChild_id() {
        return child_id;
    }

    public void setChild_id(int child_id) {
        this.child_id = child_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public int getQuestion_index() {
        return question_index;
    }

    public void setQuestion_index(int question_index) {
        this.question_index = question_index;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, int, String, String,
     * int. Reordering either side shifts every later value.
     */
    protected ExerciseTransPackage(Parcel in) {
        parent_id = in.readInt();
        child_id = in.readInt();
        title = in.readString();
        parentTitle = in.readString();
        question_index = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(parent_id);
        dest.writeInt(child_id);
        dest.writeString(title);
        dest.writeString(parentTitle);
        dest.writeInt(question_index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<ExerciseTransPackage> CREATOR = new Creator<ExerciseTransPackage>() {
        @Override
        public ExerciseTransPackage createFromParcel(Parcel in) {
            return new ExerciseTransPackage(in);
        }

        @Override
        public ExerciseTransPackage[] newArray(int size) {
            return new ExerciseTransPackage[size];
        }
    };
}
