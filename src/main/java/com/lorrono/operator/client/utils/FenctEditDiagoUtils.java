/*
 * Shows a dialog pre-filled with a fence's current name and, on confirm, sends the renamed fence
 * to the server. Each constructor builds and shows the dialog immediately. Confirming with
 * non-empty text calls editFenceMsg, which PUTs area, name, type and id as JSON to the update
 * endpoint with the id appended to the URL. Success closes the dialog, asks FenceSetAtivity to
 * refresh and finishes the hosting Activity, which is why context must be an Activity.
 */
package com.lorrono.operator.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.UpdateFence;
import com.lorrono.operator.client.ui.fence.FenceSetAtivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class FenctEditDiagoUtils implements View.OnClickListener {
    public Context context;
    /**
     * Identifies the fence in both the URL and the body; only the five-argument constructor sets
     * it, along with area and type.
     */
    public String id;
    public String area;
    public String type;
    private EditText car_code;
    private Dialog dialog;


    /**
     * Puts the current name in the field and moves the cursor after its last character; a null or
     * empty name gives length 0, so the cursor sits at the start.
     */
    public FenctEditDiagoUtils(Context context, String id, String name,String area,String type) {
        this.context=context;
        this.id=id;
        this.area=area;
        this.type=type;
        View view= LayoutInflater.from(context).inflate(R.layout.diglog_addcarnum,null);

        car_code = (EditText) view.findViewById(R.id.car_code);
        TextView tv = (TextView) view.findViewById(R.id.tv_set_type);
        tv.setText(context.getString(R.string.enter_fence_msg));
        TextView tv_ensure = (TextView) view.findViewById(R.id.tv_ensure);
        tv_ensure.setOnClickListener(this);
        TextView tv_cance = (TextView) view.findViewById(R.id.tv_cance);
        tv_cance.setOnClickListener(this);

        dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setContentView(view);
        car_code.setHint(context.getString(R.string.fence_name));
        car_code.setText(name);
        int length = TextUtils.isEmpty(name)?0:name.length();
        car_code.setSelection(length);
        showDigio();
    }
    /**
     * Reads name.length() directly, so name must be non-null here, unlike in the five-argument
     * constructor.
     */
    public FenctEditDiagoUtils(Context context,String name) {
        this.context=context;
        View view= LayoutInflater.from(context).inflate(R.layout.diglog_addcarnum,null);
        car_code = (EditText) view.findViewById(R.id.car_code);
        TextView tv = (TextView) view.findViewById(R.id.tv_set_type);
        tv.setText(context.getString(R.string.enter_fence_msg));
        TextView tv_ensure = (TextView) view.findViewById(R.id.tv_ensure);
        tv_ensure.setOnClickListener(this);
        TextView tv_cance = (TextView) view.findViewById(R.id.tv_cance);
        tv_cance.setOnClickListener(this);

        dialog = new Dialog(context, R.style.style_loading_dialog);
        dialog.setContentView(view);
        car_code.setHint(context.getString(R.string.fence_name));
        car_code.setText(name);
        car_code.setSelection(name.length());
        showDigio();
    }

    public void showDigio() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ensure:
                // Only zero-length text is refused; a name of spaces passes.
                if (TextUtils.isEmpty(car_code.getText())) {
                    ToastUtils.SingleToastUtil(context,context.getString(R.string.fence_name_not_null));
                } else {
                    String str = car_code.getText().toString();
                    String mapType = SPUtil.get("mapType", "0").toString();

                    // The stored area and id plus the typed name, in the method's order area, id,
                    // name.
                    editFenceMsg(area,id,str);

                }
                break;
            case R.id.tv_cance:
                dialog.dismiss();
                break;
        }

    }

    /**
     * For id "12" the request goes to UPDATE_FENCE followed by "12", and the body carries
     * "id":"12" as well.
     */
    public void editFenceMsg(String area, String id,String name) {
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("area", area);
        postParams.put("name", name);
        postParams.put("type", type);
        postParams.put("id", id);
        String json = new Gson().toJson(postParams);

        OkHttpHelper.putAsyn(NetUrl.UPDATE_FENCE + id, json, new OkHttpHelper.ResultCallback<UpdateFence>() {
            @Override
            public void onBefore(okhttp3.Request request) {
                // Waiting popup shown before the request; onAfter closes it.
                DisplayUtils.inItPopwin(context, context.getString(R.string.wait));

            }

            @Override
            public void onError(Request request, Exception e) {
                // Failure only shows a toast, leaving the dialog open for another try.
                ToastUtils.SingleToastUtil(context, context.getString(R.string.operation_failed));
            }

            @Override
            public void onResponse(final UpdateFence response) {
                // Non-zero codes fall through without a message and the dialog stays up.
                if (response.getCode() == 0) {
                    dialog.dismiss();
                    ToastUtils.SingleToastUtil(context,context.getString(R.string.update_successful));
                    Activity activity=((Activity)context);
                    // notifyData is called without a null check, so FenceSetAtivity must be held
                    // by AppManager.
                    FenceSetAtivity fenceSetAtivity= (FenceSetAtivity) AppManager.getInstance().getActivity(FenceSetAtivity.class);
                    fenceSetAtivity.notifyData();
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
