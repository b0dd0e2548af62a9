/*
 * Screen that only shows the activity_about layout; MainActivity starts it from the drawer's about
 * item.
 */
package com.quasavan.heartup.app.other_activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quasavan.heartup.R;

/**
 * About screen, opened from the drawer.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
