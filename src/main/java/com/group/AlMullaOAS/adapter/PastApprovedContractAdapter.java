package com.group.AlMullaOAS.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.MyContract;

/**
 * Uses the same layout and binding as ContractListAdapter, but sets no click listener, so rows are
 * display-only.
 */
public class PastApprovedContractAdapter extends RecyclerView.Adapter<PastApprovedContractAdapter.MyViewHolder> {

    private MyContract myContract;
    private MainActivity mActivity;

    /**
     * Kept by reference. myContract must be non-null, because getItemCount reads myContract.data
     * directly.
     */
    public PastApprovedContractAdapter(MyContract myContract, MainActivity mActivity) {
        this.myContract = myContract;
        this.mActivity = mActivity;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_contractNumber;
        private TextView tv_contractDetails;
        private TextView tv_contractDetails1;
        private TextView tv_revisionDate;
        private TextView tv_timePeriod;
        private TextView tv_validFromDate;
        private TextView tv_validTillDate;
        private RelativeLayout rl_contract;

        public MyViewHolder(View view) {
            super(view);

            tv_contractNumber = view.findViewById(R.id.tv_contractNumber);
            tv_contractDetails = view.findViewById(R.id.tv_contractDetails);
            tv_revisionDate = view.findViewById(R.id.tv_revisionDate);
            tv_timePeriod = view.findViewById(R.id.tv_timePeriod);
            tv_validFromDate = view.findViewById(R.id.tv_validFromDate);
            tv_validTillDate = view.findViewById(R.id.tv_validTillDate);
            rl_contract = view.findViewById(R.id.rl_contract);
            tv_contractDetails1 = view.findViewById(R.id.tv_contractDetails1);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contractlist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.setIsRecyclable(true);
        try {
            // Four spaces pad each side of the reference, so "C1" shows as "    C1    ".
            holder.tv_contractNumber.setText("    " + myContract.data.get(position).conref + "    ");
            holder.tv_contractDetails.setText(myContract.data.get(position).contyp_desc);
            // Both detail views show the same contyp_desc text.
            holder.tv_contractDetails1.setText(myContract.data.get(position).contyp_desc);
            holder.tv_timePeriod.setText(myContract.data.get(position).period);
            // A null date blanks its view, so a reused row shows nothing of its previous binding.
            if (myContract.data.get(position).revdat != null) {
                holder.tv_revisionDate.setText(myContract.data.get(position).revdat);
            } else {
                holder.tv_revisionDate.setText("");
            }
            if (myContract.data.get(position).conbgn != null) {
                holder.tv_validFromDate.setText(myContract.data.get(position).conbgn);
            } else {
                holder.tv_validFromDate.setText("");
            }

            if (myContract.data.get(position).conend != null) {
                holder.tv_validTillDate.setText(myContract.data.get(position).conend);
            } else {
                holder.tv_validTillDate.setText("");
            }
        } catch (Exception e) {
            // Any exception, such as a position past the list end, is printed and the row keeps
            // its earlier text.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null data list gives zero rows.
        if (null != myContract.data) {
            return myContract.data.size();
        } else {
            return 0;
        }
    }
}
