/*
 * Holds off a fragment's data load until both its activity is created and it has been marked
 * visible through setUserVisibleHint, as pager fragments are. Either event may come first, and
 * each one calls tryLoad, so lazyLoad runs as soon as both are true. After that it runs once per
 * activity creation unless forced.
 */
package com.melrato.libbase.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.trello.rxlifecycle3.components.support.RxFragment;

public abstract class LazyFragment extends RxFragment {
    public boolean visibleToUser;
    public boolean viewCreated;
    public boolean loaded;

    public boolean tryLoad() {
        return tryLoadIfNeeded(false);
    }

    public abstract void lazyLoad();

    /**
     * force reloads even when loaded is already true. For example, visible=true and
     * viewCreated=true with loaded=true and force=true runs lazyLoad again and returns true.
     */
    public boolean tryLoadIfNeeded(boolean force) {
        if (visibleToUser && viewCreated && (!loaded || force)) {
            lazyLoad();
            loaded = true;
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        // Resetting loaded lets a fragment whose view is recreated load again on its next visible
        // pass.
        loaded = false;
        tryLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.visibleToUser = isVisibleToUser;
        tryLoad();
    }
}
