/*
 * Mutable holder carrying one OfflineClassInfo.SubsInfoBean reference, initially null.
 */
package app.live.subclass.ui;

import com.melrato.app.bean.offline.OfflineClassInfo;

public class OfflineSubClassHolder {
    public OfflineClassInfo.SubsInfoBean subsInfo;
}
