/*
 * Shows a dialog asking for a fence name and, when confirmed, sends a new fence to the server.
 * Each constructor builds and shows the dialog at once. Confirming with non-empty text calls
 * addEditFence, which posts area, name, type and id as JSON to the add-fence endpoint, with a
 * waiting popup around the request. A success code closes the dialog, asks FenceSetAtivity to
 * refresh and finishes the Activity the dialog was created from.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.AddFenceBean;
import com.lorrono.operator.client.ui.fence.FenceSetAtivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class FenctAddDiagoUtils implements View.OnClickListener {
    /**
     * Used for strings and toasts, and cast to Activity on success, so it must be an Activity.
     */
    public Context context;

    /**
     * Sent as the area field of the request; it stays null when the one-argument constructor is
     * used, as does type.
     */
    public String area;
    public String type;
    WebView webView;
    private TextView tv_ensure;
    private TextView tv_cance;
    private EditText car_code;
    private Dialog dialog;


    /**
     * Inflates the name-entry layout, wires both buttons to this listener, fills the title, hint
     * and button labels, then shows the dialog, so creating the object is enough to display it.
     */
    public FenctAddDiagoUtils(Context context,String area,String type) {
        this.context=context;
        this.area=area;
        this.type=type;
        View view= LayoutInflater.from(context).inflate(R.layout.diglog_addcarnum,null);
        car_code = (EditText) view.findViewById(R.id.car_code);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_set_type);
        tv_ensure = (TextView) view.findViewById(R.id.tv_ensure);
        tv_ensure.setOnClickListener(this);
        tv_cance = (TextView) view.findViewById(R.id.tv_cance);
        tv_cance.setOnClickListener(this);
        dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setContentView(view);
        String fenceNameStr = context.getString(R.string.fence_name);
        String inputName=context.getString(R.string.fence_name_not_null);
        String ensure=context.getString(R.string.confirm);
        String cancel=context.getString(R.string.cancel);
        tv_cance.setText(cancel);
        tv_ensure.setText(ensure);
        car_code.setHint(inputName);
        tv_title.setText(fenceNameStr);
        showDigio();
    }

    public FenctAddDiagoUtils(Context context) {
        this.context=context;
        View view= LayoutInflater.from(context).inflate(R.layout.diglog_addcarnum,null);
        car_code = (EditText) view.findViewById(R.id.car_code);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_set_type);
        tv_ensure = (TextView) view.findViewById(R.id.tv_ensure);
        tv_ensure.setOnClickListener(this);
        tv_cance = (TextView) view.findViewById(R.id.tv_cance);
        tv_cance.setOnClickListener(this);
        dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setContentView(view);
        String fenceNameStr = context.getString(R.string.fence_name);
        String inputName=context.getString(R.string.fence_name_not_null);
        String ensure=context.getString(R.string.confirm);
        String cancel=context.getString(R.string.cancel);
        tv_cance.setText(cancel);
        tv_ensure.setText(ensure);
        car_code.setHint(inputName);
        tv_title.setText(fenceNameStr);
        showDigio();
    }

    public void showDigio() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ensure:
                // TextUtils.isEmpty rejects only zero-length text, so a name made only of spaces
                // is still sent.
                if (TextUtils.isEmpty(car_code.getText())) {
                    ToastUtils.SingleToastUtil(context,context.getString(R.string.fence_name_not_null));
                } else {
                    String str = car_code.getText().toString();
                    // Passes the stored area; the dialog stays open until the server reports
                    // success.
                    addEditFence(area, str);
                }
                break;
            case R.id.tv_cance:
                dialog.dismiss();
                break;
        }

    }


    /**
     * Builds a four-entry map and serialises it with Gson, e.g. {"area":..., "name":"Home",
     * "type":..., "id":"0"}, where HashMap may order the keys differently.
     */
    public void addEditFence(String area, String name) {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("area", area);
        postParams.put("name", name);
        postParams.put("type", type);
        // Fixed at "0" for an add, whereas the edit dialog sends the existing fence id.
        postParams.put("id", "0");
        String json = new Gson().toJson(postParams);
        OkHttpHelper.postAsyn(NetUrl.ADD_FENCE, json, new OkHttpHelper.ResultCallback<AddFenceBean>() {
            @Override
            public void onBefore(okhttp3.Request request) {
                // Opens the waiting popup that onAfter closes.
                DisplayUtils.inItPopwin(context, context.getString(R.string.wait));
            }

            @Override
            public void onError(Request request, Exception e) {
                // Only a toast; the dialog remains so the user can try again.
                ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
            }

            @Override
            public void onResponse(final AddFenceBean response) {
                // Any code other than 0 is ignored here, leaving the dialog open with no message.
                if (response.getCode() == 0) {
                    dialog.dismiss();
                    ToastUtils.SingleToastUtil(context,context.getString(R.string.Addsuccess));
                    Activity activity=((Activity)context);
                    // notifyData is called on the lookup result without a check, so
                    // FenceSetAtivity must be held by AppManager.
                    FenceSetAtivity fenceSetAtivity= (FenceSetAtivity) AppManager.getInstance().getActivity(FenceSetAtivity.class);
                    fenceSetAtivity.notifyData();
                    // Finishes the Activity hosting the dialog after the fence list has been told
                    // to refresh.
                    activity.finish();
                }
            }

            @Override
            public void onAfter() {
                DisplayUtils.closePopwindow();
            }
        });
    }

}
