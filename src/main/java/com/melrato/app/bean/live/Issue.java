/*
 * Holds one question asked in a live room, together with its answer and the answer time, all
 * read-only through getters.
 */
package com.melrato.app.bean.live;

import java.io.Serializable;

/**
 * 直播间的一条提问与老师的回答；andswer_at 为回答时间，单位秒。
 */
public class Issue implements Serializable {

    public String issue;
    public String answer;
    public long andswer_at;

    public String getIssue() {
        return issue;
    }

    public String getAnswer() {
        return answer;
    }

    public long getAndswer_at() {
        return andswer_at;
    }
}
