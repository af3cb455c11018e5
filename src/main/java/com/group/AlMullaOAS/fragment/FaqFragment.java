/*
 * Inflates the FAQ screen, sets up the host activity's shared toolbar for it and attaches the
 * question list. onCreateView runs the steps in a fixed order: inflate, set "faq" as the
 * back-press tag, set up the toolbar, find the RecyclerView, then attach the adapter. setAdapter
 * depends on initView having run first, because it uses rv_faqList.
 */
package com.group.AlMullaOAS.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.adapter.FaqAdapter;
import com.group.AlMullaOAS.base.BaseFragment;

import java.util.ArrayList;

/**
 * Shows the FAQ accordion. There is no FAQ endpoint: FaqAdapter shows a fixed 5 rows whose
 * question and answer texts come from item_faq, and it does not read the list it is given.
 */
public class FaqFragment extends BaseFragment {

    private View view;
    private RecyclerView rv_faqList;

    public FaqFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container there is nothing to attach to, so nothing is inflated and
        // null is returned.
        if (container == null) {
            return null;
        }
        // Any exception in these steps is only printed, and view is returned as it stands, which
        // is still null if inflate failed on the first call.
        try {
            view = inflater.inflate(R.layout.fragment_faq, container, false);
            mContext.backPressTag = "faq";
            setToolbar();
            initView(view);
            setAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view) {
        rv_faqList = view.findViewById(R.id.rv_faqList);
    }

    private void setToolbar() {
        // The toolbar belongs to the activity, so every screen sets it again; INVISIBLE hides the
        // bell but keeps its space in the toolbar.
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.faqTitle));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow hands over to the activity's own back handling.
                mActivity.onBackPressed();
            }
        });
    }

    private void setAdapter() {
        FaqAdapter faqAdapter = new FaqAdapter(new ArrayList<String>(), mActivity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        rv_faqList.setLayoutManager(linearLayoutManager);
        rv_faqList.setItemAnimator(new DefaultItemAnimator());
        rv_faqList.setAdapter(faqAdapter);
    }
}
