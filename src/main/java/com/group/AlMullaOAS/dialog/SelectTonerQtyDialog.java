/*
 * A dialog that offers a fixed list of toner quantities for one colour and reports the pick back.
 * onCreate sets up a transparent, untitled, full-width window. setAdapter then fills the list with
 * the strings "1" to "10" and turns a tap into setQuantity. setQuantity stores the value in the
 * shared OasApplication, closes the dialog and fires the iQuantity callback, in that order.
 */
package com.group.AlMullaOAS.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.group.AlMullaOAS.R;
import com.group.AlMullaOAS.base.MainActivity;
import com.group.AlMullaOAS.base.OasApplication;
import com.group.AlMullaOAS.model.TonerDetails;
import com.group.AlMullaOAS.utility.Util;

import java.util.ArrayList;

/**
 * Lists the quantities 1 to 10 for one toner colour. The picked one is written as text to that
 * colour's field of OasApplication, then iQuantity recomputes the order.
 */
public class SelectTonerQtyDialog extends Dialog {

    /**
     * Upper end of the list, which always starts at 1, so list positions 0 to MAX_QTY - 1 map to
     * quantities 1 to MAX_QTY.
     */
    private static final int MAX_QTY = 10;

    private ListView lv_qtyList;
    private MainActivity activity;
    private String colour;
    private OasApplication mContext;
    private Util.iQuantity iQuantity;

    /**
     * colour is "blu", "meg", "yel" or "bla". The scroll offset y and the toner details are not
     * needed by this list.
     */
    public SelectTonerQtyDialog(MainActivity activity, String colour, OasApplication mContext,
                                Util.iQuantity iQuantity, int y, TonerDetails tonerDetails) {
        super(activity);
        this.activity = activity;
        this.colour = colour;
        this.mContext = mContext;
        this.iQuantity = iQuantity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView, since Android rejects feature requests once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_toner_qty);
        // Full screen width, but only as tall as the list needs.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        lv_qtyList = findViewById(R.id.lv_qtyList);
        setAdapter();
    }

    private void setAdapter() {
        ArrayList<String> quantities = new ArrayList<>();
        for (int qty = 1; qty <= MAX_QTY; qty++) {
            quantities.add(String.valueOf(qty));
        }
        // Each string is shown in the R.id.tv_item view inside one items_dialog row.
        lv_qtyList.setAdapter(new ArrayAdapter<>(activity, R.layout.items_dialog, R.id.tv_item, quantities));
        lv_qtyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are zero-based and the list starts at 1, so a tap on position 0 stores
                // "1" and position 9 stores "10".
                setQuantity(String.valueOf(position + 1));
            }
        });
    }

    /**
     * A colour other than the four matched stores nothing, yet the dialog still closes and the
     * callback still fires.
     */
    private void setQuantity(String qty) {
        if (colour.equals("blu")) {
            mContext.tonerQty = qty;
        } else if (colour.equals("meg")) {
            mContext.tonerQtyM = qty;
        } else if (colour.equals("yel")) {
            mContext.tonerQtyY = qty;
        } else if (colour.equals("bla")) {
            mContext.tonerQtyB = qty;
        }
        dismiss();
        // Runs after the field is written, so tonerQuantity() already sees the new quantity in
        // OasApplication.
        iQuantity.tonerQuantity();
    }
}
