/*
 * Lists past toner orders, one row per entry of PastTonerOrdered.data, showing the total with its
 * currency, the order date and time, and the machine's serial, unit and model numbers. Each row
 * also contains a horizontal RecyclerView. On every bind it gets a new PastTonerColorAdapter built
 * from that row's order entry, so the nested list always shows the toner lines of the order now in
 * the row. Bind failures are printed and leave the row partly filled.
 */
package com.group.AlMullaOAS.adapter;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.PastTonerOrdered;

public class PastTonerOrderedAdapter extends RecyclerView.Adapter<PastTonerOrderedAdapter.MyViewHolder> {
    private MainActivity mActivity;
    private PastTonerOrdered pastTonerOrdered;

    public PastTonerOrderedAdapter(PastTonerOrdered pastTonerOrdered, MainActivity mActivity_) {
        this.pastTonerOrdered = pastTonerOrdered;
        mActivity = mActivity_;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_totalKwd, tv_dateTime, tv_SerialNumber, tv_machineNumber, tv_modelNumber;
        private RecyclerView rv_toner;

        public MyViewHolder(View view) {
            super(view);
            rv_toner = view.findViewById(R.id.rv_toner);
            tv_totalKwd = view.findViewById(R.id.tv_totalKwd);
            tv_dateTime = view.findViewById(R.id.tv_dateTime);
            tv_SerialNumber = view.findViewById(R.id.tv_SerialNumber);
            tv_machineNumber = view.findViewById(R.id.tv_machineNumber);
            tv_modelNumber = view.findViewById(R.id.tv_modelNumber);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_toner_ordered, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // total is parsed with Double.valueOf and printed with three decimals, so currencyCode
            // "KWD" and total "12.5" give "KWD 12.500". A total that does not parse throws
            // NumberFormatException and ends the bind here. String.format uses the device's
            // default locale, so the decimal separator follows it.
            holder.tv_totalKwd.setText(pastTonerOrdered.data.get(position).currencyCode + " " + String.format("%.3f", Double.valueOf(pastTonerOrdered.data.get(position).total)));
            // Date and time are joined as given, e.g. "2/3/2020 | 10:15".
            holder.tv_dateTime.setText(pastTonerOrdered.data.get(position).orderDate + " | " + pastTonerOrdered.data.get(position).orderTime);
            // A null machineDetails throws here, leaving the remaining machine fields and the
            // nested list as the previous bind left them.
            holder.tv_SerialNumber.setText(pastTonerOrdered.data.get(position).machineDetails.machinesrno);
            holder.tv_machineNumber.setText(pastTonerOrdered.data.get(position).machineDetails.unitnumber);
            holder.tv_modelNumber.setText(pastTonerOrdered.data.get(position).machineDetails.modelcode);
            // Keeps the holder recyclable, so a row scrolled away can be rebound to another order.
            holder.setIsRecyclable(true);
            // A new nested adapter is built on every bind and replaces the previous one.
            PastTonerColorAdapter pastTonerColorAdapter = new PastTonerColorAdapter(pastTonerOrdered.data.get(position), mActivity);
            // The layout manager is likewise replaced on each bind with a left-to-right horizontal
            // one.
            holder.rv_toner.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));

            holder.rv_toner.setItemAnimator(new DefaultItemAnimator());

            holder.rv_toner.setAdapter(pastTonerColorAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty; pastTonerOrdered itself must be non-null.
        if (pastTonerOrdered.data != null) {
            return pastTonerOrdered.data.size();
        }
        return 0;
    }

}
