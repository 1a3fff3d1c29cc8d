package app.main.core.net;

import com.melrato.app.bean.NetType;

/**
 * Told by App when the network changes between Wi-Fi, mobile data and none.
 */
public interface NetChangeListener {
    void onNetChanged(NetType type);
}
