/*
 * Gives a PtrFrameLayout the classic header and the pull settings shared by the pages.
 */
package app.view.refresh;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新（ultra-ptr）的统一设置：经典头部（箭头 + “下拉刷新/释放刷新/刷新中”与上次更新时间）和拉动参数
 */
public class RefreshHelper {

    private RefreshHelper() {
    }

    public static void setup(PtrFrameLayout refreshLayout) {
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(refreshLayout.getContext());
        // 上次更新时间按页面分别记录
        header.setLastUpdateTimeRelateObject(refreshLayout.getContext());
        refreshLayout.setHeaderView(header);
        // Registered as a UI handler so the header receives each pull state and updates its arrow
        // and text.
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(500);
        // False means refresh starts on release after pulling past 1.2 header heights, not as soon
        // as that distance is reached.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setKeepHeaderWhenRefresh(true);
    }
}
