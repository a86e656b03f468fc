/*
 * Shows a password dialog from its constructor and checks the entry, when confirm is tapped,
 * against the hash saved in preferences. passwordHash joins the user name and password with a
 * colon and returns the lowercase hex SHA-256 of the UTF-8 bytes. The check rebuilds that hash
 * from the stored "userName1" value and the entered text. The context must be a
 * GetDeviceCommedMsgActivity, since the constructor casts it and a match calls its setOrder.
 */
package com.lorrono.operator.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorrono.operator.client.R;
import com.lorrono.operator.client.bean.CommedBean;
import com.lorrono.operator.client.order.ISendOrder;
import com.lorrono.operator.client.ui.command.GetDeviceCommedMsgActivity;

import java.util.List;

import okio.ByteString;

/**
 * Password prompt, shown on construction. When the entered text hashes to the stored "pwd" value,
 * the order and the entered text are handed to the activity.
 */
public class ConfirmPwdUtils implements View.OnClickListener {
    List<CommedBean> mdata;
    private final EditText car_code;

    public String id = "";
    public String deviceId = "";
    Context context;
    private PopupWindow commedPopwindow;
    private View paView;

    public LayoutInflater from;
    ISendOrder iSendOrder;
    private final Dialog dialog;
    private final GetDeviceCommedMsgActivity getDeviceCommedMsgActivity;

    public ConfirmPwdUtils(Context context, ISendOrder iSendOrder) {
        this.context = context;
        this.iSendOrder = iSendOrder;
        from = LayoutInflater.from(context);
        View view = LayoutInflater.from(context).inflate(R.layout.diglog_confirm_pwd, null);
        view.findViewById(R.id.tv_ensure).setOnClickListener(this);
        car_code=view.findViewById(R.id.car_code);
        view.findViewById(R.id.tv_cance).setOnClickListener(this);
        dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setContentView(view);
        dialog.show();
        // The cast throws ClassCastException for any other context, after the dialog is already
        // showing.
        getDeviceCommedMsgActivity= (GetDeviceCommedMsgActivity) context;
    }

    /**
     * The hash that login stores under "pwd" and this prompt checks against.
     */
    public static String passwordHash(String userName, String password) {
        // For user name a and password b, the hashed text is "a:b".
        return ByteString.encodeUtf8(userName + ":" + password).sha256().hex();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_ensure){
            // Empty input shows the pwdnotnull message and keeps the dialog open.
            if (!TextUtils.isEmpty(car_code.getText().toString())) {
                // Stored hash under "pwd" (see LoginActivity), defaulting to an empty string when absent.
                String pwd = SPUtil.get("pwd", "").toString();
                String entered = car_code.getText().toString();
                // A mismatch shows a toast and leaves the dialog open for another try.
                String hash = passwordHash(SPUtil.get("userName1", "").toString(), entered);
                if (hash.equals(pwd)) {
                    if(hash.equals(pwd)){
                        dialog.dismiss();
                        // Hands over the plain entered text, not the hash.
                        getDeviceCommedMsgActivity.setOrder(iSendOrder,car_code.getText().toString());
                    }else {
                        ToastUtils.SingleToastUtil(context, "密码不正确");
                    }
                } else {
                    ToastUtils.SingleToastUtil(context, "密码不正确");
                }
            } else {
                ToastUtils.SingleToastUtil(context, context.getString(R.string.pwdnotnull));
            }

        }else if (v.getId()==R.id.tv_cance){
            // Cancel closes the dialog without calling setOrder.
            dialog.dismiss();
        }
    }
}
