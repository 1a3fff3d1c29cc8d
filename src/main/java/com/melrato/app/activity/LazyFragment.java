/*
 * Delays a fragment's data load until its view exists and it is visible to the user, whichever
 * happens last. onActivityCreated and setUserVisibleHint each set one flag and then retry the
 * load. onLazyLoad then runs once per view lifetime. onDestroyView clears the flags so that a
 * recreated view loads again.
 */
package com.melrato.app.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.trello.rxlifecycle.components.support.RxFragment;

public abstract class LazyFragment extends RxFragment {

    public boolean isViewCreated;

    public boolean isVisibleToUser;

    public boolean isDataLoaded;

    public abstract void onLazyLoad();

    public boolean loadIfNeeded() {
        return tryLazyLoad(false);
    }

    /**
     * force reloads even after an earlier load, but still only when the fragment is visible and
     * its view is created. Returns whether onLazyLoad ran.
     */
    public boolean tryLazyLoad(boolean force) {
        if (isVisibleToUser && isViewCreated && (!isDataLoaded || force)) {
            onLazyLoad();
            // The flag is set after onLazyLoad returns, so an exception thrown there leaves it
            // false.
            isDataLoaded = true;
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewCreated = true;
        loadIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        loadIfNeeded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
        isDataLoaded = false;
    }
}
