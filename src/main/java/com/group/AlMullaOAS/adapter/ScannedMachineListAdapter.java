/*
 * Shows each entry of a scanned-item response's data list as one row inflated from
 * item_productlist, filling in the model code, machine serial, unit number, status description and
 * unit description. RecyclerView takes the row count from getItemCount, builds holders in
 * onCreateViewHolder and fills them in onBindViewHolder. Both read the same data list, so that
 * list must stay in step with what the adapter has been told about it.
 */
package com.group.AlMullaOAS.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.ScanedItem;

public class ScannedMachineListAdapter extends RecyclerView.Adapter<ScannedMachineListAdapter.MyViewHolder> {

    /**
     * Shared by getItemCount and onBindViewHolder; the position given to binding indexes this
     * object's data list directly, with no bounds check of its own.
     */
    private ScanedItem scanedItem;
    private MainActivity mActivity;

    public ScannedMachineListAdapter(ScanedItem scanedItem, MainActivity mainActivity) {
        this.scanedItem = scanedItem;
        this.mActivity = mainActivity;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.item_productlist, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {

            // A failed read or a null entry jumps to the catch, so the later fields keep whatever
            // text a recycled holder showed for an earlier row.
            holder.tv_modelNo.setText(scanedItem.data.get(position).modlcd);
            holder.tv_serialNo.setText(scanedItem.data.get(position).machinesrno);
            holder.tv_mashineNo.setText(scanedItem.data.get(position).untnum);
            // Pads the status with a space on each side, so Active becomes " Active ", and a null
            // description becomes " null " through string concatenation.
            holder.tv_statusButton.setText(" " + scanedItem.data.get(position).untsts_desc + " ");
            holder.tv_descDetails.setText(scanedItem.data.get(position).untdes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so RecyclerView never asks onBindViewHolder for a position
        // and its list reads are never reached.
        if (scanedItem.data != null) {
            return scanedItem.data.size();
        } else {
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_item;
        private TextView tv_modelNo, tv_serialNo, tv_mashineNo, tv_statusButton, tv_descDetails;

        public MyViewHolder(View view) {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            tv_modelNo = view.findViewById(R.id.tv_modelNo);
            tv_serialNo = view.findViewById(R.id.tv_serialNo);
            tv_mashineNo = view.findViewById(R.id.tv_mashineNo);
            tv_statusButton = view.findViewById(R.id.tv_statusButton);
            tv_descDetails = view.findViewById(R.id.tv_descDetails);

        }
    }
}
