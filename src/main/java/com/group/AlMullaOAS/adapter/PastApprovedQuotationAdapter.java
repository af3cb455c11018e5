/*
 * Shows each entry of an ApprovedQuotation's data list as one row of a RecyclerView, built from
 * the item_approved_quote layout. The adapter keeps the quotation object it was given and reads
 * its data list at every bind and count, so a change to that list appears only after the adapter
 * is notified. onCreateViewHolder inflates a row and the holder looks up its views once.
 * onBindViewHolder then copies the entry's fields into those views, and any exception is printed,
 * leaving the row with whatever text was set before the throw.
 */
package com.group.AlMullaOAS.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.ApprovedQuotation;

public class PastApprovedQuotationAdapter extends RecyclerView.Adapter<PastApprovedQuotationAdapter.MyViewHolder> {
    private MainActivity mActivity;
    ApprovedQuotation approvedQuotation;

    public PastApprovedQuotationAdapter(ApprovedQuotation approvedQuotation, MainActivity mActivity_) {
        this.approvedQuotation = approvedQuotation;
        mActivity = mActivity_;
    }

    /**
     * Returns the default view type for every position, so all rows share one layout and
     * onCreateViewHolder never looks at viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_contractNumber, tv_contractDetails, tv_revisionDate, tv_timePeriod, tv_validFromDate, tv_validTillDate;
        private TextView tv_contractDetails1;
        private TextView tv_descDetails;
        private RelativeLayout rl_contract;

        /**
         * Each view is looked up once per inflated row, so a bind only sets text;
         * tv_contractDetails and tv_contractDetails1 are both later filled from the same conType
         * value.
         */
        public MyViewHolder(View view) {
            super(view);
            tv_contractNumber = view.findViewById(R.id.tv_contractNumber);
            tv_contractDetails = view.findViewById(R.id.tv_contractDetails);
            tv_revisionDate = view.findViewById(R.id.tv_revisionDate);
            tv_timePeriod = view.findViewById(R.id.tv_timePeriod);
            tv_validFromDate = view.findViewById(R.id.tv_validFromDate);
            tv_validTillDate = view.findViewById(R.id.tv_validTillDate);
            tv_descDetails = view.findViewById(R.id.tv_descDetails);
            rl_contract = view.findViewById(R.id.rl_contract);
            tv_contractDetails1 = view.findViewById(R.id.tv_contractDetails1);
        }

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout's size parameters be resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_approved_quote, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // The two spaces on each side pad the number inside its view, so a quotationNo of 123
            // shows as "  123  ".
            holder.tv_contractNumber.setText("  " + approvedQuotation.data.get(position).quotationNo + "  ");
            holder.tv_contractDetails.setText(approvedQuotation.data.get(position).conType);
            holder.tv_contractDetails1.setText(approvedQuotation.data.get(position).conType);
            // Fields map to views only as written here: untnum fills the time-period view, modlcd
            // the valid-from view and calnum the valid-till view, whatever the view ids suggest.
            holder.tv_timePeriod.setText(approvedQuotation.data.get(position).untnum);
            holder.tv_validFromDate.setText(approvedQuotation.data.get(position).modlcd);
            holder.tv_validTillDate.setText(approvedQuotation.data.get(position).calnum);
            holder.tv_descDetails.setText(approvedQuotation.data.get(position).untdes);
            // A null docdat blanks tv_revisionDate, so a reused row shows no earlier quotation's date.
            if (approvedQuotation.data.get(position).docdat != null) {
                holder.tv_revisionDate.setText(approvedQuotation.data.get(position).docdat);
            } else {
                holder.tv_revisionDate.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // A null data list counts as empty. approvedQuotation itself must not be null, or this throws.
        if (approvedQuotation.data != null) {
            return approvedQuotation.data.size();
        }
        return 0;
    }
}
