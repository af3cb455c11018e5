package com.group.AlMullaOAS.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.model.NotificationListResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Title shows the formatted creation time, subtitle the event description, body the message text.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {

    List<NotificationListResponse.NotifData> notifList;
    SimpleDateFormat sdf, displaySdf;
    OnNotificationClickListener onNotificationClickListener;

    public NotificationListAdapter(List<NotificationListResponse.NotifData> notifList,
                                   OnNotificationClickListener onNotificationClickListener) {
        this.notifList = notifList;
        // Parses 24-hour stamps in yyyy-MM-dd HH:mm:ss and shows them as dd-MM-yyyy hh:mm a, so
        // 13:05:00 becomes 01:05 PM. Both formats use the default locale and time zone, so no zone
        // shift happens between parse and display.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        displaySdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        this.onNotificationClickListener = onNotificationClickListener;
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView notifTitle;
        TextView notifSubTitle;
        TextView notifDesc;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            initViews();
            setListeners();
        }

        private void initViews() {
            notifTitle = itemView.findViewById(R.id.notif_title);
            notifSubTitle = itemView.findViewById(R.id.notif_sub_title);
            notifDesc = itemView.findViewById(R.id.notif_desc);
        }

        private void setListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time. It is RecyclerView.NO_POSITION
                    // (-1) while the item is removed but not yet laid out, and it is passed on
                    // unchecked.
                    onNotificationClickListener.onNotificationClick(getAdapterPosition());
                }
            });
        }
    }


    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notif_item, parent, false);
        return new NotificationViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {

        NotificationListResponse.NotifData data = notifList.get(position);

        try {
            // A parse failure skips the rest of this bind, so subtitle and body keep their
            // previous binding's values.
            Date date = sdf.parse(data.getCre_date());
            String strDateTime = displaySdf.format(date);

            holder.notifTitle.setText(strDateTime);

            String subTitle = data.getEvent_desc();
            // An empty description hides the subtitle. VISIBLE is set again otherwise, because
            // holders are reused.
            if (subTitle.isEmpty())
                holder.notifSubTitle.setVisibility(View.GONE);
            else {
                holder.notifSubTitle.setVisibility(View.VISIBLE);
                holder.notifSubTitle.setText(subTitle);
            }

            holder.notifDesc.setText(data.getMessage_text());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a code string to its label. "6" and any unlisted code give an empty string.
     */
    String getSubTitle(RecyclerView.ViewHolder holder, String title) {
        String subTitle;

        switch (title) {
            case "1":
                subTitle = holder.itemView.getContext().getString(R.string.registration);
                break;
            case "2":
                subTitle = holder.itemView.getContext().getString(R.string.allocation);
                break;
            case "3":
                subTitle = holder.itemView.getContext().getString(R.string.eta);
                break;
            case "4":
                subTitle = holder.itemView.getContext().getString(R.string.engg_on_job);
                break;
            case "5":
                subTitle = holder.itemView.getContext().getString(R.string.call_compl_with_link);
                break;
            case "7":
                // Only this label is trimmed.
                subTitle = holder.itemView.getContext().getString(R.string.thankYou).trim();
                break;
            default:
                subTitle = "";
                break;
        }

        return subTitle;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return notifList == null ? 0 : notifList.size();
    }

    /**
     * Receives the clicked adapter position.
     */
    public interface OnNotificationClickListener {
        void onNotificationClick(int position);
    }
}
