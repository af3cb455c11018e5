/*
 * Lets the user choose toner quantities for one machine and submit the order. onCreateView reads a
 * TonerDetails from the arguments, shows the machine fields and the rows for the colour codes
 * present, and clears the shared selection fields on mContext. Each quantity tap opens
 * SelectTonerQtyDialog with a colour tag. When the dialog calls back through tonerQuantity,
 * setTonerQty reprices that colour, total() refreshes the totals and tonerCalculation rebuilds the
 * JSON order lines. The cash button sends those lines with the unit number through ApiClient and
 * routes on the returned status, possibly through an OTP dialog whose callback resends the order.
 */
package com.group.AlMullaOAS.fragment;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.activity.LoginActivity;
import com.group.AlMullaOAS.activity.SuccessActivity;
import com.group.AlMullaOAS.base.BaseFragment;
import com.group.AlMullaOAS.dialog.EmailMobileOtpVerificationDialog;
import com.group.AlMullaOAS.dialog.SelectTonerQtyDialog;
import com.group.AlMullaOAS.model.OtpVerification;
import com.group.AlMullaOAS.model.TonerDetails;
import com.group.AlMullaOAS.utility.Util;
import com.group.AlMullaOAS.webservice.ApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Util.iQuantity so the quantity dialog can call tonerQuantity, and
 * Util.iUpdateComponent so the OTP dialog can call updateComponent; both dialogs receive this
 * fragment directly as the callback.
 */
