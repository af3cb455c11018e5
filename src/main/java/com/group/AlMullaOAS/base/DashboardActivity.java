package com.group.AlMullaOAS.base;

import android.os.Bundle;

import com.group.AlMullaOAS.fragment.HomeFragment;

public class DashboardActivity extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home screen is pushed every time this activity's onCreate runs.
        pushFragments(new HomeFragment(), true, "HomeFragment", true);
    }
}
