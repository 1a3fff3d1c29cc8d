package com.melrato.app.bean.class_label;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 直播课标签的模块（系统课、专题课、免费课），children 为其下的分组。
 */
public class LiveLabelGroup implements Serializable {

    public String module_name;
    public List<LiveLabelSubGroup> children;

    public String getModule_name() {
        return module_name;
    }

    /**
     * Never null; a missing list gives the shared immutable empty list.
     */
    public List<LiveLabelSubGroup> getChildren() {
        return children == null ? Collections.<LiveLabelSubGroup>emptyList() : children;
    }
}
