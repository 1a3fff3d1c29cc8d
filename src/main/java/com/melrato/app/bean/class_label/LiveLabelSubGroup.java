package com.melrato.app.bean.class_label;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 标签分组（如 讲座内容），children 为分组下的标签。
 */
public class LiveLabelSubGroup implements Serializable {

    public String module_name;
    public List<LiveLabel> children;

    public String getModule_name() {
        return module_name;
    }

    /**
     * Never null; a missing list gives the shared immutable empty list.
     */
    public List<LiveLabel> getChildren() {
        return children == null ? Collections.<LiveLabel>emptyList() : children;
    }
}
