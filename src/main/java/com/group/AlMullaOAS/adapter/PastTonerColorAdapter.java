/*
 * Shows the toner lines of one past order as small rows, each with its colour code drawn in its
 * own colour and a localized quantity. PastTonerOrderedAdapter creates one of these for every
 * order row it binds and hands it that order's Data, so each nested list reads only its own
 * tonerDetails. Bind failures are printed and leave the row partly filled.
 */
package com.group.AlMullaOAS.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.PastTonerOrdered;

public class PastTonerColorAdapter extends RecyclerView.Adapter<PastTonerColorAdapter.MyViewHolder> {

    private MainActivity mActivity;
    private PastTonerOrdered.Data data;

    public PastTonerColorAdapter(PastTonerOrdered.Data data, MainActivity mActivity_) {
        this.data = data;
        mActivity = mActivity_;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Returns the default id, RecyclerView.NO_ID, since this adapter does not use stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_blue, tv_qty;

        public MyViewHolder(View view) {
            super(view);
            tv_blue = view.findViewById(R.id.tv_blue);
            tv_qty = view.findViewById(R.id.tv_qty);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_past_toner_color, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            holder.tv_blue.setText(data.tonerDetails.get(position).color_code);
            // The label is the R.string.quantity text, a space, then qty, so a qty of 2 ends in "
            // 2".
            holder.tv_qty.setText(mActivity.getResources().getString(R.string.quantity) + " " + data.tonerDetails.get(position).qty);
            // Color.parseColor throws on a hax_code it cannot parse; the quantity is set already.
            holder.tv_blue.setTextColor(Color.parseColor(data.tonerDetails.get(position).hax_code));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null tonerDetails list counts as empty; data itself must be non-null, since the count
        // reads it directly.
        if (data.tonerDetails != null) {
            return data.tonerDetails.size();
        }
        return 0;
    }

}
