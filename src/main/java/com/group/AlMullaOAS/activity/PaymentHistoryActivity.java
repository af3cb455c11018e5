/*
 * Shows the receipt for one payment taken from an InvoiceList passed in the intent as "invoice",
 * with the entry chosen by "Pos". onCreate reads the extras before initViews because initViews and
 * setData read invoiceList at once without checks. initViews sets the success or failure header,
 * wires the back and download buttons, builds the shared cell layout params and the header row,
 * and finally calls setData, which fills the labels, adds the single invoice row and calls
 * addTotal for the total row. The download button opens DOWNLOAD_URL followed by the batch number
 * with an ACTION_VIEW intent. The notification and survey handlers follow the same request, dialog
 * and submit steps as NotificationsActivity, working on this class's own notifList and
 * feedbackDialog.
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.adapter.NotificationListAdapter;
import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.model.InvoiceList;
import com.group.AlMullaOAS.model.NotificationListResponse;
import com.group.AlMullaOAS.model.PaymentStatusModel;
import com.group.AlMullaOAS.model.SurveyCallResponse;
import com.group.AlMullaOAS.model.SurveyQueRequest;
import com.group.AlMullaOAS.model.SurveyQuesResponse;
import com.group.AlMullaOAS.model.SurveyRequest;
import com.group.AlMullaOAS.utility.UrlConstant;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PaymentHistoryActivity extends BaseActivity implements View.OnClickListener, NotificationListAdapter.OnNotificationClickListener {
    /**
     * Position into invoiceList.data; defaults to 0 when the intent has no "Pos".
     */
    private int index;
    private TableLayout tableLayout;
    /**
     * Holds the row being built; each row builder assigns a new TableRow before adding cells, so
     * rows never share cells.
     */
    private TableRow tbrow;
    /**
     * batchno is assigned in setData and read only when the download button is tapped.
     */
    private String batchno, batchfyr;
    private Button download;
    /**
     * One params object is shared by every cell of the header and data rows; addTotal replaces it
     * with a new instance using different margins.
     */
    private TableRow.LayoutParams layoutParams;
    private InvoiceList invoiceList;
    private TextView tv_header;
    private TextView tvcustomename;
    private TextView tvtransid, tvtransid1, payid;
    private TextView reciptdate;
    private TextView approvalid, status, payhistoryamount;
    private ImageView iv_back;
    private Toolbar toolbar;
    private RecyclerView notifRecycler;
    private NotificationListAdapter notificationListAdapter;
    private List<NotificationListResponse.NotifData> notifList = new ArrayList<>();
    private FeedbackDialog feedbackDialog;
    private LiveData<PaymentStatusModel> paymentStatusLiveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_history);

        getDataFromIntent();

        initViews();
    }

    private void getDataFromIntent() {
        try {
            // A missing extra or a ClassCastException leaves invoiceList null, and the catch only
            // prints the trace.
            invoiceList = (InvoiceList) getIntent().getSerializableExtra("invoice");
            index = getIntent().getIntExtra("Pos", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        tvcustomename = findViewById(R.id.custname);
        tvtransid = findViewById(R.id.transid);
        tvtransid1 = findViewById(R.id.transid1);
        payid = findViewById(R.id.payid);
        reciptdate = findViewById(R.id.date);
        approvalid = findViewById(R.id.approid);
        status = findViewById(R.id.status);
        download = findViewById(R.id.button1);
        payhistoryamount = findViewById(R.id.payhistoryamount);
        tv_header = findViewById(R.id.tv_header);
        tv_header.setText("");
        // The comparison is exact and case-sensitive; any other result code shows the failure
        // header and hides the download button.
        if (invoiceList.data.get(index).result_code.equals("CAPTURED")) {
            tv_header.setText("Payment Successful");
            download.setVisibility(View.VISIBLE);
        } else {
            tv_header.setText("Payment Failed");
            download.setVisibility(View.GONE);
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_back = toolbar.findViewById(R.id.iv_back);
        setListeners();
        tableLayout = findViewById(R.id.table_main);
        // batchno is read when the button is tapped, not when the listener is created, so it sees
        // the value setData assigns later in this method.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlConstant.DOWNLOAD_URL + batchno));
                startActivity(i);

            }
        });
        // setMargins takes pixels, and span is set to 4 on the params that every header and data
        // cell uses.
        layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 10, 5, 20);
        layoutParams.span = 4;

        View row = new View(this);
        TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1   );
        row.setLayoutParams(layoutParams1);


        // Header columns run invoice number, date, description, amount; the data row and total row
        // add their cells in the same order so values line up under them.
        tbrow = new TableRow(this);
        TextView t1v = new TextView(this);
        t1v.setText("INVOICE NO");
        t1v.setTextColor(getResources().getColor(R.color.common_color_7));
        t1v.setGravity(Gravity.CENTER);
        t1v.setTextSize(14);
        tbrow.addView(t1v, layoutParams);
        TextView t2v = new TextView(this);
        t2v.setText("INVOICE DATE");
        t2v.setTextColor(getResources().getColor(R.color.common_color_7));
        t2v.setGravity(Gravity.CENTER);
        t2v.setTextSize(14);
        tbrow.addView(t2v, layoutParams);
        TextView t3v = new TextView(this);
        t3v.setText("DESCRIPTION");
        t3v.setTextColor(getResources().getColor(R.color.common_color_7));
        t3v.setGravity(Gravity.CENTER);
        t3v.setTextSize(14);
        tbrow.addView(t3v, layoutParams);
        TextView t4v = new TextView(this);
        t4v.setText("AMOUNT (KWD)");
        t4v.setTextColor(getResources().getColor(R.color.common_color_7));
        t4v.setGravity(Gravity.CENTER);
        t4v.setTextSize(14);
        tbrow.addView(t4v, layoutParams);
        // The header row is added before setData so the invoice row and total row appear below it.
        tableLayout.addView(tbrow);
        // Called last because it reuses layoutParams and appends rows after the header.
        setData();

    }

    private void setData() {
        tvcustomename.setText(invoiceList.data.get(index).cusname);
        tvtransid.setText(invoiceList.data.get(index).rct_docno);
        tvtransid1.setText(invoiceList.data.get(index).transaction_id);
        // Parses the stored receipt timestamp and reformats it as day/month/year, dropping the
        // time; on ParseException the date label keeps its layout text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
        // This format uses the default locale, unlike the parser above.
        SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy");
        Date receiptDate = null;
        try {
            receiptDate = sdf.parse(invoiceList.data.get(index).receipt_date);
            String str = output.format(receiptDate);
            reciptdate.setText(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        approvalid.setText(invoiceList.data.get(index).approval_no);
        status.setText(invoiceList.data.get(index).result_code);

        payid.setText(invoiceList.data.get(index).pay_id);
        // pay_amt is parsed as a double and shown with three decimals, for example "12.5" becomes
        // "12.500 KWD"; String.format uses the default locale, so the separator follows the device
        // setting, and a non-numeric value throws here uncaught.
        payhistoryamount.setText(String.format("%.3f", (Double.parseDouble(invoiceList.data.get(index).pay_amt))) + " KWD");

        batchno = invoiceList.data.get(index).batch_no;
        batchfyr = invoiceList.data.get(index).batch_fyr;
        // The single data row for the selected invoice.
        tbrow = new TableRow(this);

        TextView t1v = new TextView(this);
        t1v.setText(invoiceList.data.get(index).rct_docno.toString());
        t1v.setTextColor(getResources().getColor(R.color.common_color_7));
        t1v.setGravity(Gravity.CENTER);
        t1v.setTextSize(12);
        t1v.setTypeface(Typeface.DEFAULT_BOLD);
        tbrow.addView(t1v, layoutParams);

        // When the date fails to parse, the date cell is skipped entirely, so this row has three
        // cells and description and amount move one column left.
        try {
            receiptDate = sdf.parse(invoiceList.data.get(index).receipt_date);
            String str = output.format(receiptDate);
            TextView t2v = new TextView(this);
            t2v.setText(str);
            t2v.setTextColor(getResources().getColor(R.color.common_color_7));
            t2v.setGravity(Gravity.CENTER);
            t2v.setTextSize(12);
            t2v.setTypeface(Typeface.DEFAULT_BOLD);
            tbrow.addView(t2v, layoutParams);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TextView t3v = new TextView(this);
        t3v.setText(invoiceList.data.get(index).inv_desc);
        t3v.setTextColor(getResources().getColor(R.color.common_color_7));
        t3v.setGravity(Gravity.CENTER);
        t3v.setTextSize(12);
        t3v.setTypeface(Typeface.DEFAULT_BOLD);
        tbrow.addView(t3v, layoutParams);


        TextView t4v = new TextView(this);
        t4v.setText(String.format("%.3f", (Double.parseDouble(invoiceList.data.get(index).pay_amt))));
        t4v.setTextColor(getResources().getColor(R.color.common_color_7));
        t4v.setGravity(Gravity.CENTER);
        t4v.setTextSize(12);
        t4v.setTypeface(Typeface.DEFAULT_BOLD);
        tbrow.addView(t4v, layoutParams);
        tableLayout.addView(tbrow);
        // The total is the same formatted amount because only one invoice is shown.
        addTotal(String.format("%.3f", (Double.parseDouble(invoiceList.data.get(index).pay_amt))));

    }

    /**
     * Builds the closing row: two empty cells push the "Total Amount Paid:" label and the amount
     * into the third and fourth columns, and the amount alone uses common_color_4.
     */
    private void addTotal(String amount) {
        // Replaces the shared params with zero side margins and 10-pixel vertical margins; cells
        // added after this call get these instead of the header and data spacing.
        layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 10);
        layoutParams.span = 4;


        View row = new View(this);
        TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        row.setLayoutParams(layoutParams1);

        tbrow = new TableRow(this);
        TextView t1v = new TextView(this);
        t1v.setText("");
        t1v.setTextColor(getResources().getColor(R.color.common_color_7));
        t1v.setGravity(Gravity.CENTER);
        t1v.setTextSize(12);
        t1v.setTypeface(Typeface.DEFAULT_BOLD);
        tbrow.addView(t1v, layoutParams);
        TextView t2v = new TextView(this);
        t2v.setText("");
        t2v.setTextColor(getResources().getColor(R.color.common_color_7));
        t2v.setGravity(Gravity.CENTER);
        t2v.setTextSize(12);
        t2v.setTypeface(Typeface.DEFAULT_BOLD);
        tbrow.addView(t2v, layoutParams);
        TextView t3v = new TextView(this);
        t3v.setText("Total Amount Paid:");
        t3v.setTextColor(getResources().getColor(R.color.common_color_7));
        t3v.setGravity(Gravity.CENTER);
        t3v.setTextSize(12);
        t3v.setTypeface(Typeface.DEFAULT_BOLD);
        tbrow.addView(t3v, layoutParams);


        TextView t4v = new TextView(this);
        t4v.setText(amount);
        t4v.setTextColor(getResources().getColor(R.color.common_color_4));
        t4v.setGravity(Gravity.CENTER);
        t4v.setTextSize(12);
        t4v.setTypeface(Typeface.DEFAULT_BOLD);
        tbrow.addView(t4v, layoutParams);
        tableLayout.addView(tbrow);

    }

    private void setListeners() {
        iv_back.setOnClickListener(this);

    }

    /**
     * Only the back arrow is registered with this listener, and it closes the screen.
     */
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
        // position indexes this class's notifList; only event code "5" leads to a survey request.
        if (notifList.get(position).getEvntcd().equals("5")) {
            SurveyQueRequest surveyQueRequest = new SurveyQueRequest();
            surveyQueRequest.setCalnum(notifList.get(position).getCalnum());

            SurveyCallResponse.SurveyCall surveyCall = new SurveyCallResponse.SurveyCall();
            surveyCall.setDivcod(notifList.get(position).getDivcod());
            surveyCall.setCalnum(notifList.get(position).getCalnum());
            surveyCall.setUntnum(notifList.get(position).getUntnum());

            getSurveyQues(surveyCall, surveyQueRequest);
        }
    }

    /**
     * A null response is ignored; status "1" opens the dialog when a survey is allowed or shows
     * the alert briefly, and "0" or any other status shows the message.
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
     * Success keeps the dialog open and switches it to the ok view; failure shows the server
     * message.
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
     * Same mapping from dialog answers to SurveyRequest as in NotificationsActivity: "ar" gives
     * language "A", anything else "E", and each question gives one line-number and rating pair in
     * order.
     */
    class SurveyClickListener implements FeedbackDialog.OnSurveyFeedbackClickListener {

        @Override
        public void onSubmitClick(SurveyCallResponse.SurveyCall surveyCall, List<SurveyQuesResponse.SurveyQuestion> surveyQuestions, String remarks) {
            SurveyRequest surveyRequest = new SurveyRequest();
            surveyRequest.setDivcod(surveyCall.getDivcod());
            surveyRequest.setCalnum(surveyCall.getCalnum());
            surveyRequest.setUntnum(surveyCall.getUntnum());
            if (Util.languageCode.equals("ar")) {
                surveyRequest.setLang("A");
            } else {
                surveyRequest.setLang("E");
            }
            surveyRequest.setId(surveyCall.getCusreg_id());

            List<SurveyRequest.QueAns> ans = new ArrayList<>();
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
            // Dismisses the dialog after a successful submit.
            feedbackDialog.dismiss();
        }
    }
}
