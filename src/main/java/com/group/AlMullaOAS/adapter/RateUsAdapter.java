/*
 * Shows each DeclineText entry as a checkbox labelled with its value and collects the ids of the
 * checked entries. chekedValue is the shared state: a check adds the entry's id and an uncheck
 * removes it. After each change the whole list is handed to the icheckedValue callback.
 */
package com.group.AlMullaOAS.adapter;

import android.app.Activity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.model.DeclineText;
import com.group.AlMullaOAS.utility.Util;

import java.util.ArrayList;

public class RateUsAdapter extends RecyclerView.Adapter<RateUsAdapter.MyViewHolder> {
  private Activity mActivity;
  private DeclineText declineText;
  private Util.icheckedValue icheckedValue;
  /**
   * The same list object is passed to the callback every time, so whoever keeps it sees later
   * additions and removals too.
   */
  private ArrayList<String> chekedValue = new ArrayList<>();

  public RateUsAdapter(Activity mActivity_,DeclineText declineText,Util.icheckedValue icheckedValue_) {
    mActivity = mActivity_;
    this.declineText = declineText;
    icheckedValue = icheckedValue_;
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
        .inflate(R.layout.item_decline, parent, false);

    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final MyViewHolder holder, final int position) {
    // Rows are never recycled, so each listener stays bound to its own position. A row scrolled
    // back into view is a new one, so its box is checked again from the listed ids.
    holder.setIsRecyclable(false);
    try {
      holder.cb_decline.setText(declineText.data.get(position).value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs before the change listener is attached, so restoring a checked box on bind neither adds
    // its id again nor calls the callback.
    holder.cb_decline.setChecked(chekedValue.contains(declineText.data.get(position).id));
    holder.cb_decline.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });
    holder.cb_decline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (holder.cb_decline.isChecked()) {
          chekedValue.add(declineText.data.get(position).id);
        } else if (!holder.cb_decline.isChecked()) {
          // remove(Object) drops the first id equal to this one by equals, not by position.
          chekedValue.remove(declineText.data.get(position).id);
        }
        // Called on every change, check or uncheck, with the full current list, which is empty
        // once all boxes are cleared.
        icheckedValue.checkedValue(chekedValue);
      }
    });
  }

  @Override
  public int getItemCount() {
    // A null data list counts as empty; declineText itself must be non-null.
    if (declineText.data != null) {
      return declineText.data.size();
    }
    return 0;
  }
}
