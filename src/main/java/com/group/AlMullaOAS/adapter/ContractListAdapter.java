package com.group.AlMullaOAS.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.fragment.ReviewContractFragment;
import com.group.AlMullaOAS.model.MyContract;

/**
 * Shows the contracts in MyContract.data. Tapping a row pushes a ReviewContractFragment for that
 * contract.
 */
public class ContractListAdapter extends RecyclerView.Adapter<ContractListAdapter.MyViewHolder> {

    private MyContract myContracts;
    private MainActivity mActivity;

    /**
     * Both arguments are kept by reference. myContracts must be non-null, because getItemCount
     * reads its data field directly.
     */
    public ContractListAdapter(MyContract myContracts, MainActivity activity) {
        this.myContracts = myContracts;
        this.mActivity = activity;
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
        // The listener is set before the try block, so a row stays tappable even if filling its
        // text throws.
        holder.rl_contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewContractFragment reviewContractFragment = new ReviewContractFragment();
                Bundle bundle = new Bundle();
                // The whole contract entry goes into the bundle under "contractDetails", so its
                // type must be Serializable.
                bundle.putSerializable("contractDetails", myContracts.data.get(position));
                reviewContractFragment.setArguments(bundle);
                mActivity.pushFragments(reviewContractFragment, true, "ReviewContractFragment", true);
            }
        });
        try {
            // Four spaces pad each side of the reference, so "C1" shows as "    C1    ".
            holder.tv_contractNumber.setText("    " + myContracts.data.get(position).conref + "    ");
            holder.tv_contractDetails.setText(myContracts.data.get(position).contyp_desc);
            // Both detail views show the same contyp_desc text.
            holder.tv_contractDetails1.setText(myContracts.data.get(position).contyp_desc);
            holder.tv_timePeriod.setText(myContracts.data.get(position).period);
            // A null date blanks its view, so a reused row shows nothing of its previous binding.
            if (myContracts.data.get(position).revdat != null) {
                holder.tv_revisionDate.setText(myContracts.data.get(position).revdat);
            } else {
                holder.tv_revisionDate.setText("");
            }
            if (myContracts.data.get(position).conbgn != null) {
                holder.tv_validFromDate.setText(myContracts.data.get(position).conbgn);
            } else {
                holder.tv_validFromDate.setText("");
            }

            if (myContracts.data.get(position).conend != null) {
                holder.tv_validTillDate.setText(myContracts.data.get(position).conend);
            } else {
                holder.tv_validTillDate.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null data list gives zero rows.
        if (null != myContracts.data) {
            return myContracts.data.size();
        } else {
            return 0;
        }
    }
}
