/*
 * Mutable row pairing a knowledge-point id and name with its wrong-question count. Every field has
 * both a getter and a setter, so the row can be assembled in code field by field.
 */
package com.melrato.app.bean.questions;

import java.io.Serializable;

/**
 * 错题本的一个知识点及其错题数
 */
public class WrongTreeItem implements Serializable {

    public String id;
    public String name;
    public int wrongNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWrongNum() {
        return wrongNum;
    }

    public void setWrongNum(int wrongNum) {
        this.wrongNum = wrongNum;
    }
}
