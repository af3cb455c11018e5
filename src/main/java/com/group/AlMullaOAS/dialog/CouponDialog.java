/*
 * Popup that lists coupon strings. onCreate makes the window background transparent, uses full
 * width with a height that fits the content, and then binds the list passed to the constructor to
 * a ListView through CouponDialogAdapter.
 */
package com.group.AlMullaOAS.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.adapter.CouponDialogAdapter;

import java.util.ArrayList;

public class CouponDialog extends Dialog {


	public CouponDialogAdapter couponDialogAdapter;
	public Activity activity;
	public ListView lv_popupList;
	ArrayList<String> couponList = new ArrayList<String>();


	public CouponDialog(Activity context, ArrayList<String> couponList) {
		super(context);
		this.activity = context;
		this.couponList = couponList;


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_layout);
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initView();
	}

	private void initView() {

		lv_popupList = findViewById(R.id.lv_popupList);
		setAdapter();
	}

	/**
	 * This method is used to set the Adapter.
	 */
	public void setAdapter() {
		// A fresh adapter is built from the current couponList field each time. lv_popupList must
		// already exist, which onCreate ensures through initView; called earlier, it would hit a
		// null list view.
		couponDialogAdapter = new CouponDialogAdapter(activity, couponList);
		lv_popupList.setAdapter(couponDialogAdapter);
	}
}
