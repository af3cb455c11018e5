/*
 * Lists scanned machines from a ScanedItem as tappable rows built from item_productlist. A tap
 * asks ApiClient for that machine's quotation details by serial number. The answer arrives through
 * LiveData observed with MainActivity as lifecycle owner, and its status string picks what
 * happens: "1" opens ReviewQuotationFragment with the returned data and the tapped entry. "4"
 * clears the saved login and restarts at LoginActivity, and any other value only shows the
 * server's message as a toast.
 */
package com.group.AlMullaOAS.adapter;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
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
import com.group.AlMullaOAS.fragment.ReviewQuotationFragment;
import com.group.AlMullaOAS.model.MyContractDetails;
import com.group.AlMullaOAS.model.ScanedItem;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

public class QuotationListAdapter extends RecyclerView.Adapter<QuotationListAdapter.MyViewHolder> {
    private MainActivity mActivity;
    private ScanedItem scanedItem;
    /**
     * Set by quotationDetails on every tap to that request's LiveData; the field holds only the
     * newest one.
     */
    private LiveData<MyContractDetails> quotaionLiveData;

    public QuotationListAdapter(ScanedItem scanedItem, MainActivity mActivity_) {
        this.scanedItem = scanedItem;
        mActivity = mActivity_;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_modelNo, tv_serialNo, tv_mashineNo, tv_statusButton,tv_descDetails;
        private LinearLayout ll_item;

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


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_productlist, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Keeps rows recyclable; a reused holder's texts and listener are overwritten by the next
        // bind.
        holder.setIsRecyclable(true);
        try {
            holder.tv_modelNo.setText(scanedItem.data.get(position).modlcd);
            holder.tv_serialNo.setText(scanedItem.data.get(position).machinesrno);
            holder.tv_mashineNo.setText(scanedItem.data.get(position).untnum);
            // One space on each side pads the status text, so "Active" shows as " Active ".
            holder.tv_statusButton.setText(" " + scanedItem.data.get(position).untsts_desc + " ");
            holder.tv_descDetails.setText(scanedItem.data.get(position).untdes);

            // The listener is attached only after all five texts were set without a throw; it
            // captures this bind's position and reads the entry again when tapped.
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the serial number for the request and the whole entry, which later
                    // travels to the fragment through putSerializable, so ScanedItem.Data must be
                    // Serializable.
                    quotationDetails(scanedItem.data.get(position).machinesrno,
                            scanedItem.data.get(position));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty; scanedItem itself must be non-null.
        if (scanedItem.data != null) {
            return scanedItem.data.size();
        }
        return 0;
    }

    /**
     * Each call starts a separate request and adds a separate observer, so two quick taps each
     * lead to their own toast or navigation when their answers arrive.
     */
    private void quotationDetails(String serialNo,ScanedItem.Data scanedItem) {
        quotaionLiveData = ApiClient.getInstance().qoutaionDetails(mActivity, serialNo);
        // With mActivity as owner, changes are delivered only while the activity is at least
        // started, and the observer is removed when the activity is destroyed.
        quotaionLiveData.observe(mActivity, new Observer<MyContractDetails>() {
            @Override
            public void onChanged(MyContractDetails myContractDetails) {
                // A null value does nothing: no toast and no navigation.
                if (myContractDetails != null) {
                    try {
                        // Status is compared as a string. A null status throws, the catch below
                        // prints it, and nothing is shown; "0", "2", "3" and any unknown value all
                        // only show the message.
                        if (myContractDetails.status.equals("0")) {
                            Toast.makeText(mActivity.getApplicationContext(), myContractDetails.message, Toast.LENGTH_LONG).show();
                        } else if (myContractDetails.status.equals("1")) {
                            Bundle bundle = new Bundle();
                            ReviewQuotationFragment reviewQuotationFragment = new ReviewQuotationFragment();
                            // The response's data string goes under "quotationPdf" and the tapped
                            // entry under "quotationDetails".
                            bundle.putString("quotationPdf", myContractDetails.data);
                            bundle.putSerializable("quotationDetails", scanedItem);
                            reviewQuotationFragment.setArguments(bundle);
                            mActivity.pushFragments(reviewQuotationFragment, true, "ReviewQuotationFragment", true);

                        } else if (myContractDetails.status.equals("2")) {
                            Toast.makeText(mActivity.getApplicationContext(), myContractDetails.message, Toast.LENGTH_LONG).show();
                        } else if (myContractDetails.status.equals("3")) {
                            Toast.makeText(mActivity.getApplicationContext(), myContractDetails.message, Toast.LENGTH_LONG).show();
                        } else if (myContractDetails.status.equals("4")) {
                            // Removes the saved "LoginInfo" preference through Util before opening
                            // LoginActivity. finish() then ends this activity, so Back does not
                            // return to it.
                            Util.removePreference(mActivity.getApplicationContext(), "LoginInfo");
                            Toast.makeText(mActivity.getApplicationContext(), myContractDetails.message, Toast.LENGTH_LONG).show();
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity.getApplicationContext(), myContractDetails.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