public class OrderTonerFragment extends BaseFragment implements View.OnClickListener, Util.iQuantity,
        Util.iUpdateComponent {
    private View view;
    private TextView tv_modelNumber, tv_serialNumber, tv_blueQty, tv_megendaQty, tv_yellowQty, tv_blackQty, tv_cash,
            tv_blackQuantity, tv_yellowQuantity, tv_megendaQuantity, tv_blueQuantity, tv_totalPrice, tv_machineNumber,
            tv_applyCupon, tv_grandTotal, tv_discountCharge, tv_additonalDiscountCharge;
    private ScrollView sv_toner;
    private LinearLayout ll_blue, ll_megenda, ll_yellow, ll_black;
    private LiveData<OtpVerification> tonerOrderLiveData;
    /**
     * Per-colour line totals (unit price times quantity) kept between dialogs, so repricing one
     * colour leaves the others in the sum; total is their pre-discount sum and is what the cash
     * button checks.
     */
    private double bluePrice = 0.0, megendaPrice = 0.0, blackPrice = 0.0, yellowPrice = 0.0, total = 0.0;
    /**
     * Last scroll offsets of sv_toner, written by the scroll listener; only y is handed to the
     * quantity dialogs.
     */
    private int x, y;
    /**
     * Order lines sent as toner_details; rebuilt by tonerCalculation after every total() call and
     * null until the first one.
     */
    private JSONArray toner_details;
    private TonerDetails tonerDetails;
    /**
     * One order line per colour holding clscod, partno and qnty, or an empty object after the
     * reset branch of setTonerQty.
     */
    private JSONObject blueObject, megendaObject, yellowObject, blackObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a parent container no view is inflated and the fragment shows nothing.
        if (container == null)
            return null;
        // Exceptions below are only logged, so the screen can come up partly set up; with no
        // tonerDetails argument, setText fails inside its own catch.
        try {
            view = inflater.inflate(R.layout.fragment_order_toner, container, false);
            // Records on mContext, under this tag, which screen is showing for back-press
            // handling.
            mContext.backPressTag = "orderToner";
            Bundle args = getArguments();
            if (args != null) {
                tonerDetails = (TonerDetails) args.getSerializable("tonerDetails");
            }
            setToolbar();
            // initView also clears the shared quantity fields, which must happen before onResume
            // calls setTonerQty so the first pass takes the zeroing branch.
            initView(view);
            Util.setLanguageEnglish();
            setText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view) {
        tv_discountCharge = view.findViewById(R.id.tv_discountCharge);
        tv_additonalDiscountCharge = view.findViewById(R.id.tv_additonalDiscountCharge);
        tv_modelNumber = view.findViewById(R.id.tv_modelNumber);
        tv_serialNumber = view.findViewById(R.id.tv_serialNumber);
        tv_machineNumber = view.findViewById(R.id.tv_machineNumber);
        tv_grandTotal = view.findViewById(R.id.tv_grandTotal);
        tv_applyCupon = view.findViewById(R.id.tv_applyCupon);

        tv_blueQty = view.findViewById(R.id.tv_blueQty);
        tv_megendaQty = view.findViewById(R.id.tv_megendaQty);
        tv_yellowQty = view.findViewById(R.id.tv_yellowQty);
        tv_blackQty = view.findViewById(R.id.tv_blackQty);

        tv_blueQuantity = view.findViewById(R.id.tv_blueQuantity);
        tv_megendaQuantity = view.findViewById(R.id.tv_megendaQuantity);
        tv_yellowQuantity = view.findViewById(R.id.tv_yellowQuantity);
        tv_blackQuantity = view.findViewById(R.id.tv_blackQuantity);

        tv_cash = view.findViewById(R.id.tv_cash);
        tv_totalPrice = view.findViewById(R.id.tv_totalPrice);

        sv_toner = view.findViewById(R.id.sv_toner);

        ll_blue = view.findViewById(R.id.ll_blue);
        ll_megenda = view.findViewById(R.id.ll_megenda);
        ll_yellow = view.findViewById(R.id.ll_yellow);
        ll_black = view.findViewById(R.id.ll_black);
        setOnClickListner();
        // resetTag runs here, before the first onResume, so setTonerQty then sees an empty
        // chooseColour and zeroes every label and order line.
        resetTag();
    }

    private void setToolbar() {
        mActivity.iv_back.setVisibility(View.VISIBLE);
        mActivity.tv_header.setText(getResources().getString(R.string.orderTonerSmall));
        mActivity.iv_notiFication.setVisibility(View.INVISIBLE);
        // The toolbar back arrow is shared with the activity, so the listener is replaced each
        // time this screen sets up the toolbar.
        mActivity.iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    private void setText() {
        try {
            tv_modelNumber.setText(tonerDetails.machine.modelcode);
            tv_serialNumber.setText(tonerDetails.machine.machinesrno);
            tv_machineNumber.setText(tonerDetails.machine.unitnumber);

            // A null discount text or a discount_amount of 0 or less hides the discount line; e.g.
            // discount_amount "5" shows the discount text. A null or non-numeric discount_amount
            // throws here and skips the colour loop below.
            if (tonerDetails.discount == null) {
                tv_discountCharge.setVisibility(View.GONE);
            } else if (Double.valueOf(tonerDetails.discount_amount) <= 0.0) {
                tv_discountCharge.setVisibility(View.GONE);
            } else {
                tv_discountCharge.setText(tonerDetails.discount);
            }

            // Codes are matched exactly and case-sensitively: C shows the blue row, M magenta, Y
            // yellow, K black; any other code is only logged. Rows not reached keep whatever
            // visibility the layout gives them.
            for (int i = 0; i < tonerDetails.tonerDetails.size(); i++) {
                Util.showLog("FOR", "" + tonerDetails.tonerDetails.get(i).color_code);
                if (tonerDetails.tonerDetails.get(i).color_code.equals("C")) {
                    ll_blue.setVisibility(View.VISIBLE);
                    Util.showLog("C", "" + tonerDetails.tonerDetails.get(i).color_code);
                } else if (tonerDetails.tonerDetails.get(i).color_code.equals("M")) {
                    ll_megenda.setVisibility(View.VISIBLE);
                    Util.showLog("M", "" + tonerDetails.tonerDetails.get(i).color_code);
                } else if (tonerDetails.tonerDetails.get(i).color_code.equals("Y")) {
                    ll_yellow.setVisibility(View.VISIBLE);
                    Util.showLog("Y", "" + tonerDetails.tonerDetails.get(i).color_code);
                } else if (tonerDetails.tonerDetails.get(i).color_code.equals("K")) {
                    ll_black.setVisibility(View.VISIBLE);
                    Util.showLog("K", "" + tonerDetails.tonerDetails.get(i).color_code);
                } else {
                    Util.showLog("ELSE", "ELSE>>>>>>>>");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnClickListner() {
        tv_blueQty.setOnClickListener(this);
        tv_megendaQty.setOnClickListener(this);
        tv_yellowQty.setOnClickListener(this);
        tv_blackQty.setOnClickListener(this);
        tv_cash.setOnClickListener(this);
        tv_applyCupon.setOnClickListener(this);
        // Keeps the latest scroll offset in x and y so a quantity dialog opened later can be given
        // the current vertical position.
        sv_toner.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                x = sv_toner.getScrollX();
                y = sv_toner.getScrollY();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setTonerQty();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_blueQty:
                // The colour's quantity and price stay until the dialog reports a new quantity
                // through tonerQuantity, so a cancelled dialog changes nothing. The dialog gets the
                // last scroll offset y.
                mContext.chooseColour = "blu";
                SelectTonerQtyDialog selectTonerQtyDialogBlue = new SelectTonerQtyDialog(mActivity, mContext.chooseColour, mContext, OrderTonerFragment.this, y, tonerDetails);
                selectTonerQtyDialogBlue.setCancelable(true);
                selectTonerQtyDialogBlue.show();
                break;

            case R.id.tv_megendaQty:
                mContext.chooseColour = "meg";
                SelectTonerQtyDialog selectTonerQtyDialogMeg = new SelectTonerQtyDialog(mActivity, mContext.chooseColour, mContext, OrderTonerFragment.this, y, tonerDetails);
                selectTonerQtyDialogMeg.setCancelable(true);
                selectTonerQtyDialogMeg.show();
                break;

            case R.id.tv_yellowQty:
                mContext.chooseColour = "yel";
                SelectTonerQtyDialog selectTonerQtyDialogYel = new SelectTonerQtyDialog(mActivity, mContext.chooseColour, mContext, OrderTonerFragment.this, y, tonerDetails);
                selectTonerQtyDialogYel.setCancelable(true);
                selectTonerQtyDialogYel.show();
                break;

            case R.id.tv_blackQty:
                mContext.chooseColour = "bla";
                SelectTonerQtyDialog selectTonerQtyDialogBla = new SelectTonerQtyDialog(mActivity, mContext.chooseColour, mContext, OrderTonerFragment.this, y, tonerDetails);
                selectTonerQtyDialogBla.setCancelable(true);
                selectTonerQtyDialogBla.show();
                break;

            // total is the pre-discount sum, so an order needs at least one colour with a positive
            // price and quantity; otherwise a snackbar anchored on tv_blackQty is shown for three
            // seconds.
            case R.id.tv_cash:
                if (total > 0.0) {
                    tonerOrder();
                } else {
                    Util.showLog("DETAILSSSSS", tonerDetails.machine.unitnumber + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
                    Util.showFailedSnackbar(tv_blackQty, getResources().getString(R.string.selectProductQntValidation), 3000);
                }
                break;
        }
    }

    /**
     * The chosen colour and the four quantities live on mContext rather than on this fragment, so
     * they are cleared here to keep earlier values from being read back by setTonerQty.
     */
    private void resetTag() {
        mContext.chooseColour = "";
        mContext.tonerQty = "";
        mContext.tonerQtyM = "";
        mContext.tonerQtyY = "";
        mContext.tonerQtyB = "";
    }

    /**
     * Recomputes only the colour named in mContext.chooseColour, using that colour's quantity
     * field: tonerQty for blue, tonerQtyM for magenta, tonerQtyY for yellow and tonerQtyB for
     * black. Any other value, including the empty string from resetTag, zeroes the screen.
     */
    private void setTonerQty() {
        try {
            if (mContext.chooseColour.equals("blu")) {
                double price = 0.0;
                // If several entries share code C, the last one sets both the price and
                // blueObject; with none, price stays 0 and blueObject keeps its previous value.
                for (int count = 0; count < tonerDetails.tonerDetails.size(); count++) {
                    if (tonerDetails.tonerDetails.get(count).color_code.equals("C")) {
                        price = Double.parseDouble(tonerDetails.tonerDetails.get(count).price);
                        Util.showLog("BLUE", price + ">>>>>>>>>>");
                        blueObject = new JSONObject();
                        blueObject.put("clscod", tonerDetails.tonerDetails.get(count).clscod);
                        blueObject.put("partno", tonerDetails.tonerDetails.get(count).partno);
                        // The quantity goes into the order line as the string held on mContext,
                        // not as a number.
                        blueObject.put("qnty", mContext.tonerQty);
                    }
                }
                tv_blueQty.setText(mContext.tonerQty);
                tv_blueQuantity.setText(getResources().getString(R.string.qty) + " " + mContext.tonerQty);
                // E.g. price "12.500" and tonerQty "3" give bluePrice 37.5. A blank or non-numeric
                // quantity throws here, the catch skips total(), and the labels set just above
                // stay ahead of the totals.
                bluePrice = price * Integer.parseInt(mContext.tonerQty);
                total();
            } else if (mContext.chooseColour.equals("meg")) {
                double price = 0.0;
                for (int count = 0; count < tonerDetails.tonerDetails.size(); count++) {
                    if (tonerDetails.tonerDetails.get(count).color_code.equals("M")) {
                        price = Double.parseDouble(tonerDetails.tonerDetails.get(count).price);
                        Util.showLog("MEGENTA", price + ">>>>>>>>>>");
                        megendaObject = new JSONObject();
                        megendaObject.put("clscod", tonerDetails.tonerDetails.get(count).clscod);
                        megendaObject.put("partno", tonerDetails.tonerDetails.get(count).partno);
                        // Magenta reads tonerQtyM both for the order line and for its price below.
                        megendaObject.put("qnty", mContext.tonerQtyM);
                    }
                }
                tv_megendaQty.setText(mContext.tonerQtyM);
                tv_megendaQuantity.setText(getResources().getString(R.string.qty) + " " + mContext.tonerQtyM);
                megendaPrice = price * Integer.parseInt(mContext.tonerQtyM);
                total();
            } else if (mContext.chooseColour.equals("yel")) {
                double price = 0.0;
                for (int count = 0; count < tonerDetails.tonerDetails.size(); count++) {
                    if (tonerDetails.tonerDetails.get(count).color_code.equals("Y")) {
                        price = Double.parseDouble(tonerDetails.tonerDetails.get(count).price);
                        Util.showLog("YELLOW", price + ">>>>>>>>>>");
                        yellowObject = new JSONObject();
                        yellowObject.put("clscod", tonerDetails.tonerDetails.get(count).clscod);
                        yellowObject.put("partno", tonerDetails.tonerDetails.get(count).partno);
                        // Yellow reads tonerQtyY for the order line and its price.
                        yellowObject.put("qnty", mContext.tonerQtyY);
                    }
                }
                tv_yellowQty.setText(mContext.tonerQtyY);
                tv_yellowQuantity.setText(getResources().getString(R.string.qty) + " " + mContext.tonerQtyY);
                yellowPrice = price * Integer.parseInt(mContext.tonerQtyY);
                total();
            } else if (mContext.chooseColour.equals("bla")) {
                double price = 0.0;
                for (int count = 0; count < tonerDetails.tonerDetails.size(); count++) {
                    if (tonerDetails.tonerDetails.get(count).color_code.equals("K")) {
                        price = Double.parseDouble(tonerDetails.tonerDetails.get(count).price);
                        Util.showLog("BLACK", price + ">>>>>>>>>>");
                        blackObject = new JSONObject();
                        blackObject.put("clscod", tonerDetails.tonerDetails.get(count).clscod);
                        blackObject.put("partno", tonerDetails.tonerDetails.get(count).partno);
                        // Black reads tonerQtyB; the plain tonerQty field belongs to blue.
                        blackObject.put("qnty", mContext.tonerQtyB);
                    }
                }
                tv_blackQty.setText(mContext.tonerQtyB);
                tv_blackQuantity.setText(getResources().getString(R.string.qty) + " " + mContext.tonerQtyB);
                blackPrice = price * Integer.parseInt(mContext.tonerQtyB);
                total();
            } else {
                tv_blueQty.setText("0");
                tv_megendaQty.setText("0");
                tv_yellowQty.setText("0");
                tv_blackQty.setText("0");

                tv_blueQuantity.setText(getResources().getString(R.string.qty) + " 0");
                tv_megendaQuantity.setText(getResources().getString(R.string.qty) + " 0");
                tv_yellowQuantity.setText(getResources().getString(R.string.qty) + " 0");
                tv_blackQuantity.setText(getResources().getString(R.string.qty) + " 0");
                // Only total and the labels are zeroed here; toner_details is not rebuilt in this
                // branch and keeps its contents until total() next runs.
                total = 0;
                tv_totalPrice.setText(getResources().getString(R.string.total) + " " + getResources().getString(R.string.kwd) + " " + "00.000");
                tv_grandTotal.setText(getResources().getString(R.string.grandTotal) + " " + getResources().getString(R.string.kwd) + " " + "00.000");
                // Fresh empty objects mean that any colour not chosen later still takes its slot
                // in the order array as an empty object.
                blueObject = new JSONObject();
                megendaObject = new JSONObject();
                yellowObject = new JSONObject();
                blackObject = new JSONObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums the four colour prices, applies the discount and updates both total labels, then always
     * rebuilds the order lines in the finally block.
     */
    private void total() {
        try {
            total = 0.0;
            total = bluePrice + blackPrice + megendaPrice + yellowPrice;
            Util.showLog("totalPRICE????????????????????", total + "::::::::::::::::::::::::::");

            // discount_amount is used as a percentage: total 37.5 with discount_amount "10" gives
            // discountPrice 3.75 and a grand total of 33.750.
            double discountPrice = total * (Double.valueOf(tonerDetails.discount_amount) / 100);
            Util.showLog("DISCOUNT PRICE????????????????????", discountPrice + "::::::::::::::::::::::::::");
            Util.showLog("FINAL PRICE????????????????????", (total - discountPrice) + "::::::::::::::::::::::::::");
            // Both totals are shown with three decimals, e.g. 37.5 becomes 37.500.
            tv_totalPrice.setText(getResources().getString(R.string.total) + " " + getResources().getString(R.string.kwd) + " " + String.format("%.3f", total));
            tv_grandTotal.setText(getResources().getString(R.string.grandTotal) + " " + getResources().getString(R.string.kwd) + " " + String.format("%.3f", (total - discountPrice)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Rebuilding in finally keeps toner_details in step with the colour objects even if
            // the discount parse above throws; total itself is already updated by then.
            tonerCalculation();
        }
    }

    /**
     * Always four entries in a fixed order, blue, magenta, yellow, black, whatever each object
     * currently holds.
     */
    private void tonerCalculation() {
        try {
            toner_details = new JSONArray();
            toner_details.put(blueObject);
            toner_details.put(megendaObject);
            toner_details.put(yellowObject);
            toner_details.put(blackObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void tonerQuantity() {
        setTonerQty();
    }

    /**
     * Sends {unit_number, toner_details} using the lines from the last tonerCalculation; called
     * from the cash button and again from updateComponent.
     */
    private void tonerOrder() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("unit_number", tonerDetails.machine.unitnumber);
            jsonObject.put("toner_details", toner_details);
            Util.showLog("OBJECT", jsonObject + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call creates a new LiveData and a new observer tied to the activity's lifecycle, so
        // the observer stops when the activity is destroyed.
        tonerOrderLiveData = ApiClient.getInstance().tonerOrder(mActivity, jsonObject);
        tonerOrderLiveData.observe(mActivity, new Observer<OtpVerification>() {
            @Override
            public void onChanged(OtpVerification otpVerification) {
                // A null result is ignored with no message to the user.
                if (otpVerification != null) {
                    try {
                        // Status "0", "3" and any unknown status only show the server message; a
                        // null status throws and is caught below.
                        if (otpVerification.status.equals("0")) {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("1")) {
                            Intent intent = new Intent(mActivity, SuccessActivity.class);
                            mActivity.startActivity(intent);
                            // Status "1": the success screen is started, successPage is set so it
                            // knows this flow sent it, and the current activity is finished.
                            mContext.successPage = "OrderTonerFragment";
                            mActivity.finish();
                        } else if (otpVerification.status.equals("2")) {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                            // Status "2": the server asks for email and/or phone verification; the
                            // dialog gets the flags and contact details from the response and this
                            // fragment as its Util.iUpdateComponent.
                            EmailMobileOtpVerificationDialog emailMobileOtpVerificationDialog = new EmailMobileOtpVerificationDialog(mActivity, otpVerification.email_validation_required, otpVerification.phone_validation_required, otpVerification.mobile_number, otpVerification.email, OrderTonerFragment.this);
                            emailMobileOtpVerificationDialog.setCancelable(true);
                            emailMobileOtpVerificationDialog.show();
                        } else if (otpVerification.status.equals("3")) {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                        } else if (otpVerification.status.equals("4")) {
                            // Status "4": the stored LoginInfo preference is removed and the user
                            // is sent to the login screen with the current activity finished.
                            Util.removePreference(mContext, "LoginInfo");
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        } else {
                            Toast.makeText(mActivity, otpVerification.message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void updateComponent() {
        tonerOrder();
    }
}
