package com.group.AlMullaOAS.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.BaseActivity;

/**
 * Host of every fragment: the toolbar views the fragments set up, and the container they are
 * pushed into. Back follows the backPressTag the shown fragment sets.
 */
public class MainActivity extends BaseActivity {

    public OasApplication mContext;
    public Toolbar toolbar;
    public ImageView iv_back, iv_notiFication, iv_map, iv_mapar;
    public TextView tv_header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = (OasApplication) getApplicationContext();
        setToolbar();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // tv_header carries the title, so the toolbar draws none of its own.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        iv_back = findViewById(R.id.iv_back);
        tv_header = findViewById(R.id.tv_header);
        iv_notiFication = findViewById(R.id.iv_notiFication);
        iv_map = findViewById(R.id.iv_map);
        iv_mapar = findViewById(R.id.iv_mapar);
        // Only HomeFragment shows a map icon.
        iv_map.setVisibility(View.GONE);
        iv_mapar.setVisibility(View.GONE);
    }

    /**
     * Replaces the shown fragment with the given one under the tag. With addToBackStack, Back
     * returns to the screen it replaced.
     */
    public void pushFragments(Fragment fragment, boolean b1, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * On Home the app is left. Elsewhere the previous screen comes back; the first entry is the
     * Home that DashboardActivity pushed, so it is never popped into an empty container.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getFragmentManager();
        if (mContext.backPressTag.equals("home")) {
            finish();
        } else if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}
