/*
 * Pages through detail screens for a group of wrong questions, starting at the one the caller
 * picked. onCreate reads parentId and questionId from the intent built by launch, has
 * MistakesModel load notes for the parent, and observes the resulting list of string arrays. On
 * each emission it installs a new pager adapter over that list and moves to the page whose first
 * element equals questionId. Each page is a MistakeDetailNewFrag built from an array's first two
 * elements.
 */
package com.melrato.app.activity.user.mistakes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MistakesDetailNewAty extends BaseActivity {

    public String parentId;
    public String questionId;
    public ViewPager pager;

    /**
     * Each array needs at least two elements: [0] is matched against questionId and passed with
     * [1] to the fragment; the whole list is replaced on each emission.
     */
    public List<String[]> pairs = new ArrayList<>();

    public MistakesModel model;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mistake_detail);
        pager = findViewById(R.id.viewpager);
        parentId = getIntent().getStringExtra("parentId");
        questionId = getIntent().getStringExtra("questionId");
        model = ViewModelProviders.of(this).get(MistakesModel.class);
        model.loadNotes(parentId);
        model.getNoteList().observe(this, new Observer<List<String[]>>() {
            @Override
            public void onChanged(@Nullable List<String[]> s) {
                pairs = s;
                int defaultPos = 0;
                for (int i = 0; i < pairs.size(); i++) {
                    if (pairs.get(i)[0].equals(questionId)) {
                        defaultPos = i;
                        break;
                    }
                }
                pager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
                // A new adapter already starts at page 0, so only a later match needs an explicit
                // move.
                if (defaultPos > 0) {
                    pager.setCurrentItem(defaultPos);
                }
            }
        });
    }

    /**
     * Inner class so getCount and getItem read the activity's current pairs field.
     */
    public class DetailPagerAdapter extends FragmentStatePagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pairs.size();
        }

        @Override
        public Fragment getItem(int i) {
            String[] pair = pairs.get(i);
            return MistakeDetailNewFrag.newInstance(pair[0], pair[1]);
        }
    }

    @Override
    public void onStop() {
        // Requests the soft keyboard stay hidden when this window regains focus, applied before
        // the activity stops.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStop();
    }

    public static void launch(Context from, String parentId, String questionId) {
        // Extra keys must match the names read in onCreate.
        Intent intent = new Intent(from, MistakesDetailNewAty.class);
        intent.putExtra("questionId", questionId);
        intent.putExtra("parentId", parentId);
        from.startActivity(intent);
    }

}
