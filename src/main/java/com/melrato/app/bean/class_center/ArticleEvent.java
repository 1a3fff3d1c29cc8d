/*
 * Mutable holder for one article's id, like and collect counts and a position, letting a change to
 * that article travel as one object.
 */
package com.melrato.app.bean.class_center;

public class ArticleEvent {

    private int id;
    private int like;
    private int collect;
    /**
     * Like the other ints, it stays 0 until set, and nothing here checks its range.
     */
    private int position;

    public int getCollect() {
        return collect;
    }

    public int getId() {
        return id;
    }

    public int getLike() {
        return like;
    }

    public int getPosition() {
        return position;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
