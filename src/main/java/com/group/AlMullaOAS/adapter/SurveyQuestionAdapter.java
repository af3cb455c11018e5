/*
 * Lists survey questions from the supplied list, each row inflated from que_item with the question
 * text and a RatingBar. The text comes from getArtext when Util.languageCode is "ar" and from
 * getQstn for any other code, and the bar is set to the question's stored answer rating. Each
 * holder attaches its rating listener once, when it is created, and that listener reports changes
 * to the OnAnswerChangeListener given to the constructor.
 */
package com.group.AlMullaOAS.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.model.SurveyQuesResponse;
import com.group.AlMullaOAS.utility.Util;

import java.util.List;

public class SurveyQuestionAdapter extends RecyclerView.Adapter<SurveyQuestionAdapter.SurveyQuestionViewHolder> {

    /**
     * Receives the row's adapter position as questionId and the rating truncated to an int.
     */
    public interface OnAnswerChangeListener {
        public void onRatingChange(int questionId, int ratingAnswer);
    }

    private final List<SurveyQuesResponse.SurveyQuestion> questionList;
    private OnAnswerChangeListener onAnswerChangeListener;

    public SurveyQuestionAdapter(List<SurveyQuesResponse.SurveyQuestion> questionList, OnAnswerChangeListener listener) {
        this.questionList = questionList;
        this.onAnswerChangeListener = listener;
    }

    @Override
    public SurveyQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.que_item, parent, false);

        return new SurveyQuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SurveyQuestionViewHolder holder, int position) {
        if (Util.languageCode.equals("ar")) {
            holder.queText.setText(questionList.get(position).getArtext());
        } else {
            holder.queText.setText(questionList.get(position).getQstn());
        }
        // A recycled row shows this question's own rating, not the one it showed before.
        holder.rating.setRating(questionList.get(position).getAnswerRating());
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return questionList == null ? 0 : questionList.size();
    }

    class SurveyQuestionViewHolder extends RecyclerView.ViewHolder {
        TextView queText;
        RatingBar rating;

        public SurveyQuestionViewHolder(View itemView) {
            super(itemView);

            // The views must be found before setListeners runs, because it dereferences rating.
            initViews();
            setListeners();
        }

        private void initViews() {
            queText = itemView.findViewById(R.id.question_text);
            rating = itemView.findViewById(R.id.rating);
        }

        private void setListeners() {
            rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // This also runs when onBindViewHolder calls setRating, with fromUser false,
                    // so binding reports the stored rating back to the listener. A rating of 3.5
                    // is cast to 3.
                    onAnswerChangeListener.onRatingChange(getAdapterPosition(), (int) rating);
                }
            });
        }
    }
}
