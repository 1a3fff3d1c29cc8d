/*
 * Parses the leader_check switch extra straight into a list: the bean itself is an ArrayList of
 * items, each pairing a source text with a target.
 */
package com.melrato.app.bean.main;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * leader_check 开关的 extra：[{"source":"竞赛","target":"..."}]
 */
public class LeaderCheckBean extends ArrayList<LeaderCheckBean.LeaderCheckBeanItem> {

    public static class LeaderCheckBeanItem implements Serializable {
        public String source;
        public String target;

        public String getSource() {
            return source;
        }

        public String getTarget() {
            return target;
        }
    }
}
