/*
 * Extends LiveClassLight with its list of sub-class entries, and the getter returns an empty list
 * when none was set.
 */
package com.melrato.app.bean.live.new_api;

import java.util.Collections;
import java.util.List;

public class UserLiveClass extends LiveClassLight {
    public List<LiveSubClassLight> subclass;

    public List<LiveSubClassLight> getSubclass() {
        return subclass == null ? Collections.EMPTY_LIST : subclass;
    }

    public void setSubclass(List<LiveSubClassLight> subclass) {
        this.subclass = subclass;
    }
}
