/*
 * Shows a survey feedback dialog and sends the user's ratings to the server. showSurveyDialog
 * builds the dialog with an inner listener. When the user submits, the listener turns the call and
 * its rated questions into a single request, and addSurvey posts it and watches the returned
 * LiveData for the outcome. The shared feedbackDialog field must be set by showSurveyDialog before
 * either listener callback or the addSurvey response uses it.
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.model.CommonResponse;
import com.group.AlMullaOAS.model.SurveyCallResponse;
import com.group.AlMullaOAS.model.SurveyQuesResponse;
import com.group.AlMullaOAS.model.SurveyRequest;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Holds only the most recently shown dialog; the submit result and the OK button both act on
     * it.
     */
    FeedbackDialog feedbackDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showSurveyDialog(SurveyCallResponse.SurveyCall surveyCall, List<SurveyQuesResponse.SurveyQuestion> questions) {
        // A fresh listener is passed so that the dialog's submit and OK actions come back into
        // this activity.
        feedbackDialog = new FeedbackDialog(BaseActivity.this,surveyCall, questions,new SurveyClickListener());
        feedbackDialog.show();
    }

    /**
     * Non-static inner class so it can reach the enclosing activity's feedbackDialog and
     * addSurvey.
     */
    class SurveyClickListener implements FeedbackDialog.OnSurveyFeedbackClickListener{

        @Override
        public void onSubmitClick(SurveyCallResponse.SurveyCall surveyCall, List<SurveyQuesResponse.SurveyQuestion> questions, String remarks) {
            SurveyRequest surveyRequest=new SurveyRequest();
            surveyRequest.setDivcod(surveyCall.getDivcod());
            surveyRequest.setCalnum(surveyCall.getCalnum());
            surveyRequest.setUntnum(surveyCall.getUntnum());
            // The server expects a one-letter language flag: "A" when the app language code is
            // "ar", and "E" for every other code.
            if(Util.languageCode.equals("ar")){
                surveyRequest.setLang("A");
            }
            else{
                surveyRequest.setLang("E");
            }
            surveyRequest.setId(surveyCall.getCusreg_id());
            // One answer entry per question, in list order, pairing the question's line number
            // with its rating as text; a rating of 4 is sent as "4", and an empty question list
            // sends an empty answer list.
            List<SurveyRequest.QueAns> ansList=new ArrayList<>();
            for(SurveyQuesResponse.SurveyQuestion question:questions) {
                SurveyRequest.QueAns queAns = new SurveyRequest.QueAns();
                queAns.setQus_no(question.getLno());
                queAns.setRated_point(String.valueOf(question.getAnswerRating()));
                ansList.add(queAns);
            }
            surveyRequest.setAns(ansList);
            surveyRequest.setRemark(remarks);

            addSurvey(surveyRequest);
        }

        @Override
        public void onOkClick() {
            feedbackDialog.dismiss();
        }
    }

    private void addSurvey(SurveyRequest surveyRequest) {

        // Observing with this activity as the lifecycle owner means the callback only fires while
        // the activity is active.
        ApiClient.getInstance().addSurvey(BaseActivity.this, surveyRequest).observe(this, new Observer<CommonResponse>() {
            @Override
            public void onChanged(CommonResponse commonResponse) {
                // A null response is ignored. Status "1" switches the dialog to its confirmation
                // view, and any other status shows the server's message.
                if (commonResponse != null) {
                    if (commonResponse.getStatus().equals("1")) {
                        feedbackDialog.setOkView();
                    } else {
                        Toast.makeText(BaseActivity.this,commonResponse.getMessage(), Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
    }
}
