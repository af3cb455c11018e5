/*
 * Lists scanned machines with the same row layout and fields as the scanned machine list, and
 * turns a tap on a row into a toner-details request for that row's unit number. tonerDetails asks
 * ApiClient for a LiveData, observes it with the activity's lifecycle and acts on the reply's
 * status. Status "1" opens OrderTonerFragment with the details, "4" clears the stored login and
 * returns to LoginActivity, and any other non-null status shows the reply's message as a toast.
 */
package com.group.AlMullaOAS.adapter;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.fragment.OrderTonerFragment;
import com.group.AlMullaOAS.model.ScanedItem;
import com.group.AlMullaOAS.model.TonerDetails;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

public class TonerListAdapter extends RecyclerView.Adapter<TonerListAdapter.MyViewHolder> {

    private ScanedItem scanedItem;
    private MainActivity mActivity;

    /**
     * Holds only the LiveData from the most recent tap, because each call to tonerDetails replaces
     * it.
     */
    private LiveData<TonerDetails> detailsLiveData;

    public TonerListAdapter(ScanedItem scanedItem, MainActivity mainActivity) {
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
        // A failed read jumps to the catch, and the remaining fields keep any text from the row a
        // recycled holder showed before.
        try {
            holder.tv_modelNo.setText(scanedItem.data.get(position).modlcd);
            holder.tv_serialNo.setText(scanedItem.data.get(position).machinesrno);
            holder.tv_mashineNo.setText(scanedItem.data.get(position).untnum);
            holder.tv_statusButton.setText(" " + scanedItem.data.get(position).untsts_desc + " ");
            holder.tv_descDetails.setText(scanedItem.data.get(position).untdes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When tapped, reads the unit number from the data list at the bound position and
                // sends it as the request key.
                tonerDetails(scanedItem.data.get(position).untnum);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (scanedItem.data != null) {
            return scanedItem.data.size();
        } else {
            return 0;
        }
    }

    private void tonerDetails(String untnum) {
        detailsLiveData = ApiClient.getInstance().tonerDetails(mActivity, untnum);
        // Observing with the activity ties delivery to its lifecycle: values arrive only while the
        // activity is at least started, and the observer is removed when it is destroyed. Each tap
        // adds another observer on a new LiveData.
        detailsLiveData.observe(mActivity, new Observer<TonerDetails>() {
            @Override
            public void onChanged(TonerDetails tonerDetails) {
                // A null reply is ignored, so the tap shows nothing.
                if (tonerDetails != null) {
                    try {
                        // The status is compared as a string. A null status throws inside equals
                        // and lands in the catch, so the tap shows nothing.
                        if (tonerDetails.status.equals("0")) {
                            Toast.makeText(mActivity, tonerDetails.message, Toast.LENGTH_LONG).show();
                        } else if (tonerDetails.status.equals("1")) {
                            Util.showLog("TONER>>>>",tonerDetails.discount+"????????????");
                            Bundle bundle = new Bundle();
                            OrderTonerFragment orderTonerFragment = new OrderTonerFragment();
                            // The whole reply is passed under the key tonerDetails, so the
                            // fragment must read that same key and the model must stay
                            // Serializable.
                            bundle.putSerializable("tonerDetails", tonerDetails);
                            orderTonerFragment.setArguments(bundle);
                            mActivity.pushFragments(orderTonerFragment, true, "OrderTonerFragment", true);
                        } else if (tonerDetails.status.equals("2")) {
                            // Statuses 2 and 3 behave the same as any unlisted status: the reply's
                            // message is shown.
                            Toast.makeText(mActivity, tonerDetails.message, Toast.LENGTH_LONG).show();
                        } else if (tonerDetails.status.equals("3")) {
                            Toast.makeText(mActivity, tonerDetails.message, Toast.LENGTH_LONG).show();
                        } else if (tonerDetails.status.equals("4")) {
                            // Clear the stored login and send the user back to the login screen
                            Util.removePreference(mActivity.getApplicationContext(), "LoginInfo");
                            Toast.makeText(mActivity, tonerDetails.message, Toast.LENGTH_LONG).show();
                            // Starting LoginActivity and then finishing this activity removes it
                            // from the back stack, so Back does not return here after the logout.
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity, tonerDetails.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // The exception is printed and swallowed, so the screen stays unchanged if
                        // any branch throws.
                        e.printStackTrace();
                    }
                }
            }

        });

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
