/*
 * An activity subclass that adds nothing to its base class.
 */
package com.melrato.app.activity.reserve;

import com.melrato.app.activity.BaseActivity;

public class ReserveThreeActivity extends BaseActivity {
}
