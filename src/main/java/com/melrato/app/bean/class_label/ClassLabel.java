/*
 * Holds a label id and a name. Only the name has a setter, so code can fill it in after the object
 * is built.
 */
package com.melrato.app.bean.class_label;

import java.io.Serializable;

/**
 * 课程上的标签；label_name 由客户端按标签列表填写。
 */
public class ClassLabel implements Serializable {

    public int id;
    public String label_name;

    public int getId() {
        return id;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }
}
