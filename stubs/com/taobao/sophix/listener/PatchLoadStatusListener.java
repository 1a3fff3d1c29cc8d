// Stand-in for the Sophix hot-fix SDK (not served): only the members this app calls.
package com.taobao.sophix.listener;

/** Told how loading a patch went (code 1: loaded; 12: loaded, needs a restart). */
public interface PatchLoadStatusListener {
    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
