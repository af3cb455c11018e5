/*
 * Shows the result of a payment after the web payment page redirects here. The redirect URL, batch
 * numbers and invoice model come from the launching Intent, and the URL's status query parameter
 * picks one of three layouts. A "captured" status asks the server for the payment status, and its
 * LiveData reply fills the receipt fields, invoice rows and paid total. "canceled" and any other
 * status show the invoice rows at once, with "NA" receipt fields and a zero total. Back navigation
 * returns to the dashboard, and the notification handler chains a survey-question request, a
 * dialog and a survey submission.
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.adapter.NotificationListAdapter;
import com.group.AlMullaOAS.base.DashboardActivity;
import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.model.CommonResponse;
import com.group.AlMullaOAS.model.NotificationListResponse;
import com.group.AlMullaOAS.model.PaymentStatusModel;
import com.group.AlMullaOAS.model.PaymentstatusRequestModel;
import com.group.AlMullaOAS.model.ProcessPaymentModel;
import com.group.AlMullaOAS.model.SurveyCallResponse;
import com.group.AlMullaOAS.model.SurveyQueRequest;
import com.group.AlMullaOAS.model.SurveyQuesResponse;
import com.group.AlMullaOAS.model.SurveyRequest;
import com.group.AlMullaOAS.utility.UrlConstant;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as click listener for the toolbar back icon and as the notification list's callback; the
 * survey dialog callbacks go through the inner SurveyClickListener.
 */
