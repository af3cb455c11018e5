/*
 * Shows a full-screen survey for one service call, with a header holding the call and machine
 * numbers, a list of questions rated through SurveyQuestionAdapter, and a comment box. The adapter
 * reports each rating to onRatingChange, which writes it into the same question objects the caller
 * passed in, so the list handed back on submit carries the user's ratings. Submit is forwarded
 * only when every question has a nonzero rating and the trimmed comment is not empty. The caller
 * may then call setOkView to show the thank-you panel, whose OK button reports back through
 * onOkClick, while the close button bumps a stored attempt counter and dismisses.
 */
package com.group.AlMullaOAS.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.adapter.SurveyQuestionAdapter;
import com.group.AlMullaOAS.model.SurveyCallResponse;
import com.group.AlMullaOAS.model.SurveyQuesResponse;

import java.util.List;

/**
 * Dialog used for receiving Feedback from user about survey.
 */
public class FeedbackDialog extends Dialog implements View.OnClickListener, SurveyQuestionAdapter.OnAnswerChangeListener {

    /**
     * Source of the call and unit numbers shown in the header; it is passed back unchanged on
     * submit.
     */
    private final SurveyCallResponse.SurveyCall surveyCall;
    /**
     * Shared with the adapter and changed in place; a rating of 0 means the question is still
     * unanswered.
     */
    private List<SurveyQuesResponse.SurveyQuestion> questionList;
    private RecyclerView queRecycler;
    private EditText commentEditText;
    private TextView tvSubmit;
    private ImageButton closeButton;
    private TextView tvOk;
    private ConstraintLayout feedbackContainer;
    private ConstraintLayout thanksContainer;
    private TextView callMachineNo;
    /**
     * Called from onClick and handleSubmitClick with no null check, so it must be non-null.
     */
    private OnSurveyFeedbackClickListener onSurveyFeedbackCLickListener;

    public FeedbackDialog(Context context, SurveyCallResponse.SurveyCall surveyCall, List<SurveyQuesResponse.SurveyQuestion> questionList, OnSurveyFeedbackClickListener onSurveyFeedbackCLickListener) {
        super(context);
        this.questionList = questionList;
        this.surveyCall = surveyCall;
        this.onSurveyFeedbackCLickListener = onSurveyFeedbackCLickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the layout draw its own shape, and the title
        // feature must be requested before setContentView or Android throws.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.survey_dialog);
        // Applied after setContentView so the dialog fills the screen instead of wrapping its
        // content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // initViews must run first because setData, setupQuestionRecycler and setListeners all use
        // the fields it fills.
        initViews();
        setData();
        setupQuestionRecycler();
        setListeners();
    }

    /**
     * Initialise views declared in XML
     */
    private void initViews() {
        tvSubmit = findViewById(R.id.tv_submit);
        tvOk = findViewById(R.id.tv_ok);
        closeButton = findViewById(R.id.close_button);
        callMachineNo = findViewById(R.id.call_machine_no);
        queRecycler = findViewById(R.id.question_recycler);
        commentEditText = findViewById(R.id.comment_edit_text);
        feedbackContainer = findViewById(R.id.feedback_container);
        thanksContainer = findViewById(R.id.thanks_container);
    }


    /**
     * Set click listeners to all the clickable items
     */
    private void setListeners() {
        tvSubmit.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Set the view with call data
     */
    private void setData() {
        // Builds text such as "<call label>: 123 | <machine label>: 456" from two localized labels
        // and the call's numbers.
        callMachineNo.setText(getContext().getString(R.string.callNo) + ": " +
                surveyCall.getCalnum() + " | " +
                getContext().getString(R.string.machineNoToner) + ": " +
                surveyCall.getUntnum());
    }

    /**
     * Prepare question recycler
     */
    private void setupQuestionRecycler() {
        queRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same list instance and this dialog as its answer listener, which is
        // how ratings reach questionList.
        SurveyQuestionAdapter surveyQuestionAdapter = new SurveyQuestionAdapter(questionList, this);
        queRecycler.setAdapter(surveyQuestionAdapter);
    }

    /**
     * Interface for click callback.
     */
    public interface OnSurveyFeedbackClickListener {
        /**
         * The comment arrives trimmed and the list holds the entered ratings; the dialog stays
         * open, so the receiver decides whether to dismiss it or call setOkView.
         */
        void onSubmitClick(SurveyCallResponse.SurveyCall surveyCall, List<SurveyQuesResponse.SurveyQuestion> questionList, String feedback);

        void onOkClick();
    }


    /**
     * Click handler
     *
     * @param v : view that is clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_button:
                //increase survey attempt Count
                SharedPreferences sharedPref = getContext().getSharedPreferences("OASPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                int surveyAlertCount = sharedPref.getInt("surveyCount", 0) + 1;
                editor.putInt("surveyCount", surveyAlertCount);
                editor.commit();
                dismiss();
                break;
            case R.id.tv_ok:
                // OK does not dismiss here; closing is left to the listener.
                onSurveyFeedbackCLickListener.onOkClick();
                break;
            case R.id.tv_submit:
                handleSubmitClick();
                break;
        }
    }


    /**
     * Validate the question answers and comment
     * and pass the feedback to the listener
     */
    private void handleSubmitClick() {
        // anyMatch stops at the first unrated question; an empty list passes this check.
        if (Stream.of(questionList).anyMatch(question -> question.getAnswerRating() == 0)) {
            Toast.makeText(getContext(), getContext().getString(R.string.rating_validation_msg), Toast.LENGTH_SHORT).show();
        } else if (commentEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(getContext(), getContext().getString(R.string.comment_validation_msg), Toast.LENGTH_SHORT).show();
        } else {
            // The comment is trimmed again here, so "  good  " is delivered as "good".
            onSurveyFeedbackCLickListener.onSubmitClick(surveyCall, questionList, commentEditText.getText().toString().trim());
        }

    }

    /**
     * Receive survey question rating from adapter and save rating in collection
     *
     * @param position : postion of survey question in collection
     * @param rating   : rating of survey question
     */
    @Override
    public void onRatingChange(int position, int rating) {
        // The position indexes questionList directly, so it must match the adapter's order; an
        // out-of-range position throws.
        questionList.get(position).setAnswerRating(rating);
    }


    /**
     * Switch view to success dialog.
     */
    public void setOkView() {
        // Only swaps the visible panel; the dialog stays open until the OK button's listener acts.
        feedbackContainer.setVisibility(View.GONE);
        thanksContainer.setVisibility(View.VISIBLE);
    }

}
