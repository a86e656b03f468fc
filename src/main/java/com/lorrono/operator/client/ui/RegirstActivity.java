/*
 * Registration screen: the user enters a phone number, asks for a verification code, then submits
 * the code, a password and the phone number. getCode checks the number and posts it to the code
 * endpoint. When that request starts, it locks the code button and starts a countdown: one
 * background thread posts a message each second to the handler, which lowers the shared count
 * field on the main thread and relabels the button until it unlocks. submitRegirstMessage checks
 * the fields, posts a JSON body and, on any response, opens LoginActivity. onDestroy stops the
 * countdown thread.
 */
package com.lorrono.operator.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrono.operator.client.R;
import com.lorrono.operator.client.api.NetUrl;
import com.lorrono.operator.client.api.base.AppBaseTitleBarActivity;
import com.lorrono.operator.client.api.okhttp.OkHttpHelper;
import com.lorrono.operator.client.bean.YzCodebean;
import com.lorrono.operator.client.utils.DisplayUtils;
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 注册界面
public class RegirstActivity extends AppBaseTitleBarActivity implements View.OnClickListener {
    /**
     * Button that requests the code; it also serves as the countdown label and cannot be clicked
     * while the countdown runs.
     */
    private TextView yzCode;
    private EditText userName;
    private EditText pwd;
    private EditText mobile;

    private TextView submit;
    private String code;

    private String registerSuccessStr;
    private String passwordNotNull;
    /**
     * Single-thread executor that runs the countdown loop; it is created in onCreate and shut down
     * in onDestroy.
     */
    private ExecutorService executorService;
    private EditText phoneCode;
    private String sendStr;
    private String waitStr;
    private String userNameNotNull;
    private String sendCode;
    private String phoneStr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The strings are loaded once here so the handler and the callbacks can reuse them;
        // sendCode is the label restored when the countdown ends, and waitStr and sendStr go
        // before and after the seconds left.
        phoneStr=getString(R.string.phoneNotNull);
        sendCode=getString(R.string.codeVer);
        waitStr = getString(R.string.waitStr);
        sendStr = getString(R.string.sendStr);
        userNameNotNull = getString(R.string.user_not_null);
        passwordNotNull = getString(R.string.pwdnotnull);
        registerSuccessStr = getString(R.string.register_successful);
        setContentView(R.layout.activity_regirst);
        setTitle(getString(R.string.register));