public class PaymentSuccessActivity extends BaseActivity implements View.OnClickListener , NotificationListAdapter.OnNotificationClickListener {
    private Toolbar toolbar;
    private ImageView iv_back;
    private TextView tv_header;
    private TextView recptno;
    private TextView tvcustomename;
    private ImageView failsucc;
    private TextView tvtransid,tvtransid1;
    private TextView payid;
    private TextView reciptdate,approvalid,paysucceamt,status;
    private Button download;
    /**
     * Full redirect URL from the payment page; its query string is the only source of the track,
     * transaction, status and amount values sent to the server.
     */
    private String url;
    private ProcessPaymentModel processPaymentModel;
    private LiveData<PaymentStatusModel> paymentStatusLiveData;
    private String batchfyr;
    private String batchno;
    private LinearLayout failed;
    /**
     * Status query parameter copied in submitRequest; the download button's listener checks it, so
     * the receipt link opens only for a captured payment.
     */
    private String validstatus;
    private TableLayout tableLayout;
    /**
     * Shared by every header and invoice cell; addTotal replaces it with zero side margins, so any
     * row built after the total would use those.
     */
    private TableRow.LayoutParams layoutParams;
    private TableRow tbrow;
    private double amoutpaid;
    private RecyclerView notifRecycler;
    private NotificationListAdapter notificationListAdapter;
    private FeedbackDialog feedbackDialog;
    private List<NotificationListResponse.NotifData> notifList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_success);
        // Extras must be read before initViews, because initViews ends by calling submitRequest,
        // which parses url and reads processPaymentModel.
        getDataFromIntent();
        initViews();
    }

    /**
     * Reads the extras sent by PaymentWebViewActivity; getStringExtra gives null for a missing
     * key, and a failed cast of the invoice extra is caught and printed, leaving
     * processPaymentModel null.
     */
    private void getDataFromIntent() {
        try {
            batchno = getIntent().getStringExtra("batchno");
            batchfyr = getIntent().getStringExtra("batchfyr");
            url = getIntent().getStringExtra("url");
            processPaymentModel = (ProcessPaymentModel) getIntent().getSerializableExtra("invoice");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the views, wires the back and download listeners, builds the header row of the
     * invoice table and then runs submitRequest; submitRequest writes into the views found here,
     * so this order matters.
     */
    private void initViews() {
        tvcustomename = findViewById(R.id.custname);
        tvtransid = findViewById(R.id.transid);
        tvtransid1 = findViewById(R.id.transid1);
        payid = findViewById(R.id.payid);
        reciptdate = findViewById(R.id.date);
        approvalid = findViewById(R.id.approid);
        status=findViewById(R.id.status);

        download = findViewById(R.id.button1);
        paysucceamt = findViewById(R.id.paymsuccamount);
        tv_header = findViewById(R.id.tv_header);
        recptno = findViewById(R.id.recptno);
        failed = findViewById(R.id.failed);
        failsucc = findViewById(R.id.imageView3);
        tv_header.setText("");
        // amoutpaid is not read from the Intent in this class, so it holds 0.0 and this shows
        // 0.000 KWD until submitRequest sets the same label again.
        paysucceamt.setText(String.format("%.3f", amoutpaid) + " KWD");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_back = toolbar.findViewById(R.id.iv_back);
        tableLayout = findViewById(R.id.table_main);
        setListeners();
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validstatus is read at click time, so this checks the status set later in
                // submitRequest; equalsIgnoreCase on the literal returns false for a null status,
                // and the batch number is appended to the download URL and opened with
                // ACTION_VIEW.
                if("captured".equalsIgnoreCase(validstatus)){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlConstant.DOWNLOAD_URL + batchno));
                    startActivity(i);}
            }
        });
        // Each cell gets span 4, with margins of 20 pixels left and right and 10 pixels top and
        // bottom.
        layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 10, 20, 10);
        layoutParams.span = 4;

        View item_divider = new View(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1);
        item_divider.setLayoutParams(lp);


        // Header row of four centered 14sp labels; their order (number, amount, date, description)
        // must match the cell order in setData and addTotal.
        tbrow = new TableRow(this);
        TextView label_invoiceNo = new TextView(this);
        label_invoiceNo.setText("INVOICE NO");
        label_invoiceNo.setTextColor(getResources().getColor(R.color.common_color_7));
        label_invoiceNo.setGravity(Gravity.CENTER);
        label_invoiceNo.setTextSize(14);
        tbrow.addView(label_invoiceNo, layoutParams);

        TextView label_amount = new TextView(this);
        label_amount.setText("AMOUNT DUE (KWD)");
        label_amount.setTextColor(getResources().getColor(R.color.common_color_7));
        label_amount.setGravity(Gravity.CENTER);
        label_amount.setTextSize(14);
        tbrow.addView(label_amount, layoutParams);

        TextView label_invoiceDate = new TextView(this);
        label_invoiceDate.setText("INVOICE DATE");
        label_invoiceDate.setTextColor(getResources().getColor(R.color.common_color_7));
        label_invoiceDate.setGravity(Gravity.CENTER);
        label_invoiceDate.setTextSize(14);
        tbrow.addView(label_invoiceDate, layoutParams);

        TextView label_description = new TextView(this);
        label_description.setText("DESCRIPTION");
        label_description.setTextColor(getResources().getColor(R.color.common_color_7));
        label_description.setGravity(Gravity.CENTER);
        label_description.setTextSize(14);
        tbrow.addView(label_description, layoutParams);

        // Attaching the header before submitRequest puts the rows added by setData and addTotal
        // below it.
        tableLayout.addView(tbrow);
        submitRequest();
    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
    }

    /**
     * Appends one row per invoice detail, in list order, with four bold 12sp cells matching the
     * header columns; an empty list adds no rows, and a null source document number throws at
     * toString().
     */
    private void setData() {

        for (int i = 0; i < processPaymentModel.getInvoiceDtlsList().size(); i++) {
            TableRow row = new TableRow(this);
            TextView label_invoiceNo = new TextView(this);
            label_invoiceNo.setText(processPaymentModel.getInvoiceDtlsList().get(i).getSourceDocNo().toString());
            label_invoiceNo.setTextColor(getResources().getColor(R.color.common_color_7));
            label_invoiceNo.setGravity(Gravity.CENTER);
            label_invoiceNo.setTextSize(12);
            label_invoiceNo.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(label_invoiceNo, layoutParams);

            TextView label_amount = new TextView(this);
            // The amount is shown as String.valueOf renders it, without the %.3f formatting used
            // for the total.
            label_amount.setText(String.valueOf(processPaymentModel.getInvoiceDtlsList().get(i).getAmount()));
            label_amount.setTextColor(getResources().getColor(R.color.common_color_7));
            label_amount.setGravity(Gravity.CENTER);
            label_amount.setTextSize(12);
            label_amount.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(label_amount, layoutParams);

            TextView label_invoiceDate = new TextView(this);
            label_invoiceDate.setText(processPaymentModel.getInvoiceDtlsList().get(i).getSourceDocDt());
            label_invoiceDate.setTextColor(getResources().getColor(R.color.common_color_7));
            label_invoiceDate.setGravity(Gravity.CENTER);
            label_invoiceDate.setTextSize(12);
            label_invoiceDate.setTypeface(Typeface.DEFAULT_BOLD);
            row.addView(label_invoiceDate, layoutParams);

            TextView label_description = new TextView(this);
            label_description.setText(processPaymentModel.getInvoiceDtlsList().get(i).getAdditionalInfo());
            // The description cell uses a different color resource from the first three cells, the
            // same one addTotal uses for the total value.
            label_description.setTextColor(getResources().getColor(R.color.common_color_4));
            label_description.setGravity(Gravity.CENTER);
            label_description.setTextSize(12);
            label_description.setTypeface(Typeface.DEFAULT_BOLD);



            row.addView(label_description, layoutParams);

            tableLayout.addView(row);
        }

    }

    /**
     * Appends the closing row: two empty cells, then the caption under the date column and the
     * given total text under the description column.
     */
    private void addTotal(String total) {
        // Reassigns the field rather than a local, so the shared parameters lose their side
        // margins from here on.
        layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 10);
        layoutParams.span = 4;

        View item_divider = new View(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1);
        item_divider.setLayoutParams(lp);


        TableRow row = new TableRow(this);
        TextView label_blank1 = new TextView(this);
        label_blank1.setText("");
        label_blank1.setTextColor(getResources().getColor(R.color.common_color_7));
        label_blank1.setGravity(Gravity.CENTER);
        label_blank1.setTextSize(12);
        label_blank1.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(label_blank1, layoutParams);

        TextView label_blank2 = new TextView(this);
        label_blank2.setText("");
        label_blank2.setTextColor(getResources().getColor(R.color.common_color_7));
        label_blank2.setGravity(Gravity.CENTER);
        label_blank2.setTextSize(12);
        label_blank2.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(label_blank2, layoutParams);

        TextView label_caption = new TextView(this);
        label_caption.setText("Total Amount Paid:");
        label_caption.setTextColor(getResources().getColor(R.color.common_color_7));
        label_caption.setGravity(Gravity.CENTER);
        label_caption.setTextSize(12);
        label_caption.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(label_caption, layoutParams);


        TextView label_total = new TextView(this);
        label_total.setText(total);
        label_total.setTextColor(getResources().getColor(R.color.common_color_4));
        label_total.setGravity(Gravity.CENTER);
        label_total.setTextSize(12);
        label_total.setTypeface(Typeface.DEFAULT_BOLD);
        row.addView(label_total, layoutParams);

        tableLayout.addView(row);
    }

    /**
     * Copies the gateway's query parameters into the status request; getQueryParameter returns
     * null for an absent key, and those nulls go into the model and views as they are. For
     * example, ...?status=CAPTURED&knetAmount=12.5 takes the captured branch, because the
     * comparison ignores case.
     */
    private void submitRequest() {

        Uri uri = Uri.parse(url);
        String trackId = uri.getQueryParameter("trackId");
        String transactionId = uri.getQueryParameter("transactionId");
        String referenceId = uri.getQueryParameter("referenceId");
        String approvalNo = uri.getQueryParameter("approvalNo");
        String paymentId = uri.getQueryParameter("paymentId");
        String status = uri.getQueryParameter("status");
        String knetAmount = uri.getQueryParameter("knetAmount");


        PaymentstatusRequestModel model = new PaymentstatusRequestModel();
        model.setTrackId(trackId);
        model.setTransactionId(transactionId);
        model.setReferenceId(referenceId);
        model.setApprovalNo(approvalNo);
        model.setPaymentId(paymentId);
        model.setStatus(status);
        model.setKnetAmount(knetAmount);
        model.setBatchFyr(batchfyr);
        model.setBatchNo(batchno);

        // Customer name, status text and payment id appear before any server reply, and the amount
        // label is reset to 0.000 KWD.
        tvcustomename.setText(processPaymentModel.getCustomerName());
        validstatus = status;
        this.status.setText(status);
        payid.setText(paymentId);
        paysucceamt.setText("0.000 KWD");
        // Only a captured status calls the server; the success layout is shown right away and the
        // reply can switch it to failed.
        if("captured".equalsIgnoreCase(validstatus)){
            failed.setVisibility(View.GONE);
            download.setVisibility(View.VISIBLE);
            failsucc.setImageDrawable(getDrawable(R.drawable.success));
            tv_header.setText("Payment Successful");

            download.setVisibility(View.VISIBLE);
            // Observed with this activity as lifecycle owner, so the callback runs on the main
            // thread and only while the activity is at least started.
            paymentStatusLiveData = ApiClient.getInstance().getPaymentStatus(this, model);

            paymentStatusLiveData.observe(this, paymentStatus -> {
                // A null reply adds no rows and keeps the success layout; an exception in the
                // block, such as a null invoice list or a non-numeric amount, is caught and
                // printed after any rows already added.
                if (paymentStatus != null) {
                    try {
                        setData();
                        // The receipt date is the device's current date in dd/MM/yyyy, not a date
                        // from the reply.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        String date = formatter.format(new Date());

                        tvcustomename.setText(processPaymentModel.getCustomerName());
                        tvtransid.setText(paymentStatus.getTransactionId());
                        tvtransid1.setText(paymentStatus.getTransactionId());
                        reciptdate.setText(date);
                        approvalid.setText(paymentStatus.getApprovalNo());
                        // Joins the returned batch year and receipt number with a slash, e.g. A1
                        // and 145 give A1/145.
                        recptno.setText(paymentStatus.getBatchFyr()+"/"+paymentStatus.getReceiptNo());

                        if (paymentStatus.getPaymentId() != null) {
                            payid.setText(paymentStatus.getPaymentId());
                        }
                        if (paymentStatus.getStatus() != null) {
                            if (!paymentStatus.getStatus().isEmpty()) {
                                Log.d("STAT:", paymentStatus.getStatus());
                            }
                        }
                        // The server's status can override the URL's: anything but captured, null
                        // included, switches to the failed layout and hides the download button.
                        if (!"captured".equalsIgnoreCase(paymentStatus.getStatus())) {
                            failed.setVisibility(View.VISIBLE);
                            download.setVisibility(View.GONE);
                            failsucc.setImageDrawable(getDrawable(R.drawable.fail));
                            tv_header.setText("Payment Failed");
                        }
                        // knetAmount is parsed and printed with three decimals, e.g. "12.5"
                        // becomes 12.500 KWD; a null or non-numeric value throws here and is
                        // caught, so neither the label nor the total row is updated.
                        paysucceamt.setText( String.format("%.3f", Double.parseDouble(paymentStatus.getKnetAmount())) + " KWD");
                        addTotal(String.format("%.3f", Double.parseDouble(paymentStatus.getKnetAmount())) + " KWD");


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }else if("canceled".equalsIgnoreCase(validstatus)){
            setData();
            failed.setVisibility(View.VISIBLE);
            download.setVisibility(View.GONE);
            failsucc.setImageDrawable(getDrawable(R.drawable.fail));
            tv_header.setText("Payment Canceled");
            download.setVisibility(View.GONE);

            recptno.setText("NA");
            tvtransid.setText("NA");
            tvtransid1.setText("NA");
            reciptdate.setText("NA");
            approvalid.setText("NA");
            addTotal("0.000 KWD");
        }else {
            setData();
            failed.setVisibility(View.VISIBLE);
            download.setVisibility(View.GONE);
            failsucc.setImageDrawable(getDrawable(R.drawable.fail));
            tv_header.setText("Payment Failed");
            download.setVisibility(View.GONE);

            recptno.setText("NA");
            tvtransid.setText("NA");
            tvtransid1.setText("NA");
            reciptdate.setText("NA");
            approvalid.setText("NA");
            addTotal("0.000 KWD");
        }

    }

    /**
     * Only the toolbar back icon is registered here; it opens the dashboard with
     * FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing dashboard instance in the
     * task, then closes this screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }


    /**
     * The inherited back handling runs first, then the dashboard is started with the same flag as
     * the back icon and this activity is finished.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Only event code "5" starts a survey: the item's call number goes into the question request,
     * and its division, call and unit numbers into the SurveyCall kept for the later submission; a
     * null event code throws at equals.
     */
    @Override
    public void onNotificationClick(int position) {
        if (notifList.get(position).getEvntcd().equals("5")) {
            SurveyQueRequest surveyQueRequest = new SurveyQueRequest();
            surveyQueRequest.setCalnum(notifList.get(position).getCalnum());

            SurveyCallResponse.SurveyCall call = new SurveyCallResponse.SurveyCall();
            call.setDivcod(notifList.get(position).getDivcod());
            call.setCalnum(notifList.get(position).getCalnum());
            call.setUntnum(notifList.get(position).getUntnum());
            getSurveyQues(call, surveyQueRequest);
        }
    }


    /**
     * Status "1" opens the survey dialog when surveyAllowed is 1 and otherwise shows the alert
     * text; "0" and any other status show the server message. A null status throws inside the
     * observer.
     */
    private void getSurveyQues(SurveyCallResponse.SurveyCall surveyCall,
                               SurveyQueRequest surveyQueRequest) {
        LiveData<SurveyQuesResponse> surveyQuesLiveData = ApiClient.getInstance().getSurveyQuestions(this, surveyQueRequest);
        surveyQuesLiveData.observe(this, surveyQuesResponse -> {
            if (surveyQuesResponse != null) {

                if (surveyQuesResponse.getStatus().equals("0")) {
                    Toast.makeText(this, surveyQuesResponse.getMessage(), Toast.LENGTH_LONG).show();
                } else if (surveyQuesResponse.getStatus().equals("1")) {
                    if (surveyQuesResponse.getSurveyAllowed() == 1) {
                        showSurveyDialog(surveyCall, surveyQuesResponse.getData());
                    } else {
                        Toast.makeText(this, surveyQuesResponse.getAlert(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, surveyQuesResponse.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Posts the answers; status "1" switches the feedback dialog to its confirmation view, and any
     * other status shows the server message.
     */
    private void addSurvey(SurveyRequest surveyRequest) {
        LiveData<CommonResponse> addSurveyLiveData = ApiClient.getInstance().addSurvey(this, surveyRequest);
        addSurveyLiveData.observe(this, commonResponse -> {
            if (commonResponse != null) {
                if (commonResponse.getStatus().equals("1")) {
                    feedbackDialog.setOkView();
                } else {
                    Toast.makeText(this, commonResponse.getMessage(), Toast.LENGTH_LONG).show();
                }


            }
        });
    }

    /**
     * Receives the dialog's events: submit builds the survey request from the call identifiers and
     * rated questions, and OK closes the dialog.
     */
    class SurveyClickListener implements FeedbackDialog.OnSurveyFeedbackClickListener {

        @Override
        public void onSubmitClick(SurveyCallResponse.SurveyCall surveyCall, List<SurveyQuesResponse.SurveyQuestion> data, String remark) {
            SurveyRequest surveyRequest = new SurveyRequest();
            surveyRequest.setDivcod(surveyCall.getDivcod());
            surveyRequest.setCalnum(surveyCall.getCalnum());
            surveyRequest.setUntnum(surveyCall.getUntnum());
            // The language flag is "A" when Util.languageCode is "ar" and "E" for any other code.
            if (Util.languageCode.equals("ar")) {
                surveyRequest.setLang("A");
            } else {
                surveyRequest.setLang("E");
            }
            surveyRequest.setId(surveyCall.getCusreg_id());

            List<SurveyRequest.QueAns> queAnsList = new ArrayList<>();
            // One answer per question, in list order, pairing its getLno value with String.valueOf
            // of its rating.
            for (SurveyQuesResponse.SurveyQuestion question : data) {
                SurveyRequest.QueAns queAns = new SurveyRequest.QueAns();
                queAns.setQus_no(question.getLno());
                queAns.setRated_point(String.valueOf(question.getAnswerRating()));
                queAnsList.add(queAns);
            }
            surveyRequest.setAns(queAnsList);
            surveyRequest.setRemark(remark);

            addSurvey(surveyRequest);
        }

        @Override
        public void onOkClick() {
            feedbackDialog.dismiss();
        }
    }

}
