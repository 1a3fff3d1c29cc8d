package com.melrato.app.activity;

import rx.Observable;

/**
 * 应用内 Fragment 的基类：懒加载 + rxlifecycle 生命周期绑定（bindToLifecycle / bindUntilEvent）
 */
public class BaseFragment extends LazyFragment {

    /**
     * 可见且视图已创建后首次加载，默认交给 onReload()，需要懒加载的子类重写
     */
    @Override
    public void onLazyLoad() {
        onReload();
    }

    /**
     * 重新加载页面数据，默认不做事
     */
    public void onReload() {
    }

    /**
     * 同 bindToLifecycle()：请求随 Fragment 的生命周期结束而取消
     */
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        return bindToLifecycle();
    }
}
