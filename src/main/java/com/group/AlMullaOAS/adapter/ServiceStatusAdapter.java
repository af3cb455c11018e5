/*
 * Renders the steps of a service request's status, one row per entry in
 * serviceStatus.data.allStatus, inflated from item_service_status. Each row shows the step's
 * title, guide text and image, and a badge whose text and colours, shared with a connector view,
 * follow whether the step's isActive flag marks it complete. Binding reads the step list both to
 * fill the row and to decide whether it is the final one, so getItemCount and onBindViewHolder
 * must see the same list.
 */
package com.group.AlMullaOAS.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.ServiceStatus;
import com.squareup.picasso.Picasso;

public class ServiceStatusAdapter extends RecyclerView.Adapter<ServiceStatusAdapter.MyViewHolder> {
    /**
     * Package-private, and read by both binding and the count through serviceStatus.data, so data
     * must be non-null before the adapter is attached.
     */
    ServiceStatus serviceStatus;
    private MainActivity mActivity;
    private int lastPosition;

    public ServiceStatusAdapter(ServiceStatus serviceStatus, MainActivity mainActivity) {
        this.serviceStatus = serviceStatus;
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
        View view = layoutInflater.inflate(R.layout.item_service_status, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Marks the holder as one RecyclerView may reuse for other positions, so every view state
        // below has to be set again on each bind.
        holder.setIsRecyclable(true);
        // The connector line is hidden after the last step
        if (position == serviceStatus.data.allStatus.size() - 1) {
            // With four steps, position 3 equals size minus one and hides the connector, while
            // positions 0 to 2 keep it.
            holder.view_One.setVisibility(View.GONE);
        } else {
            // Restoring visibility is needed because a recycled holder may have been hidden while
            // it showed the last step.
            holder.view_One.setVisibility(View.VISIBLE);
        }
        // If any field throws, the error is printed and the remaining views keep their recycled
        // colours and text; an empty image URL throws last, after the colours and badge are set.
        try {
            holder.tv_reqSubmit.setText(serviceStatus.data.allStatus.get(position).status);
            holder.tv_reqSubmitGuide.setText(serviceStatus.data.allStatus.get(position).description);
            // Only the exact string "1" marks a step complete. Any other value, such as "0" or a
            // missing flag, draws it grey as pending.
            if ("1".equals(serviceStatus.data.allStatus.get(position).isActive)) {
                holder.view_One.setBackgroundColor(Color.parseColor("#007D00"));
                holder.tv_reqSubmit.setTextColor(Color.parseColor("#007D00"));
                holder.tv_reqSubmitGuide.setTextColor(Color.parseColor("#33454F"));
                holder.tv_one.setBackgroundColor(Color.parseColor("#007D00"));
                // The badge text is read from the activity's resources, so it follows the app's
                // current locale.
                holder.tv_one.setText(mActivity.getResources().getString(R.string.complete));
            } else {
                holder.view_One.setBackgroundColor(Color.parseColor("#7E8C92"));
                holder.tv_reqSubmit.setTextColor(Color.parseColor("#7E8C92"));
                holder.tv_reqSubmitGuide.setTextColor(Color.parseColor("#7E8C92"));
                holder.tv_one.setBackgroundColor(Color.parseColor("#7E8C92"));
                holder.tv_one.setText(mActivity.getResources().getString(R.string.pending));
            }
            // Picasso loads the image off the main thread and sets it on the ImageView once it is
            // ready, so the row can appear before its image does.
            Picasso.with(mActivity).load(serviceStatus.data.allStatus.get(position).image).into(holder.iv_reqSubmit);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null step list gives zero rows.
        if (serviceStatus.data.allStatus != null) {
            return serviceStatus.data.allStatus.size();
        } else {
            return 0;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_reqSubmit, tv_reqSubmitGuide, tv_one;
        private View view_One;
        private ImageView iv_reqSubmit;

        public MyViewHolder(View view) {
            super(view);
            view_One = view.findViewById(R.id.view_One);
            iv_reqSubmit = view.findViewById(R.id.iv_reqSubmit);
            tv_one = view.findViewById(R.id.tv_one);
            tv_reqSubmit = view.findViewById(R.id.tv_reqSubmit);
            tv_reqSubmitGuide = view.findViewById(R.id.tv_reqSubmitGuide);

        }
    }
}
