/*
 * Request body naming a class, a subclass and a goods type; the constructor sets all three public
 * fields, and the setters can change them later.
 */
package com.melrato.app.bean.live;

public class EnterClassBody {
    public int class_id;
    public int subclass_id;
    public int goods_type;

    /**
     * Argument order is class, subclass, then goods type; swapping two of these ints still
     * compiles without warning.
     */
    public EnterClassBody(int classId, int subclassId, int goodsType) {
        this.class_id = classId;
        this.subclass_id = subclassId;
        this.goods_type = goodsType;
    }

    public int getClass_id() {
        return class_id;
    }

    public int getGoods_type() {
        return goods_type;
    }

    public int getSubclass_id() {
        return subclass_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public void setGoods_type(int goods_type) {
        this.goods_type = goods_type;
    }

    public void setSubclass_id(int subclass_id) {
        this.subclass_id = subclass_id;
    }
}
