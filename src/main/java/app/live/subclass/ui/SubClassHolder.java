/*
 * Mutable holder carrying one LiveSubClassLight reference, initially null.
 */
package app.live.subclass.ui;

import com.melrato.app.bean.live.new_api.LiveSubClassLight;

public class SubClassHolder {
    public LiveSubClassLight subClass;
}
