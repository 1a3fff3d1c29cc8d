/*
 * Shows the live-class exercises screen by inflating its layout; it holds no state, and
 * newInstance only calls the no-argument constructor.
 */
package com.melrato.app.activity.live.live_play;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrato.app.R;
import com.melrato.app.activity.BaseFragment;

public class LiveExercisesFragment extends BaseFragment {

    public static LiveExercisesFragment newInstance() {
        return new LiveExercisesFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_live_exercises,container,false);
    }

}
