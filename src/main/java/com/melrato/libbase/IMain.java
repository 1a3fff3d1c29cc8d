/*
 * An ARouter provider contract that declares two callbacks, one for readiness and one for exit,
 * and holds a nested static bind helper.
 */
package com.melrato.libbase;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;

public interface IMain extends IProvider {
    final class IMainHelper {
        public static void bind(@NotNull IMain iMain){
        }
    }

    void onMainReady();

    void onMainExit();
}
