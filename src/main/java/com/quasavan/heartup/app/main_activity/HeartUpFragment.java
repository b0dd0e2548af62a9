/*
 * Fragment that only inflates fragment_heartup, with no state of its own. The tests check that
 * MainActivity shows it first.
 */
package com.quasavan.heartup.app.main_activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quasavan.heartup.R;

/**
 * HeartUp home section of the drawer.
 */
public class HeartUpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_heartup, container, false);
    }
}
