/*
 * Lists the customer's unpaid invoices by type and their receipt history, in two TableLayouts
 * built row by row at run time. It also starts payment for the ticked invoices. Every tab tap goes
 * through selectTab, which empties both tables, the selection and the total, and then loads that
 * tab's list. The response must pass isSuccess before the matching table is drawn. Ticking a row
 * adds its InvoiceList.Data to selectedInvoices, and setAmount recomputes amountPaid from that
 * list. processPayment turns the selection into a ProcessPaymentModel and, on success, hands a
 * gateway URL and the batch details to PaymentWebViewActivity.
 */
package com.group.AlMullaOAS.activity;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.model.InvoiceDtls;
import com.group.AlMullaOAS.model.InvoiceList;
import com.group.AlMullaOAS.model.ProcessPaymentModel;
import com.group.AlMullaOAS.model.ProcessPaymentResponseModel;
import com.group.AlMullaOAS.utility.UrlConstant;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * "My payment": the unpaid invoices (all, cash or credit, by inv_type 0, 1 or 2) with a checkbox
 * each, and the payment history. Pay sends the chosen invoices to processPayment and opens the
 * gateway's payment page in PaymentWebViewActivity; a history row opens PaymentHistoryActivity.
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to invoiceList as invType to pick which unpaid invoices come back.
     */
    private static final int INV_ALL = 0, INV_CASH = 1, INV_CREDIT = 2;
    public Toolbar toolbar;
    private ImageView iv_back;
    private TextView tv_header, tv_custName, tv_allInvoice, tv_cashInvoice, tv_creditInvoice, tv_historyInvoice;
    private TextView tv_tc, tv_payAmount, tv_pay;
    private AppCompatCheckBox cb_terms;
    private LinearLayout ll_pay;
    private RelativeLayout rl_noRecord;
    private TableLayout table_invoice, table_history;
    /**
     * One LayoutParams object is shared by every checkbox and cell, giving each a margin of 5 px
     * left and right and 10 px top and bottom.
     */
    private TableRow.LayoutParams layoutParams;
    /**
     * Holds only rows of the table now shown, and is emptied on every tab change.
     */
    private List<InvoiceList.Data> selectedInvoices = new ArrayList<>();
    /**
     * Always the sum of inv_amt over selectedInvoices, rebuilt by setAmount.
     */
    private double amountPaid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setToolbar();
        initView();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tv_header = findViewById(R.id.tv_header);
        tv_header.setText(getResources().getString(R.string.payHeader));
        iv_back = toolbar.findViewById(R.id.iv_back);
    }

    private void initView() {
        tv_custName = findViewById(R.id.tv_custName);
        tv_allInvoice = findViewById(R.id.tv_allInvoice);
        tv_cashInvoice = findViewById(R.id.tv_cashInvoice);
        tv_creditInvoice = findViewById(R.id.tv_creditInvoice);
        tv_historyInvoice = findViewById(R.id.tv_historyInvoice);
        tv_tc = findViewById(R.id.tv_tc);
        tv_payAmount = findViewById(R.id.tv_payAmount);
        tv_pay = findViewById(R.id.tv_pay);
        cb_terms = findViewById(R.id.cb_terms);
        ll_pay = findViewById(R.id.ll_pay);
        rl_noRecord = findViewById(R.id.rl_noRecord);
        table_invoice = findViewById(R.id.table_invoice);
        table_history = findViewById(R.id.table_history);
        layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 10, 5, 10);
        tv_custName.setText(Util.userName);
        setOnClickListner();
        // selectTab runs before the first load so the tables and total start empty.
        selectTab(tv_allInvoice);
        getInvoiceList(INV_ALL);
    }

    private void setOnClickListner() {
        iv_back.setOnClickListener(this);
        tv_allInvoice.setOnClickListener(this);
        tv_cashInvoice.setOnClickListener(this);
        tv_creditInvoice.setOnClickListener(this);
        tv_historyInvoice.setOnClickListener(this);
        tv_tc.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_allInvoice:
                selectTab(tv_allInvoice);
                getInvoiceList(INV_ALL);
                break;
            case R.id.tv_cashInvoice:
                selectTab(tv_cashInvoice);
                getInvoiceList(INV_CASH);
                break;
            case R.id.tv_creditInvoice:
                selectTab(tv_creditInvoice);
                getInvoiceList(INV_CREDIT);
                break;
            case R.id.tv_historyInvoice:
                selectTab(tv_historyInvoice);
                getInvoiceHistory();
                break;
            case R.id.tv_tc:
                startActivity(new Intent(this, TnCActivity.class));
                break;
            case R.id.tv_pay:
                // The checks run in order: first at least one invoice, then the terms box, and
                // only then is the request sent.
                if (selectedInvoices.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.paySelectInvoice), Toast.LENGTH_LONG).show();
                } else if (!cb_terms.isChecked()) {
                    Toast.makeText(this, getResources().getString(R.string.payAcceptTermsMsg), Toast.LENGTH_LONG).show();
                } else {
                    processPayment();
                }
                break;
        }
    }

    /**
     * Highlights the chosen tab; the history tab shows the history table and hides the pay area.
     */
    private void selectTab(TextView selected) {
        TextView[] tabs = {tv_allInvoice, tv_cashInvoice, tv_creditInvoice, tv_historyInvoice};
        for (TextView tab : tabs) {
            // The chosen tab gets common_color_2 and the rest get common_color_8.
            tab.setTextColor(getResources().getColor(tab == selected ? R.color.common_color_2 : R.color.common_color_8));
        }
        boolean history = selected == tv_historyInvoice;
        ll_pay.setVisibility(history ? View.GONE : View.VISIBLE);
        table_invoice.setVisibility(history ? View.GONE : View.VISIBLE);
        table_history.setVisibility(history ? View.VISIBLE : View.GONE);
        // Both tables are emptied before the new request, so rows from the previous tab are
        // removed.
        table_invoice.removeAllViews();
        table_history.removeAllViews();
        rl_noRecord.setVisibility(View.GONE);
        // The selection is cleared because the checkboxes it came from were just removed.
        // setAmount then shows a total of 0.000.
        selectedInvoices.clear();
        setAmount();
    }

    private void getInvoiceList(int invType) {
        // Each tab tap starts a new request with its own observer.
        ApiClient.getInstance().invoiceList(this, invType).observe(this, new Observer<InvoiceList>() {
            @Override
            public void onChanged(InvoiceList invoiceList) {
                if (isSuccess(invoiceList)) {
                    setInvoiceTable(invoiceList);
                }
            }
        });
    }

    private void getInvoiceHistory() {
        ApiClient.getInstance().invoiceHistoryList(this).observe(this, new Observer<InvoiceList>() {
            @Override
            public void onChanged(InvoiceList invoiceList) {
                if (isSuccess(invoiceList)) {
                    setHistoryTable(invoiceList);
                }
            }
        });
    }

    /**
     * True on status "1". The other statuses show the server's message; "4" also ends the session.
     */
    private boolean isSuccess(InvoiceList invoiceList) {
        // A null response returns false and shows nothing.
        if (invoiceList != null) {
            try {
                if (invoiceList.status.equals("1")) {
                    return true;
                } else if (invoiceList.status.equals("4")) {
                    Util.removePreference(getApplicationContext(), "LoginInfo");
                    Toast.makeText(getApplicationContext(), invoiceList.message, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(PaymentActivity.this, LoginActivity.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), invoiceList.message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void setInvoiceTable(InvoiceList invoiceList) {
        // With no data, the no-record panel is shown and not even a header row is added.
        if (invoiceList.data == null || invoiceList.data.isEmpty()) {
            rl_noRecord.setVisibility(View.VISIBLE);
            return;
        }
        TableRow tbrow = new TableRow(this);
        // The blank first header cell sits above the checkbox column.
        addCell(tbrow, "", 14);
        addCell(tbrow, getResources().getString(R.string.payInvoiceNo), 14);
        addCell(tbrow, getResources().getString(R.string.payInvoiceDate), 14);
        addCell(tbrow, getResources().getString(R.string.payDescription), 14);
        addCell(tbrow, getResources().getString(R.string.payAmountKwd), 14);
        table_invoice.addView(tbrow);
        // data is final so the checkbox listener can add or remove that same row object.
        for (final InvoiceList.Data data : invoiceList.data) {
            tbrow = new TableRow(this);
            AppCompatCheckBox checkBox = new AppCompatCheckBox(this);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedInvoices.add(data);
                    } else {
                        // Removes the same Data object that was added when the box was ticked.
                        selectedInvoices.remove(data);
                    }
                    // The total is recalculated on every tick and untick.
                    setAmount();
                }
            });
            tbrow.addView(checkBox, layoutParams);
            addCell(tbrow, data.inv_docno, 12);
            addCell(tbrow, data.inv_date, 12);
            addCell(tbrow, data.inv_desc, 12);
            // Shown with three decimals in Locale.US, so "12.5" becomes "12.500" and the decimal
            // point stays a dot under Arabic.
            addCell(tbrow, String.format(Locale.US, "%.3f", Double.parseDouble(data.inv_amt)), 12);
            table_invoice.addView(tbrow);
        }
    }

    private void setHistoryTable(final InvoiceList invoiceList) {
        if (invoiceList.data == null || invoiceList.data.isEmpty()) {
            rl_noRecord.setVisibility(View.VISIBLE);
            return;
        }
        TableRow tbrow = new TableRow(this);
        addCell(tbrow, getResources().getString(R.string.payReceiptNo), 14);
        addCell(tbrow, getResources().getString(R.string.payInvoiceDate), 14);
        addCell(tbrow, getResources().getString(R.string.payAmountKwd), 14);
        addCell(tbrow, getResources().getString(R.string.payStatus), 14);
        table_history.addView(tbrow);
        // Converts receipt_date to day/month/year and drops the time. If parsing fails, the raw
        // string stays in the cell.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);
        SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        for (int i = 0; i < invoiceList.data.size(); i++) {
            InvoiceList.Data data = invoiceList.data.get(i);
            String date = data.receipt_date;
            try {
                date = output.format(sdf.parse(data.receipt_date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tbrow = new TableRow(this);
            addCell(tbrow, data.rct_docno, 12);
            addCell(tbrow, date, 12);
            addCell(tbrow, String.format(Locale.US, "%.3f", Double.parseDouble(data.pay_amt)), 12);
            addCell(tbrow, data.result_code, 12);
            // i is copied to a final so the row's listener can send its index.
            final int pos = i;
            tbrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PaymentActivity.this, PaymentHistoryActivity.class);
                    // The whole list goes with the index in "Pos", so PaymentHistoryActivity picks
                    // the tapped receipt from it.
                    intent.putExtra("invoice", invoiceList);
                    intent.putExtra("Pos", pos);
                    startActivity(intent);
                }
            });
            table_history.addView(tbrow);
        }
    }

    /**
     * setTextSize with an int uses sp, so headers are 14 sp and data cells 12 sp.
     */
    private void addCell(TableRow tbrow, String text, int size) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.common_color_7));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(size);
        tbrow.addView(textView, layoutParams);
    }

    private void setAmount() {
        amountPaid = 0;
        for (InvoiceList.Data data : selectedInvoices) {
            // For example, selected amounts "10.250" and "5.5" give 15.75, shown as "15.750 KWD".
            amountPaid += Double.parseDouble(data.inv_amt);
        }
        tv_payAmount.setText(getResources().getString(R.string.payTotal) + " " + String.format(Locale.US, "%.3f", amountPaid) + " KWD");
    }

    private void processPayment() {
        // Each selected invoice becomes an InvoiceDtls carrying its number, date, raw amount
        // string and description.
        List<InvoiceDtls> invoiceDtlsList = new ArrayList<>();
        for (InvoiceList.Data data : selectedInvoices) {
            InvoiceDtls invoiceDtls = new InvoiceDtls();
            invoiceDtls.setSourceDocNo(data.inv_docno);
            invoiceDtls.setSourceDocDt(data.inv_date);
            invoiceDtls.setAmount(data.inv_amt);
            invoiceDtls.setAdditionalInfo(data.inv_desc);
            invoiceDtlsList.add(invoiceDtls);
        }
        // The total is fixed before the asynchronous call, so the URL uses the same amount as the
        // request. invoiceAmt keeps the unformatted value.
        final String amount = String.format(Locale.US, "%.3f", amountPaid);
        final double invoiceAmt = amountPaid;
        final ProcessPaymentModel processPaymentModel = new ProcessPaymentModel();
        processPaymentModel.setCustomerName(Util.userName);
        if (Util.userDetails != null) {
            processPaymentModel.setEmail(Util.userDetails.email);
            processPaymentModel.setMobileNo(Util.userDetails.phone);
        }
        // "ar" sends "A" and every other code sends "E".
        processPaymentModel.setLanguageInd(Util.languageCode.equals("ar") ? "A" : "E");
        processPaymentModel.setTotalAmount(amount);
        processPaymentModel.setInvoiceDtlsList(invoiceDtlsList);

        ApiClient.getInstance().getPaymentProcess(this, processPaymentModel).observe(this, new Observer<ProcessPaymentResponseModel>() {
            @Override
            public void onChanged(ProcessPaymentResponseModel response) {
                if (response != null) {
                    try {
                        // responseCode 0 means the batch was opened; anything else carries a message.
                        if (response.getResponseCode() == 0) {
                            Intent intent = new Intent(PaymentActivity.this, PaymentWebViewActivity.class);
                            // The gateway URL carries the trackId, the formatted amount, and the
                            // batch number and year from the response.
                            intent.putExtra("url", UrlConstant.PAYBASE_URL + "makeKNETPay?trackId=" + response.getTrackId()
                                    + "&amount=" + amount + "&batchNo=" + response.getBatchNo() + "&batchFyr=" + response.getBatchFyr());
                            // The batch details, the request model and the numeric total go to the
                            // next screen along with the URL.
                            intent.putExtra("batchno", response.getBatchNo());
                            intent.putExtra("batchfyr", response.getBatchFyr());
                            intent.putExtra("invoice", processPaymentModel);
                            intent.putExtra("invoiceamt", invoiceAmt);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), response.getResponseMessage(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
