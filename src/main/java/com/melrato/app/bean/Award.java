/*
 * Serializable award record whose getDes builds multi-line text: the subject first, then one line
 * for each of proton and neutron that is above zero.
 */
package com.melrato.app.bean;

import java.io.Serializable;

public class Award implements Serializable {
    public int id;
    public String subject;
    public int proton;
    public int neutron;
    public int quark;
    public boolean done;
    public int currentCount;
    public int awardCount;
    public String cycle;
    public int ruleType;

    public String getDes() {
        StringBuilder builder = new StringBuilder(subject);
        // Example: subject "A", proton 5, neutron 0 gives "A\n质子  +5".
        if (proton > 0) {
            builder.append("\n").append("质子  +" + proton);
        }
        if (neutron > 0) {
            builder.append("\n").append("中子  +" + neutron);
        }
        return builder.toString();
    }

}
