package com.group.AlMullaOAS.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.group.AlMullaOAS.R;

import java.util.ArrayList;

/**
 * BaseAdapter for a dialog list, inflating R.layout.items_dialog rows.
 */
public class CouponDialogAdapter extends BaseAdapter {

    public ArrayList<String> couponList;
    public Activity mActivity;
    private LayoutInflater layoutInflater;


    public CouponDialogAdapter(Activity activity, ArrayList<String> couponList) {

        // The inflater comes from the given activity, so rows inflate with that activity's theme.
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.couponList = couponList;
        mActivity = activity;
    }

    @Override
    public Object getItem(int position) {
        // Reads couponList directly, so a position at or past its size throws.
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder customHolder = null;
        // Inflates only when no recycled view is passed in. The holder is stored as the view's tag
        // so a reused view can get it back, and every row shows its own string.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.items_dialog, null);
            customHolder = new ViewHolder(convertView);
            convertView.setTag(customHolder);
        } else {
            customHolder = (ViewHolder) convertView.getTag();
        }
        customHolder.tv_item.setText(couponList.get(position));

        return convertView;
    }

    private class ViewHolder {

        private TextView tv_item;
        private ImageView iv_next;

        public ViewHolder(View item) {
            tv_item = item.findViewById(R.id.tv_item);
        }
    }
    @Override
    public int getCount() {
        return couponList.size();
    }

}
