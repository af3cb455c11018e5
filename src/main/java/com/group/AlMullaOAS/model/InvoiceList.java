package com.group.AlMullaOAS.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of invoice/list (unpaid invoices) and invoice/invoicehistory (payments made). Passed as
 * the "invoice" extra to PaymentHistoryActivity.
 */
public class InvoiceList implements Serializable {
    public String message;
    public String status;
    public String mobile_number;
    public String email;
    public String phone_validation_required;
    public String email_validation_required;
    public ArrayList<Data> data;

    public static class Data implements Serializable {
        /**
         * An unpaid invoice (invoice/list): number, date, amount as a number in text, and
         * description. They go into InvoiceDtls as sourceDocNo, sourceDocDt, amount and
         * additionalInfo.
         */
        public String inv_docno;
        public String inv_date;
        public String inv_amt;
        public String inv_desc;
        /**
         * A payment (invoice/invoicehistory). receipt_date is "yyyy-MM-dd hh:mm:ss", pay_amt a
         * number in text, result_code "CAPTURED" when paid.
         */
        public String cusname;
        public String rct_docno;
        public String transaction_id;
        public String receipt_date;
        public String approval_no;
        public String result_code;
        public String pay_id;
        public String pay_amt;
        public String batch_no;
        public String batch_fyr;
    }
}
