package com.group.AlMullaOAS.adapter;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.DeclineText;
import com.group.AlMullaOAS.utility.Util;

import java.util.ArrayList;

/**
 * Lists decline reasons as checkboxes and reports the chosen one through Util.isChecked. Clicks
 * leave at most one box checked.
 */
public class DeclineListAdapter extends RecyclerView.Adapter<DeclineListAdapter.MyViewHolder> {

    private DeclineText declineText;
    private MainActivity mActivity;
    private Util.isChecked icheckedValue;
    private ArrayList<AppCompatCheckBox> checkBox = new ArrayList<>();
    private ArrayList<String> chekedValue = new ArrayList<String>();
    /** Position of the checked reason, or -1. */
    private int checkedPosition = -1;

    public DeclineListAdapter(DeclineText declineText, MainActivity activity, Util.isChecked listener) {
        this.declineText = declineText;
        this.mActivity = activity;
        this.icheckedValue = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private AppCompatCheckBox cb_decline;

        public MyViewHolder(View view) {
            super(view);

            cb_decline = view.findViewById(R.id.cb_decline);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_decline, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rows are not recycled, so each view kept in checkBox stays tied to one reason.
        holder.setIsRecyclable(false);
        // Each bind appends the view; it leaves checkBox when its row leaves the screen.
        checkBox.add(holder.cb_decline);
        holder.cb_decline.setText(declineText.data.get(position).value);
        // A row that comes back into view is a new one: it is checked again if its reason is the
        // chosen one, and the listener keeps the choice.
        holder.cb_decline.setChecked(position == checkedPosition);
        holder.cb_decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uncheck all, then check the tapped box. Each box that was checked reports false
                // first, so the tapped reason is the last value the listener receives.
                for (AppCompatCheckBox checkBox1 : checkBox) {
                    checkBox1.setChecked(false);
                }
                holder.cb_decline.setChecked(true);
            }
        });

        holder.cb_decline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    checkedPosition = -1;
                    icheckedValue.isSelected(false, "", "", "");
                } else {
                    checkedPosition = position;
                    // Only the reason's value is sent. The last two strings are always empty here.
                    icheckedValue.isSelected(true, declineText.data.get(position).value, "", "");
                }
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        checkBox.remove(holder.cb_decline);
    }

    @Override
    public int getItemCount() {
        if (null != declineText.data) {
            return declineText.data.size();
        } else {
            return 0;
        }
    }
}
