/*
 * Reuses SimpleMainActivity unchanged except for the mobile layout.
 */
package com.edu.attend.activity;

import com.edu.attend.R;

public class MobileMainActivity extends SimpleMainActivity {
    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main_mobile;
    }
}
