/*
 * Response built on the Ldl base type whose data holds a list of awards; the getter returns an
 * immutable empty list when none were set.
 */
package com.melrato.app.bean.ldl.live;

import com.melrato.app.bean.Award;
import com.melrato.app.network.bean.LdlBaseResponse;

import java.util.Collections;
import java.util.List;

public class CourseShare extends LdlBaseResponse {
    public CourseShareData data;

    public class CourseShareData{
        private List<Award> awards;

        public List<Award> getAwards() {
            return awards == null ? Collections.<Award>emptyList() : awards;
        }

        public void setAward(List<Award> award) {
            this.awards = award;
        }


    }
}