        FontHelper.injectFont(findViewById(android.R.id.content));
        executorService= Executors.newSingleThreadExecutor();
        intView();
    }

    private void intView() {
        pwd= (EditText) findViewById(R.id.regirst_pwd);
        submit= (TextView) findViewById(R.id.regirst_submit);
        yzCode= (TextView) findViewById(R.id.getCode);
        mobile = (EditText) findViewById(R.id.mobile);
        phoneCode = (EditText) findViewById(R.id.account_userCode);
        yzCode.setOnClickListener(this);
        submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.getCode:
               // The raw field text is passed unchanged, so spaces or a leading +86 make the check
               // in getCode fail.
               getCode(mobile.getText().toString());
                break;
            case R.id.regirst_submit:
                submitRegirstMessage();
                break;
        }
    }

    private void submitRegirstMessage() {
        String pwdString = pwd.getText().toString();
        String mobileString = mobile.getText().toString();
        // Checks run in this order: code, password, phone, password length. Only the first one
        // that fails shows a toast, and no request is sent.
        if (TextUtils.isEmpty(phoneCode.getText().toString())) {
            ToastUtils.SingleToastUtil(this, "验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(pwdString)){
            ToastUtils.SingleToastUtil(this, passwordNotNull);
            return;
        }
        if (TextUtils.isEmpty(mobileString)){
            ToastUtils.SingleToastUtil(this, phoneStr);
            return;
        }
        // Length counts characters, so "12345" is rejected and "123456" passes.
        if (pwdString.length()<6){
            ToastUtils.SingleToastUtil(this, "密码长度不小于6位");
            return;
        }
        // roleIds is sent as a one-element array holding 1.
        JSONArray jsonArray=new org.json.JSONArray();
        jsonArray.put(1);
        JSONObject jsonObject=new org.json.JSONObject();
        try {

            jsonObject.put("password",pwdString);
            jsonObject.put("phone",mobileString);
            jsonObject.put("code",phoneCode.getText().toString());
            jsonObject.put("roleIds",jsonArray);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON string built above. onBefore shows a wait popup and onAfter closes
        // it; onError also closes it before showing the network toast.
        OkHttpHelper.postAsyn(NetUrl.USERREGIRST, jsonObject.toString(), new OkHttpHelper.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        DisplayUtils.closePopwindow();
                        ToastUtils.SingleToastUtil(RegirstActivity.this,"网络异常");
                    }

                    @Override
                    public void onResponse(String response) {
                        // Any response that reaches onResponse counts as success; the body is not
                        // read.
                        ToastUtils.SingleToastUtil(RegirstActivity.this,registerSuccessStr);
                        Intent intent = new Intent(RegirstActivity.this, LoginActivity.class);
                        // If a LoginActivity is already in the task, CLEAR_TOP finishes the
                        // activities above it, this one included, and brings it to the front.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    @Override
                    public void onAfter() {
                        DisplayUtils.closePopwindow();
                    }
                    @Override
                    public void onBefore(Request request) {
                        DisplayUtils.inItPopwin(RegirstActivity.this, "请稍后");
                    }
                }
        );
    }
    /**
     * The number is always checked with country code 86. The request uses type "0". Errors show
     * a toast.
     */
    public void getCode(String phone) {
        // A failed check shows a toast and sends no request; for example, a 10-digit number or one
        // containing a dash is rejected here.
        if (!validPhoneNumber("86", phone)){
            ToastUtils.SingleToastUtil(this,"手机号格式不对");
            return;
        }
        Map<String, String> map=new HashMap<>();
        map.put("type", "0");
        map.put("mobile", phone);

        // The JSON body holds the type and mobile keys. The response is parsed into YzCodebean,
        // but only success or failure is used.
        OkHttpHelper.postAsyn(NetUrl.userCode, new Gson().toJson(map),
                new OkHttpHelper.ResultCallback<YzCodebean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtils.SingleToastUtil(RegirstActivity.this, "网络异常");
                    }

                    @Override
                    public void onResponse(YzCodebean response) {
                        ToastUtils.SingleToastUtil(RegirstActivity.this,"验证码获取成功");
                    }

                    @Override
                    public void onBefore(Request request) {
                        // onBefore runs as the request starts, so the countdown begins even if the
                        // request later fails; the button stays unclickable until the handler
                        // brings count down to 1.
                        count = 60;
                        yzCode.setClickable(false);
                        // The loop reads count, but only the handler on the main thread changes
                        // it; each pass posts one tick and sleeps one second. An interrupt from
                        // shutdownNow in onDestroy ends the loop.
                        executorService.execute(() -> {
                            while (count > 1) {
                                handler.sendEmptyMessage(0);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        });
                    }
                }, this);
    }
    /**
     * String.matches must match the whole string, so only digits pass. For "86" the length must
     * also be exactly 11: "13800138000" passes and "1380013800" fails. Any other country code
     * accepts any non-empty string of digits.
     */
    public static boolean validPhoneNumber(final String countryCode, final String phoneNumber) {
        if (countryCode.equals("86"))
            return phoneNumber.length() == 11 && phoneNumber.matches("[0-9]{1,}");
        else
            return phoneNumber.matches("[0-9]{1,}");
    }
    /**
     * Seconds left in the countdown, shared by the executor thread and the handler.
     */
    int count=0;
    /**
     * The handler is created while the activity is constructed, so it handles messages on the main
     * thread, where changing yzCode is allowed.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage( Message msg) {
            super.handleMessage(msg);
            // Trace from 60: the first tick shows 59, and the 59th tick brings count to 1, which
            // restores the sendCode label and makes the button clickable again.
            count--;
            if (count==1) {
                yzCode.setText(sendCode);
                yzCode.setClickable(true);
            }else {
                yzCode.setText(waitStr + count + sendStr);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running countdown thread; its catch block returns, so no more
        // ticks are posted.
        executorService.shutdownNow();
    }
}
