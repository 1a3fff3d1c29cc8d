package com.melrato.libbase;

import com.alibaba.android.arouter.facade.template.IProvider;

import q6.d_2;

/**
 * Router provider with callbacks for main ready and main exit.
 */
public interface IMain extends IProvider {
    final class IMainHelper {
        public static void bind(@d_2 IMain iMain){
        }
    }

    void onMainReady();

    void onMainExit();
}
