/*
 * Shows the about screen: onCreate only inflates the activity_about layout on top of what
 * BaseActivity sets up.
 */
package com.wellabex.afg.rose_pay.Activitys;

import android.os.Bundle;

import com.wellabex.afg.rose_pay.Class.BaseActivity;
import com.wellabex.afg.rose_pay.R;

public class Activity_About extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
