/*
 * Builds and shows, at once, a dialog that asks for a device serial number. Confirming with
 * non-empty text passes that text to IResult.onSuccess and closes the dialog; cancelling calls
 * onFaid and closes it. Empty input shows a toast and leaves the dialog open.
 */
package com.lorrono.operator.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrono.operator.client.R;

public class BindDiagoUtils implements View.OnClickListener {


    public interface IResult {
        public void onSuccess(String s);

        public void onFaid();
    }

    /**
     * Constructing the object shows the dialog at once, so the context must be able to host a
     * dialog at that moment. The result callback is called on every confirm or cancel tap, so it
     * must be non-null.
     */
    public BindDiagoUtils(Context context, IResult result) {
        this.iResult = result;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.diglog_addcarnum, null);
        car_code = view.findViewById(R.id.car_code);
        car_code.setHint(context.getString(R.string.serialnumber));
        tv_set_type = view.findViewById(R.id.tv_set_type);
        view.findViewById(R.id.tv_ensure).setOnClickListener(this);

        tv_set_type.setText(context.getString(R.string.serialnumber));
        view.findViewById(R.id.tv_cance).setOnClickListener(this);
        dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setContentView(view);

        showDigio();
    }

    private final EditText car_code;
    private final TextView tv_set_type;
    public String code;
    private final Dialog dialog;
    public IResult iResult;

    /**
     * 显示dialog
     */
    public void showDigio() {
        dialog.show();
    }

    public void disDigio() {
        dialog.dismiss();
    }

    public Context context;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cance) {
            iResult.onFaid();
            disDigio();
        } else if (id == R.id.tv_ensure) {
            // An empty field stops here with a hint toast, and the dialog stays open for another
            // try.
            if (TextUtils.isEmpty(car_code.getText())) {
                ToastUtils.SingleToastUtil(context, context.getString(R.string.hintDeviceSerialnumber));
                return;
            }
            String s = car_code.getText().toString();
            // The text is passed untrimmed, so input made only of spaces counts as non-empty and
            // is accepted.
            iResult.onSuccess(s);
            disDigio();
        }
    }
}
