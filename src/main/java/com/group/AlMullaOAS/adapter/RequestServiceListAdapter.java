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
 * Single-selection checkbox list of DeclineText entries. It reports the chosen entry's value,
 * address_required and description_required through isCheck.
 */
public class RequestServiceListAdapter extends RecyclerView.Adapter<RequestServiceListAdapter.MyViewHolder> {
  private MainActivity mActivity;
  private DeclineText declineText;
  private Util.isChecked isCheck;
  /**
   * Every bound checkbox is appended here until its row leaves the screen, so a tap can clear all
   * the others.
   */
  private ArrayList<AppCompatCheckBox> checkBox = new ArrayList<>();
  /** Position of the checked entry, or -1. */
  private int checkedPosition = -1;

  public RequestServiceListAdapter(DeclineText declineText, MainActivity mActivity_, Util.isChecked isChecked) {
    this.declineText = declineText;
    mActivity = mActivity_;
    isCheck = isChecked;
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
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_request_service, parent, false);

    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    // Rows are not recycled: a row that comes back into view is a new one, checked again if it
    // is the chosen entry, and nothing is reported for it.
    holder.setIsRecyclable(false);
    checkBox.add(holder.cb_decline);
    holder.cb_decline.setText(declineText.data.get(position).value);
    holder.cb_decline.setChecked(position == checkedPosition);
    holder.cb_decline.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // single selection: clear every box, then check the tapped one
        for (AppCompatCheckBox cb : checkBox) {
          cb.setChecked(false);
        }
        // Clearing fires onCheckedChanged(false) on the previously checked box first. The last
        // callback is therefore this entry's true with its values.
        holder.cb_decline.setChecked(true);
      }
    });
    holder.cb_decline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Unchecking reports false with three empty strings.
        if (!checked) {
          checkedPosition = -1;
          isCheck.isSelected(false, "","","");
        } else {
          checkedPosition = position;
          isCheck.isSelected(true,
              declineText.data.get(position).value,
              declineText.data.get(position).address_required,
              declineText.data.get(position).description_required);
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
    if (declineText.data != null) {
      return declineText.data.size();
    }
    return 0;
  }
}
