package com.group.AlMullaOAS.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.MapsActivity;
import com.group.AlMullaOAS.model.CallsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists service calls. Tapping a row either explains that tracking is not yet available or opens
 * the map for that call.
 */
public class CallsListAdapter extends RecyclerView.Adapter<CallsListAdapter.MyViewHolder> {
    List<CallsData> data = new ArrayList<>();

    Context context;

    public CallsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the backing list by reference and redraws every row. A null list is allowed and
     * shows as empty, because getItemCount returns 0 for it.
     */
    public void setmyList(List<CallsData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_modelNo;
        private TextView tv_modelNo1;
        private TextView tv_descDetails;
        private LinearLayout ll_item;

        public MyViewHolder(View view) {
            super(view);

            tv_modelNo = view.findViewById(R.id.tv_modelNo);
            tv_modelNo1 = view.findViewById(R.id.tv_modelNo1);
            tv_descDetails = view.findViewById(R.id.tv_descDetails);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calls_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Exceptions while filling the text are printed and swallowed, so the click listener below
        // is still attached.
        try {
            holder.tv_modelNo.setText(data.get(position).getCalnum());
            // Joins the getUntnum and getModlcd values with a dash, so "12" and "AB" show as
            // "12-AB". A null value is shown as "null".
            holder.tv_modelNo1.setText(data.get(position).getUntnum() + "-" + data.get(position).getModlcd());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null start-travel time only shows an info dialog. Any non-null value opens
                // MapsActivity.
                if (data.get(position).getStartTravelTm() == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Dear customer, the service engineer has not yet started the travel. The real-time tracking will be available once engineer starts his travel to your location")
                            .setTitle("Info")
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    Intent i = new Intent(context, MapsActivity.class);
                    // MapsActivity gets the call number under the "callnum" key.
                    i.putExtra("callnum", data.get(position).getCalnum());
                    context.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (null != data) {
            return data.size();
        } else {
            return 0;
        }
    }
}
