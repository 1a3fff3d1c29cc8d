/*
 * One achievement entry read from JSON, with its texts and an int done flag.
 */
package com.melrato.app.bean.user;

import java.io.Serializable;

/**
 * 用户的一项成就；done 为 1 表示已获得。
 */
public class GetAllAchievement implements Serializable {

    /**
     * A String here, while SkillLock.achievement_id is an int, so convert one side before
     * comparing them.
     */
    public String achievement_id;
    public String title;
    public String explain;
    public String description;
    public int done;

    public String getAchievement_id() {
        return achievement_id;
    }

    public String getTitle() {
        return title;
    }

    public String getExplain() {
        return explain;
    }

    public String getDescription() {
        return description;
    }

    public int getDone() {
        return done;
    }
}
