/*
 * Lists the past service requests held in a PastServiceReq as tappable rows built from
 * item_productlist. Each bind fills a row's text from the entry at its position and attaches a
 * click handler. The handler opens ServiceStatusFragment through MainActivity.pushFragments,
 * passing that entry's svr_id and divcod under the keys "svrId" and "divCode". The adapter keeps
 * the request object it was given and reads its data list at each bind and count, so later list
 * changes show only after the adapter is notified.
 */
package com.group.AlMullaOAS.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.fragment.ServiceStatusFragment;
import com.group.AlMullaOAS.model.PastServiceReq;

public class PastServiceRequestAdapter extends RecyclerView.Adapter<PastServiceRequestAdapter.MyViewHolder> {
    private MainActivity mActivity;
    private PastServiceReq pastServiceReq;

    public PastServiceRequestAdapter(PastServiceReq pastServiceReq, MainActivity mActivity_) {
        this.pastServiceReq = pastServiceReq;
        mActivity = mActivity_;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_modelNo, tv_serialNo, tv_mashineNo, tv_descDetails;
        private TextView tv_statusButton;
        private LinearLayout ll_item;

        public MyViewHolder(View view) {
            super(view);
            ll_item = view.findViewById(R.id.ll_item);
            tv_modelNo = view.findViewById(R.id.tv_modelNo);
            tv_serialNo = view.findViewById(R.id.tv_serialNo);
            tv_mashineNo = view.findViewById(R.id.tv_mashineNo);
            tv_descDetails = view.findViewById(R.id.tv_descDetails);
            tv_statusButton = view.findViewById(R.id.tv_statusButton);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_productlist, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            holder.tv_modelNo.setText(pastServiceReq.data.get(position).modlcd);
            holder.tv_serialNo.setText(pastServiceReq.data.get(position).machinesrno);
            holder.tv_mashineNo.setText(pastServiceReq.data.get(position).untnum);
            holder.tv_descDetails.setText(pastServiceReq.data.get(position).problem_desc);
            // One space on each side pads the status text inside its button-styled view, so "Open"
            // shows as " Open ".
            holder.tv_statusButton.setText(" " + pastServiceReq.data.get(position).status + " ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is attached outside the try, so a row still gets it when filling the text
        // failed; it captures this bind's position, and a reused holder gets a fresh listener on
        // its next bind.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                ServiceStatusFragment serviceStatusFragment = new ServiceStatusFragment();
                // Both values are looked up when the row is tapped, not when it was bound, so they
                // come from whatever entry sits at that position in the list at tap time.
                bundle.putString("svrId", pastServiceReq.data.get(position).svr_id);
                bundle.putString("divCode", pastServiceReq.data.get(position).divcod);
                serviceStatusFragment.setArguments(bundle);
                mActivity.pushFragments(serviceStatusFragment, true, "ServiceStatusFragment", true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty; pastServiceReq itself must be non-null or the count
        // throws.
        if (pastServiceReq.data != null) {
            return pastServiceReq.data.size();
        }
        return 0;
    }
}
