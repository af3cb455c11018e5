package com.group.AlMullaOAS.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.Coupon;

/**
 * Shows each entry of Coupon.data as its code and description.
 */
public class CouponListAdapter extends RecyclerView.Adapter<CouponListAdapter.MyViewHolder> {

    private Coupon coupon;
    private MainActivity mActivity;

    /**
     * The coupon is kept by reference and must be non-null, because getItemCount reads coupon.data
     * directly.
     */
    public CouponListAdapter(MainActivity activity, Coupon coupon) {
        this.mActivity = activity;
        this.coupon = coupon;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_modelNo;
        private TextView tv_descDetails;
        private LinearLayout ll_item;

        public MyViewHolder(View view) {
            super(view);

            tv_modelNo = view.findViewById(R.id.tv_modelNo);
            tv_descDetails = view.findViewById(R.id.tv_descDetails);

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Binding errors are printed and swallowed, so a failing row keeps whatever text its view
        // already had.
        try {
            holder.tv_modelNo.setText(coupon.data.get(position).code);
            holder.tv_descDetails.setText(coupon.data.get(position).description);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null data list gives zero rows.
        if (null != coupon.data) {
            return coupon.data.size();
        } else {
            return 0;
        }
    }
}
