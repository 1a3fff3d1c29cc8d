/*
 * Describes one achievement lock on a knowledge-point chapter. skill_id and achievement_id come
 * from the server, while unLock defaults to false until the client sets it.
 */
package com.melrato.app.bean.skilltree;

import java.io.Serializable;

/**
 * 知识点的成就锁：skill_id 的章节需要先获得 achievement_id 成就。unLock 由客户端按用户的成就填写。
 */
public class SkillLock implements Serializable {

    public int skill_id;
    public int achievement_id;
    public String description;
    public boolean unLock;

    public int getSkillId() {
        return skill_id;
    }

    public int getAchievementId() {
        return achievement_id;
    }

    public String getDescription() {
        return description;
    }

    public boolean isUnLock() {
        return unLock;
    }

    public void setUnLock(boolean unLock) {
        this.unLock = unLock;
    }

    @Override
    public String toString() {
        // Omits description and logs only the two ids and the unlock flag.
        return "SkillLock{skill_id=" + skill_id + ", achievement_id=" + achievement_id + ", unLock=" + unLock + '}';
    }
}
