/*
 * Lists the user's service requests so they can pick one to track. onCreate binds the toolbar and
 * list, installs the adapter, then calls callsList. callsList fetches the requests as LiveData; on
 * a success status it hands the rows to the adapter, or swaps the list for a no-records panel when
 * there are none. onRestart runs callsList again, so returning to this screen refreshes the list,
 * and the toolbar's back icon finishes the activity.
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.adapter.CallsListAdapter;
import com.group.AlMullaOAS.adapter.NotificationListAdapter;
import com.group.AlMullaOAS.dialog.FeedbackDialog;
import com.group.AlMullaOAS.model.CallsResponseModel;
import com.group.AlMullaOAS.model.InvoiceDtls;
import com.group.AlMullaOAS.model.InvoiceList;
import com.group.AlMullaOAS.model.NotificationListResponse;
import com.group.AlMullaOAS.model.ProcessPaymentModel;
import com.group.AlMullaOAS.model.ProcessPaymentResponseModel;
import com.group.AlMullaOAS.webservice.ApiClient;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the service request list fetched through callsList.
 */
public class CallsActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView iv_back;
    private TextView tv_header;
    private TextView payamount;
    LinearLayout allinvoice;
    LinearLayout cashinvoice;
    LinearLayout creditinvoice;
    LinearLayout historyinvoice;
    TextView allinvoice1;
    TextView cashinvoice1;
    TextView creditinvoice1;
    TextView historyinvoice1;
    CheckBox checkBox;
    String gotit;
    NumberFormat nf;
    DecimalFormat df_obj;
    CallsListAdapter mAdapter;
    ScrollView scrollView1;
    ScrollView scrollViewhistory;
    LinearLayout custdetails;
    TextView custlable;
    private TextView custername;
    private TextView tc;
    private LiveData<InvoiceList> invoiceItemLiveData;
    private LiveData<CallsResponseModel> callsLiveData;
    private LiveData<ProcessPaymentResponseModel> processPaymentLiveData;
    private RelativeLayout norecfound;
    private ProcessPaymentModel processPaymentModel;
    private TableRow.LayoutParams layoutParams;
    private RecyclerView notifRecycler;
    private List<NotificationListResponse.NotifData> notifList = new ArrayList<>();
    private NotificationListAdapter notificationListAdapter;
    private double amoutpaid = 0;
    private List<InvoiceDtls> invoiceDtlsList = new ArrayList<>();
    private List<InvoiceList.Data> invoiceData = new ArrayList<>();
    private Button pay;
    private TableLayout tableLayout;
    private TableLayout tablehistory;
    private TableRow tbrow;
    LinearLayout amountpaid;
    LinearLayout amountpaid1;
    RecyclerView rvcalllist;
    private FeedbackDialog feedbackDialog;

    /**
     * The "#.###" pattern keeps up to three decimals without trailing zeros, so 2.5 formats as
     * "2.5" and 1.23456 as "1.235". The "##.##" pattern keeps up to two, so 1.23456 becomes
     * "1.23". gotit starts as "0".
     */
    public CallsActivity() {
        df_obj = new DecimalFormat("#.###");
        nf = new DecimalFormat("##.##");
        gotit = "0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calls_activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_back = toolbar.findViewById(R.id.iv_back);
        tv_header = findViewById(R.id.tv_header);
        rvcalllist = findViewById(R.id.rv_callList);
        tv_header.setText("Select service request to track");
        norecfound = findViewById(R.id.norecfound);
        // The order matters: setListeners needs iv_back, setAdapter needs rvcalllist, and the
        // observer in callsList uses mAdapter and norecfound, so every view must be bound before
        // these calls.
        setListeners();
        setAdapter();
        callsList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-fetches each time the activity comes back from the stopped state; each call replaces
        // callsLiveData with a new LiveData and registers a new observer on it.
        callsList();
    }

    /**
     * The adapter is created once here; later responses only swap its rows through setmyList.
     */
    private void setAdapter() {
        mAdapter = new CallsListAdapter(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvcalllist.setLayoutManager(mLayoutManager);
        rvcalllist.setItemAnimator(new DefaultItemAnimator());
        rvcalllist.setAdapter(mAdapter);
    }
    private void setData() {

    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
    }

    private void callsList() {
        // The request runs inside ApiClient, and the result arrives later through the observer
        // below.
        callsLiveData = ApiClient.getInstance().callsList(CallsActivity.this);
        callsLiveData.observe(this, new Observer<CallsResponseModel>() {
            @Override
            public void onChanged(CallsResponseModel model) {
                if (model != null) {
                    try {
                        // String.valueOf lets the status compare as text whatever type getStatus
                        // returns; a null status becomes "null" and falls to the last branch.
                        // Status "0" and any unknown status show the server message, while "1"
                        // means success.
                        if (String.valueOf(model.getStatus()).equals("0")) {
                            Toast.makeText(CallsActivity.this, String.valueOf(model.getMessage()), Toast.LENGTH_LONG).show();
                        } else if (String.valueOf(model.getStatus()).equals("1")) {
                            // A null data list throws here and is caught below, which leaves both
                            // views as they were.
                            if(model.getData().size()>0) {
                                rvcalllist.setVisibility(View.VISIBLE);
                                norecfound.setVisibility(View.GONE);
                                // The adapter takes the server's rows as its new contents, in the
                                // order received.
                                mAdapter.setmyList(model.getData());
                            }else{
                                rvcalllist.setVisibility(View.GONE);
                                norecfound.setVisibility(View.VISIBLE);
                            }
                        }else{
                            Toast.makeText(CallsActivity.this, String.valueOf(model.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Any exception while reading the response is only logged, and the screen
                        // keeps its previous state.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener, so every other view id falls
        // through.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
