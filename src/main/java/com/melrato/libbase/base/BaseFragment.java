/*
 * LazyFragment with an empty lazyLoad, plus a list of Retrofit calls that subclasses fill and
 * cancelRequests cancels.
 */
package com.melrato.libbase.base;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class BaseFragment extends LazyFragment {
    public String className = this.getClass().getSimpleName();
    public List<Call> requests = new ArrayList<>();

    @Override
    public void lazyLoad() {

    }

    public void cancelRequests() {
        if (requests != null) {
            for (Call call : requests) {
                call.cancel();
            }
        }
    }
}
