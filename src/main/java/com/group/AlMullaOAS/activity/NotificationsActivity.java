/*
 * Lists the user's notifications and starts the service-call survey from them. onCreate finds the
 * views, sets the header and back listener, attaches an adapter over notifList, and only then
 * fetches, so the fetch result always has an adapter to refresh. Tapping an event-code "5"
 * notification asks the server for survey questions for that call number and, when a survey is
 * allowed, passes them to showSurveyDialog together with a SurveyCall built from the notification.
 * SurveyClickListener turns the submitted ratings and remarks into a SurveyRequest and sends it
 * through addSurvey, whose success switches feedbackDialog to its ok view.
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.adapter.NotificationListAdapter;
import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.model.NotificationListResponse;
import com.group.AlMullaOAS.model.SurveyCallResponse;
import com.group.AlMullaOAS.model.SurveyQueRequest;
import com.group.AlMullaOAS.model.SurveyQuesResponse;
import com.group.AlMullaOAS.model.SurveyRequest;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener, NotificationListAdapter.OnNotificationClickListener {

    private RecyclerView notifRecycler;
    private TextView tv_header;
    private ImageView iv_back;
    private Toolbar toolbar;
    private NotificationListAdapter notificationListAdapter;
    /**
     * The adapter is built over this list instance; fetchNotifications refills it in place with
     * clear and addAll and then calls notifyDataSetChanged, so it should not be reassigned.
     */
    private List<NotificationListResponse.NotifData> notifList = new ArrayList<>();
    private FeedbackDialog feedbackDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        initViews();
        setData();
        setListeners();
        setupNotifRecycler();
        fetchNotifications();
    }

    private void initViews() {
        notifRecycler = findViewById(R.id.notif_recycler);
        tv_header = findViewById(R.id.tv_header);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_back = toolbar.findViewById(R.id.iv_back);
    }

    private void setData() {
        tv_header.setText(getResources().getString(R.string.notification));
    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
    }

    private void setupNotifRecycler() {
        notifRecycler.setLayoutManager(new LinearLayoutManager(this));
        notificationListAdapter = new NotificationListAdapter(notifList, this);
        notifRecycler.setAdapter(notificationListAdapter);
    }


    private void fetchNotifications() {
        ApiClient.getInstance().getNotifications().observe(this, new Observer<NotificationListResponse>() {
            @Override
            public void onChanged(NotificationListResponse response) {
                // Only status "1" replaces the list contents; any other status shows the server
                // message and leaves the previous entries on screen.
                if (response.status.equals("1")) {
                    notifList.clear();
                    notifList.addAll(response.getData());
                    notificationListAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(NotificationsActivity.this, response.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onNotificationClick(int position) {
        // position indexes notifList, and only event code "5" starts a survey; taps on other
        // notifications do nothing.
        if (notifList.get(position).getEvntcd().equals("5")) {
            SurveyQueRequest surveyQueRequest = new SurveyQueRequest();
            surveyQueRequest.setCalnum(notifList.get(position).getCalnum());

            // The SurveyCall carries the division, call and unit numbers so the dialog can hand
            // them back to onSubmitClick.
            SurveyCallResponse.SurveyCall surveyCall = new SurveyCallResponse.SurveyCall();
            surveyCall.setDivcod(notifList.get(position).getDivcod());
            surveyCall.setCalnum(notifList.get(position).getCalnum());
            surveyCall.setUntnum(notifList.get(position).getUntnum());

            getSurveyQues(surveyCall, surveyQueRequest);
        }
    }

    /**
     * Status "0" shows the message; status "1" opens the dialog only when getSurveyAllowed is 1
     * and otherwise shows the server alert briefly; any other status shows the message; a null
     * response is ignored.
     */
    private void getSurveyQues(SurveyCallResponse.SurveyCall surveyCall, SurveyQueRequest surveyQueRequest) {
        ApiClient.getInstance().getSurveyQuestions(this, surveyQueRequest).
                observe(this, response -> {
                    if (response != null) {
                        if (response.getStatus().equals("0")) {
                            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
                        } else if (response.getStatus().equals("1")) {
                            if (response.getSurveyAllowed() == 1) {
                                showSurveyDialog(surveyCall, response.getData());
                            } else {
                                Toast.makeText(this, response.getAlert(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    /**
     * On status "1" the dialog switches to its ok view instead of closing; on failure it stays
     * open with the answers and a toast shows the message.
     */
    private void addSurvey(SurveyRequest surveyRequest) {
        ApiClient.getInstance().addSurvey(this, surveyRequest).observe(this, response -> {
            if (response != null) {
                if (response.getStatus().equals("1")) {
                    feedbackDialog.setOkView();
                } else {
                    Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Receives the feedback dialog's submit and ok events and maps the dialog state to an
     * addSurvey call.
     */
    class SurveyClickListener implements FeedbackDialog.OnSurveyFeedbackClickListener {

        @Override
        public void onSubmitClick(SurveyCallResponse.SurveyCall surveyCall, List<SurveyQuesResponse.SurveyQuestion> surveyQuestions, String remarks) {
            SurveyRequest surveyRequest = new SurveyRequest();
            surveyRequest.setDivcod(surveyCall.getDivcod());
            surveyRequest.setCalnum(surveyCall.getCalnum());
            surveyRequest.setUntnum(surveyCall.getUntnum());
            // Only the exact code "ar" sends language "A"; every other code, such as "en", sends
            // "E".
            if (Util.languageCode.equals("ar")) {
                surveyRequest.setLang("A");
            } else {
                surveyRequest.setLang("E");
            }
            surveyRequest.setId(surveyCall.getCusreg_id());

            List<SurveyRequest.QueAns> ans = new ArrayList<>();
            // Builds one answer per question in list order, pairing the question's line number
            // with its rating as text, so a rating of 4 is sent as "4".
            for (SurveyQuesResponse.SurveyQuestion question : surveyQuestions) {
                SurveyRequest.QueAns queAns = new SurveyRequest.QueAns();
                queAns.setQus_no(question.getLno());
                queAns.setRated_point(String.valueOf(question.getAnswerRating()));
                ans.add(queAns);
            }
            surveyRequest.setAns(ans);
            surveyRequest.setRemark(remarks);
            addSurvey(surveyRequest);
        }

        @Override
        public void onOkClick() {
            // Closes the dialog after the ok view shown on a successful submit.
            feedbackDialog.dismiss();
        }
    }
}
