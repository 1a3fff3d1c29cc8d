/*
 * API response holding a list of awards. getAllAwardsDes totals proton, neutron and quark over
 * every award and writes one line per positive total, reading through getAwards so a null list
 * counts as empty.
 */
package com.melrato.app.bean;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class AwardResponse extends ApiResponse {

    public List<Award> getAwards() {
        // Collections.EMPTY_LIST is immutable, so adding to the returned list throws when awards
        // is null.
        return awards == null ? Collections.EMPTY_LIST : awards;
    }

    public List<Award> awards;

    public String getAllAwardsDes() {
        StringBuilder builder = new StringBuilder();
        int proton = 0;
        int neutron = 0;
        int quark = 0;
        // Example: two awards with proton 3 and 2 and nothing else give "\n质子  +5".
        for (Award award : getAwards()) {
            proton += award.proton;
            neutron += award.neutron;
            quark += award.quark;
        }
        if (proton > 0) {
            builder.append("\n").append("质子  +" + proton);
        }
        if (neutron > 0) {
            builder.append("\n").append("中子  +" + neutron);
        }
        if (quark > 0) {
            builder.append("\n").append("夸克  +" + quark);
        }
        // The text starts with a newline whenever any total is positive, and is empty when none
        // is.
        return builder.toString();
    }

    public void setAwards(List<Award> awards) {
        this.awards = awards;
    }
}
