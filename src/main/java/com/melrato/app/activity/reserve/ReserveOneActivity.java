/*
 * An activity that only calls the base class onCreate and sets no layout or views of its own.
 */
package com.melrato.app.activity.reserve;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.melrato.app.activity.BaseActivity;

public class ReserveOneActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
