package com.group.AlMullaOAS.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.model.Faq;

import java.util.ArrayList;
import java.util.List;

/**
 * Accordion list: tapping a question shows its answer and hides every other answer.
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.MyViewHolder> {

    private ArrayList<String> faqList;
    private MainActivity mainActivity;
    private List<RelativeLayout> relativeLayouts = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rv_question;
        private RelativeLayout rv_answer;
        private ImageView iv_qstn;
        private TextView tv_question;
        private TextView tv_answer;

        public MyViewHolder(View view) {
            super(view);

            rv_question = view.findViewById(R.id.rv_question);
            rv_answer = view.findViewById(R.id.rv_answer);
            iv_qstn = view.findViewById(R.id.iv_qstn);
            tv_question = view.findViewById(R.id.tv_question);
            tv_answer = view.findViewById(R.id.tv_answer);
        }
    }

    private List<Faq> faqs = new ArrayList<>();

    public FaqAdapter(ArrayList<String> faqList, MainActivity mActivity) {
        this.faqList = faqList;
        this.mainActivity = mActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_faq, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each bound answer panel and arrow are collected so a click can reset all of them.
        // Entries are never removed.
        relativeLayouts.add(holder.rv_answer);
        imageViews.add(holder.iv_qstn);
        holder.rv_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resetting must come before opening. The tapped answer is itself in
                // relativeLayouts and would be hidden again otherwise.
                for (RelativeLayout relativeLayout : relativeLayouts)
                    relativeLayout.setVisibility(View.GONE);

                // Tapping a question that is already open leaves it open.
                holder.rv_answer.setVisibility(View.VISIBLE);

                for (ImageView imageView : imageViews)
                    imageView.setImageResource(R.drawable.ic_arrow_down);

                holder.iv_qstn.setImageResource(R.drawable.ic_arrow_up);
            }
        });

    }

    @Override
    public int getItemCount() {
        return 5;
    }
}
