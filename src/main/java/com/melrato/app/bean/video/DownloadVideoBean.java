/*
 * Row model for the offline video list that pairs a group header item and a child item from
 * OfflineVideoAdapter with an int type. It offers plain getters and setters with no checks of its
 * own.
 */
package com.melrato.app.bean.video;

import com.melrato.app.adapter.offline.OfflineVideoAdapter;

public class DownloadVideoBean {
    public OfflineVideoAdapter.GroupItem groupTitle;
    public OfflineVideoAdapter.ChildItem groupChild;
    /**
     * Tells callers what kind of row this is; only the constructor or setType sets it.
     */
    public int type;

    /**
     * Stores the references as given with no null check, so either item may be null.
     */
    public DownloadVideoBean(OfflineVideoAdapter.GroupItem groupTitle, OfflineVideoAdapter.ChildItem groupChild, int type) {
        this.groupTitle = groupTitle;
        this.groupChild = groupChild;
        this.type = type;
    }

    public OfflineVideoAdapter.ChildItem getGroupChild() {
        return groupChild;
    }

    public OfflineVideoAdapter.GroupItem getGroupTitle() {
        return groupTitle;
    }

    public int getType() {
        return type;
    }

    public void setGroupChild(OfflineVideoAdapter.ChildItem groupChild) {
        this.groupChild = groupChild;
    }

    public void setGroupTitle(OfflineVideoAdapter.GroupItem groupTitle) {
        this.groupTitle = groupTitle;
    }

    public void setType(int type) {
        this.type = type;
    }
}
