/*
 * Collects a phone number and a verification code to recover a password. The get-code button posts
 * the phone with type "1" and starts a countdown on the button. Submit checks that both fields are
 * filled and opens SetPwdActivity with them. A single-thread executor sends one handler message
 * per second while count is above 1. The handler decrements count on the main thread and relabels
 * the button until it is clickable again. onDestroy stops the executor with an interrupt.
 */
package com.lorrono.operator.client.ui;

import android.annotation.SuppressLint;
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
import com.lorrono.operator.client.utils.FontHelper;
import com.lorrono.operator.client.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;

public class FindPwdActivity extends AppBaseTitleBarActivity implements View.OnClickListener{


    private TextView submit,yzCode;
    private EditText codeEd, mobile;

    /**
     * A single thread, so a second countdown loop waits until the running one ends.
     */
    private ExecutorService executorService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         executorService = Executors.newSingleThreadExecutor();
        setContentView(R.layout.activity_find_pwd);
        setTitle(getString(R.string.findPwd));
        intView();
        FontHelper.injectFont(findViewById(android.R.id.content));

    }

    private void intView() {
        submit = (TextView)findViewById(R.id.regirst_submit);
        yzCode = (TextView)findViewById(R.id.getCode);
        mobile = (EditText) findViewById(R.id.mobile);
        codeEd = (EditText) findViewById(R.id.account_userCode);
        yzCode.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.getCode:
                if (!TextUtils.isEmpty(mobile.getText())){
                    getPhoneCode(mobile.getText().toString());
                }else {
                    ToastUtils.SingleToastUtil(this,getString(R.string.phoneNotNull));
                }
                break;
            case R.id.regirst_submit:
                if(TextUtils.isEmpty(mobile.getText())){
                    ToastUtils.SingleToastUtil(this,getString(R.string.phoneNotNull));
                    return;
                }
                if(TextUtils.isEmpty(codeEd.getText())){
                    ToastUtils.SingleToastUtil(this,getString(R.string.codeVerStr));
                    return;
                }
                confirmCode(codeEd.getText().toString());
                break;
        }
    }


    /**
     * 携带手机号和验证码跳转到设置密码页面
     * @param code
     */
    public void confirmCode(String code) {
        Intent intent = new Intent(FindPwdActivity.this, SetPwdActivity.class);
                // Both extras are read from the fields again, not from the code parameter.
                intent.putExtra("mobile",mobile.getText().toString());
                intent.putExtra("code",codeEd.getText().toString());
                        doAcitivity(intent);
    }

    /**
     * Shared by the worker loop, which reads it, and the handler, which decrements it. It controls
     * when the loop ends.
     */
    int count=0;
    public void getPhoneCode(String phone){
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        // The code request type is sent as the string "1".
        map.put("type","1");
        OkHttpHelper.postAsyn(NetUrl.userCode, new Gson().toJson(map), new OkHttpHelper.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtils.SingleToastUtil(FindPwdActivity.this, "网络异常");
            }

            // The reply is ignored. The countdown starts in onBefore whatever the result.
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // Starting at 60, each handler message takes one off: labels show 59 down to 2,
                // and at 1 the button is restored, roughly 59 seconds later.
                count=60;
                yzCode.setClickable(false);
                executorService.execute(new Runnable() {//在后台线程中每秒触发一次倒计时
                    public void run() {
                        while (count > 1)
                        try {
                            handler.sendEmptyMessage(0);
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // shutdownNow interrupts the sleep, which ends the loop.
                            return;
                        }
                    }
                });
            }
        });
    }

    Handler handler = new Handler(){
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            count--;
            // At 1 the send-code text returns and the button becomes clickable. The worker loop
            // sees count at 1 and stops.
            if(count==1){
                yzCode.setText(getString(R.string.sendCode));
                yzCode.setClickable(true);
            }else {
                yzCode.setText(getResources().getString(R.string.waitStr)+" "+count+" "+getResources().getString(R.string.sendStr));
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a running countdown so no further messages are sent after the screen closes.
        executorService.shutdownNow();
    }
}
